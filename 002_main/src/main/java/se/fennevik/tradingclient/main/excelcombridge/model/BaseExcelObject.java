package se.fennevik.tradingclient.main.excelcombridge.model;

import com.jacob.com.Variant;

/**
 * This class is the base object of the wrapped excel objects
 */
public class BaseExcelObject extends ExcelConstants {

	/**
	 * This is the wrapped COM value. Subclasses reach Excel properties through its dispatch.
	 */
	protected Variant excelObject;

	public BaseExcelObject(Variant excelObject) {
		this.excelObject = excelObject;
	}
}
