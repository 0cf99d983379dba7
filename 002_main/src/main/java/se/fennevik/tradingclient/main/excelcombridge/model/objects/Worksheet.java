/*
 * Wraps an Excel Worksheet COM object. It returns either all of the sheet's cells or a range
 * chosen by an address string; both come back as Range wrappers.
 */
package se.fennevik.tradingclient.main.excelcombridge.model.objects;

import com.jacob.com.Variant;

import se.fennevik.tradingclient.main.excelcombridge.basic.ExcelBasicOperations;
import se.fennevik.tradingclient.main.excelcombridge.model.BaseExcelObject;

public class Worksheet extends BaseExcelObject {

	public Worksheet(Variant excelObject) {
		super(excelObject);
	}

	public Range getAllCells() {
		Variant cellsRange = ExcelBasicOperations.getProperty(excelObject.getDispatch(), CELLS_PROPERTY);
		return new Range(cellsRange);
	}

	/**
	 * The address, for example "B2:D10", is the single argument of Range, taken against this
	 * sheet.
	 */
	public Range getCells(String excelRangeMacro) {
		Variant invokeProperty = ExcelBasicOperations.invokeProperty(excelObject.getDispatch(), RANGE_PROPERTY, new Object[] { excelRangeMacro }, 1);
		return new Range(invokeProperty);
	}
}
