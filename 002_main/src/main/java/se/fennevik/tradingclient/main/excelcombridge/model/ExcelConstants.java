/*
 * Holds the Excel COM property and method names used by the wrapper classes, the ProgID used to
 * reach Excel, and preference key names. Subclasses call names such as Item, Count or Range
 * through these constants rather than repeating the strings.
 */
package se.fennevik.tradingclient.main.excelcombridge.model;

/**
 * This constants class holds excel method names, constants etc
 */
public class ExcelConstants {

	/**
	 * ProgID used to connect to a running Excel, to create a new one, and to attach the event
	 * sink.
	 */
	protected static String EXCEL_APP_ID = "Excel.Application";
	protected static final String WORKBOOKS_PROPERTY = "Workbooks";
	protected static final String WORKSHEETS_PROPERTY = "Worksheets";
	protected static final String SHEETS_PROPERTY = "Sheets";
	protected static final String ITEM_PROPERTY = "Item";
	protected static final String NAME_PROPERTY = "Name";
	protected static final String FULLNAME_PROPERTY = "FullName";
	protected static final String COUNT_PROPERTY = "Count";
	protected static final String VALUE_PROPERTY = "Value";

	/**
	 * Read as a long in Range, so cell counts above the int range still fit.
	 */
	protected static final String COUNT_LARGE_PROPERTY = "CountLarge";
	protected static final String CELLS_PROPERTY = "Cells";
	protected static final String RANGE_PROPERTY = "Range";
	protected static final String VISIBLE_PROPERTY = "Visible";

	protected static final String OPEN_METHOD = "Open";
	protected static final String CLOSE_METHOD = "Close";
	protected static final String QUIT_METHOD = "Quit";

	/**
	 * Application reads this key; an empty value means no event sink is attached.
	 */
	public static final String EXCEL_EXE_FILE_PREF = "EXCEL_EXE";

	public static final String LIVE_IMPORT_ACTIVE_PREF = "LIVE_IMPORT_ACTIVE";

	public static final String LIVE_ORDER_FILE_PREF = "LIVE_ORDER_IMPORT_FILE";
	public static final String LIVE_ORDER_RANGE_PREF = "LIVE_ORDER_IMPORT_RANGE";

	public static final String LIVE_QUOTE_FILE_PREF = "LIVE_QUOTE_IMPORT_FILE";
	public static final String LIVE_QUOTE_RANGE_PREF = "LIVE_QUOTE_IMPORT_RANGE";

}
