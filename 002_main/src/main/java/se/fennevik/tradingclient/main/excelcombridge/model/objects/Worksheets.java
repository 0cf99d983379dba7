/*
 * Wraps a Worksheets collection and gives 1-based access to its sheets. The bounds are checked
 * against a fresh Count query.
 */
package se.fennevik.tradingclient.main.excelcombridge.model.objects;

import com.jacob.com.Variant;

import se.fennevik.tradingclient.main.excelcombridge.basic.ExcelBasicOperations;
import se.fennevik.tradingclient.main.excelcombridge.model.BaseExcelObject;

public class Worksheets extends BaseExcelObject {

	public Worksheets(Variant excelObject) {
		super(excelObject);
	}

	/**
	 * Valid indexes run from 1 to the current count. For example, with 3 sheets, index 0 or 4
	 * throws IllegalArgumentException before any COM Item call is made.
	 */
	public Worksheet getWorksheet(int index) {
		if (index < 1) {
			throw new IllegalArgumentException("Index entered was " + index + ". Item index must be greater or equal to 1.");
		}
		int worksheetCount = getWorksheetCount().getValue();
		if (index > worksheetCount) {
			throw new IllegalArgumentException("Index entered was " + index + ". Total count of opened worksheets is " + worksheetCount + "!");
		}
		Variant worksheet = ExcelBasicOperations.invokeProperty(excelObject.toDispatch(), ITEM_PROPERTY, new Object[] { index }, 1);
		return new Worksheet(worksheet);
	}

	public Count getWorksheetCount() {
		Variant count = ExcelBasicOperations.getProperty(excelObject.getDispatch(), COUNT_PROPERTY);
		return new Count(count);
	}

}
