/*
 * Wraps Excel's Workbooks collection, which lists the open workbooks. It can fetch a workbook by
 * index, count the open ones, open a file as a new Workbook, or close all of them.
 */
package se.fennevik.tradingclient.main.excelcombridge.model.objects;

import com.jacob.com.Variant;

import se.fennevik.tradingclient.main.excelcombridge.basic.ExcelBasicOperations;
import se.fennevik.tradingclient.main.excelcombridge.model.BaseExcelObject;

public class Workbooks extends BaseExcelObject {

	public Workbooks(Variant excelObject) {
		super(excelObject);
	}

	/**
	 * Valid indexes run from 1 to the current count. For example, with 2 workbooks open, index 3
	 * throws before any Item call. Each call makes a fresh Count query.
	 */
	public Workbook getWorkbook(int index) {
		if (index < 1) {
			throw new IllegalArgumentException("Index entered was " + index + ". Item index must be greater or equal to 1!");
		}
		int workbookCount = getWorkbookCount().getValue();
		if (index > workbookCount) {
			throw new IllegalArgumentException("Index entered was " + index + ". Total count of opened workbooks is " + workbookCount + "!");
		}
		Variant workbook = ExcelBasicOperations.invokeProperty(excelObject.toDispatch(), ITEM_PROPERTY, new Object[] { index }, 1);
		return new Workbook(workbook);
	}

	public Count getWorkbookCount() {
		Variant count = ExcelBasicOperations.getProperty(excelObject.getDispatch(), COUNT_PROPERTY);
		return new Count(count);
	}

	/**
	 * The path goes to Excel's Open as-is, and the returned workbook is wrapped.
	 */
	public Workbook openExcelFile(String excelFile) {
		Variant newWorkbook = ExcelBasicOperations.callMethod(excelObject.toDispatch(), OPEN_METHOD, new Variant(excelFile));
		return new Workbook(newWorkbook);
	}

	/**
	 * Calls Close on the collection, not on each workbook in turn.
	 */
	public void closeAllWorkbooks() {
		ExcelBasicOperations.callMethod(excelObject.toDispatch(), CLOSE_METHOD);
	}

}
