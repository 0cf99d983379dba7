/*
 * Wraps an Excel Range COM object. Sub-ranges and single cells are reached by invoking Range or
 * Item on the same dispatch, and each result is wrapped in a new Range, so calls chain.
 */
package se.fennevik.tradingclient.main.excelcombridge.model.objects;

import com.jacob.com.Variant;

import se.fennevik.tradingclient.main.excelcombridge.basic.ExcelBasicOperations;
import se.fennevik.tradingclient.main.excelcombridge.model.BaseExcelObject;

public class Range extends BaseExcelObject {

	public Range(Variant excelObject) {
		super(excelObject);
	}

	/**
	 * CountLarge is read as a long, so ranges with more cells than an int holds are still counted.
	 */
	public long getCellsNum() {
		Variant property = ExcelBasicOperations.getProperty(excelObject.getDispatch(), COUNT_LARGE_PROPERTY);
		return property.getLong();
	}

	/**
	 * The address string, for example "A1:B2", is passed as the single argument of Range.
	 */
	public Range getCells(String excelRangeMacro) {
		Variant invokeProperty = ExcelBasicOperations.invokeProperty(excelObject.getDispatch(), RANGE_PROPERTY,
				new Object[] { excelRangeMacro }, 1);
		return new Range(invokeProperty);
	}

	/**
	 * One index walks the range's cells in order, starting at 1 for the first cell.
	 */
	public Range getCell(int cellIndex) {
		Variant invokeProperty = ExcelBasicOperations.invokeProperty(excelObject.getDispatch(), ITEM_PROPERTY,
				new Object[] { cellIndex }, 1);
		return new Range(invokeProperty);
	}

	/**
	 * Both indexes count from 1 relative to the range's top-left cell, so (1, 1) is its first
	 * cell.
	 */
	public Range getCell(int rowIndex, int columnIndex) {
		Variant invokeProperty = ExcelBasicOperations.invokeProperty(excelObject.getDispatch(), ITEM_PROPERTY,
				new Object[] { rowIndex, columnIndex }, 2);
		return new Range(invokeProperty);
	}

	public String getValue() {
		// Reads Value with no argument. The result is turned into text with toString.
		Variant property = ExcelBasicOperations.getProperty(excelObject.getDispatch(), VALUE_PROPERTY);
		return property.toString();
	}

	@Override
	public String toString() {
		return excelObject.toString();
	}

}
