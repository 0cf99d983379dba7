/*
 * Wraps a COM Count result. getValue reads it as an int, and toString gives the Variant's text
 * form.
 */
package se.fennevik.tradingclient.main.excelcombridge.model.objects;

import com.jacob.com.Variant;

import se.fennevik.tradingclient.main.excelcombridge.model.BaseExcelObject;

public class Count extends BaseExcelObject {

	public Count(Variant excelObject) {
		super(excelObject);
	}

	public int getValue() {
		return excelObject.getInt();
	}

	@Override
	public String toString() {
		return excelObject.toString();
	}

}
