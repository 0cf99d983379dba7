/*
 * Wraps an Excel Workbook COM object and reads its Name and FullName properties into Name
 * wrappers. It also returns its Worksheets collection, which is the route from a workbook to its
 * sheets and cells.
 */
package se.fennevik.tradingclient.main.excelcombridge.model.objects;

import com.jacob.com.Variant;

import se.fennevik.tradingclient.main.excelcombridge.basic.ExcelBasicOperations;
import se.fennevik.tradingclient.main.excelcombridge.model.BaseExcelObject;

public class Workbook extends BaseExcelObject {

	public Workbook(Variant workbook) {
		super(workbook);
	}

	public Name getWorkbookName() {
		Variant name = ExcelBasicOperations.getProperty(excelObject.getDispatch(), NAME_PROPERTY);
		return new Name(name);
	}

	public Name getWorkbookFullName() {
		Variant name = ExcelBasicOperations.getProperty(excelObject.getDispatch(), FULLNAME_PROPERTY);
		return new Name(name);
	}

	public Worksheets getWorksheets() {
		Variant worksheets = ExcelBasicOperations.getProperty(excelObject.getDispatch(), WORKSHEETS_PROPERTY);
		return new Worksheets(worksheets);
	}

}
