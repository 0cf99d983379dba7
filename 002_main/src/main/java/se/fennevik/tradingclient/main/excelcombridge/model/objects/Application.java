/*
 * Connects to a running Excel instance, or starts one if none is found. It attaches one event sink
 * when an Excel executable path is set in preferences, and passes events by name to registered
 * listeners. The COM handle, the sink and the listener list are all static, so every Application
 * object shares them. Creating a new Application replaces the shared handle. Navigation starts
 * here: workbooks, then sheets, then ranges.
 */
package se.fennevik.tradingclient.main.excelcombridge.model.objects;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.DispatchEvents;
import com.jacob.com.Variant;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import se.fennevik.tradingclient.main.excelcombridge.basic.ExcelBasicOperations;
import se.fennevik.tradingclient.main.excelcombridge.listeners.ExcelEventListener;
import se.fennevik.tradingclient.main.excelcombridge.model.ExcelConstants;
import se.fennevik.tradingclient.main.settings.SettingsUtil;

public class Application extends ExcelConstants {

	private static ActiveXComponent excelApp;

	private static ExcelBasicOperations.ExcelEvents globalListener;

	private static List<ExcelEventListener> listeners = new ArrayList<ExcelEventListener>();

	public Application() {
		createNewExcelApplication();
	}

	private void createNewExcelApplication() {
		// Reusing a running instance comes first, so the user's open workbooks are seen. A new
		// instance is created only when the connect call returns null.
		excelApp = ActiveXComponent.connectToActiveInstance(EXCEL_APP_ID);
		if (excelApp == null) {
			excelApp = new ActiveXComponent(EXCEL_APP_ID);
		}
		hookupGlobalListener();
	}

	public void setVisible(boolean visible) {
		ExcelBasicOperations.setProperty(excelApp, VISIBLE_PROPERTY, new Variant(visible));
	}

	public static void registerListener(ExcelEventListener listener) {
		listeners.add(listener);
	}

	public static void unregisterListener(ExcelEventListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Listeners are checked in registration order, and only those whose listensTo accepts
	 * eventName are invoked. The list is iterated directly, so adding or removing a listener from
	 * inside invoke throws ConcurrentModificationException.
	 */
	public static void fireEvent(String eventName, Variant[] rgvt) {
		for (ExcelEventListener listener : listeners) {
			if (listener.listensTo(eventName)) {
				listener.invoke(eventName, rgvt);
			}
		}
	}

	private static void hookupGlobalListener() {
		Preferences excelPref = SettingsUtil.getExcelPref();
		String exe = excelPref.get(EXCEL_EXE_FILE_PREF, "");
		// With no executable path, no sink is attached. Once globalListener is set, later
		// constructions skip this step, so events are attached only to the first connected
		// instance.
		if (!exe.equals("") && globalListener == null) {
			globalListener = new ExcelBasicOperations.ExcelEvents(EXCEL_APP_ID);
			DispatchEvents applicationEvents = new DispatchEvents(excelApp, globalListener, EXCEL_APP_ID, exe);
			if (applicationEvents == null) {
				System.out.println("No exception thrown but no dispatch returned for Excel events");
			} else {
				System.out.println("Successfully attached listener to " + EXCEL_APP_ID);
			}
		}
	}

	public Workbooks getOpenedWorkbooks() {
		Variant workbooks = ExcelBasicOperations.getProperty(excelApp, WORKBOOKS_PROPERTY);
		return new Workbooks(workbooks);
	}

	/**
	 * Uses the application-level Sheets property, so the result follows whichever workbook is
	 * active at call time.
	 */
	public Worksheets getSheetsOfActive() {
		Variant sheets = ExcelBasicOperations.getProperty(excelApp, SHEETS_PROPERTY);
		return new Worksheets(sheets);
	}

	public Workbook openExcelFile(String excelFile) {
		return getOpenedWorkbooks().openExcelFile(excelFile);
	}

	public void quit() {
		if (excelApp == null) {
			System.err.println("No active excel instance was found!");
			return;
		}
		// All workbooks are closed before Quit is sent.
		getOpenedWorkbooks().closeAllWorkbooks();
		ExcelBasicOperations.callMethod(excelApp, QUIT_METHOD);
	}

}
