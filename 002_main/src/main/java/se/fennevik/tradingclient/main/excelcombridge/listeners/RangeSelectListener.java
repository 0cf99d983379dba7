/*
 * Reacts to Excel's sheet selection change events. It reads the sheet name and the selected
 * range's address through COM properties, prints both, and shows the address in a Swing label.
 */
package se.fennevik.tradingclient.main.excelcombridge.listeners;

import com.jacob.com.Variant;

import javax.swing.JLabel;

import se.fennevik.tradingclient.main.excelcombridge.basic.ExcelBasicOperations;

public class RangeSelectListener implements ExcelEventListener {

	/**
	 * Label that receives the address of the latest selection; every matching event overwrites it.
	 */
	private JLabel rangeOutput;

	public RangeSelectListener(JLabel rangeOutput) {
		this.rangeOutput = rangeOutput;
	}

	@Override
	public void invoke(String methodName, Variant[] rgvt) {
		// rgvt[0] is read as the sheet and rgvt[1] as the selected range. Fewer than two arguments
		// throws ArrayIndexOutOfBoundsException.
		Variant targetAddress = ExcelBasicOperations.getProperty(rgvt[1].getDispatch(), "Address");
		Variant sheetName = ExcelBasicOperations.getProperty(rgvt[0].getDispatch(), "Name");
		System.out.println("Sheet: " + sheetName + " target: " + targetAddress);
		rangeOutput.setText(targetAddress.getString());
	}

	@Override
	public boolean listensTo(String eventName) {
		// The match is exact and case-sensitive, so this is the only event name accepted; a null
		// name throws NullPointerException.
		if (eventName.equals("SheetSelectionChange")) {
			return true;
		}
		return false;
	}

}
