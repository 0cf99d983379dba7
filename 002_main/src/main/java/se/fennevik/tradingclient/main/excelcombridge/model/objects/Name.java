/*
 * Wraps a COM name value. getValue reads it as a String, and toString gives the Variant's text
 * form.
 */
package se.fennevik.tradingclient.main.excelcombridge.model.objects;

import com.jacob.com.Variant;

import se.fennevik.tradingclient.main.excelcombridge.model.BaseExcelObject;

public class Name extends BaseExcelObject {

	public Name(Variant name) {
		super(name);
	}

	public String getValue() {
		return excelObject.getString();
	}

	@Override
	public String toString() {
		return excelObject.toString();
	}
}
