/*
 * Fixed catalogue of trade column identifiers, each pairing a name with the SheetName it is
 * written to and a cell writer; several trade property classes in this package pass these
 * constants to LookupProperty as their ids. Because the constructor is private, code outside this
 * class cannot create further TradeID instances, so the static fields form the complete set. Every
 * constant gets its own new HSSFCellWriterString, and its id string matches its field name.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.SheetName;

/**
 * Sets specific attribues for output to Excel sheet
 */
public class TradeID extends PropID {

	/**
	 * Orderbook and instrument identification columns go to the BASIC sheet.
	 */
	public static final TradeID ORDERBOOK_ID = new TradeID("ORDERBOOK_ID", SheetName.BASIC, new PropID.HSSFCellWriterString());
	public static final TradeID ISIN = new TradeID("ISIN", SheetName.BASIC, new PropID.HSSFCellWriterString());
	public static final TradeID ORDERBOOK_DISPLAY_NAME = new TradeID("ORDERBOOK_DISPLAY_NAME", SheetName.BASIC, new PropID.HSSFCellWriterString());
	// information from PrivateTradeWrap
	public static final TradeID TRADE_ID = new TradeID("TRADE_ID", SheetName.BASIC, new PropID.HSSFCellWriterString());
	/**
	 * Core trade figures stay on the BASIC sheet and, like every column here, use the string cell
	 * writer even for volume and price.
	 */
	public static final TradeID VOLUME = new TradeID("VOLUME", SheetName.BASIC, new PropID.HSSFCellWriterString());
	public static final TradeID PRICE = new TradeID("PRICE", SheetName.BASIC, new PropID.HSSFCellWriterString());
	public static final TradeID MATCH_TYPE = new TradeID("MATCH_TYPE", SheetName.BASIC, new PropID.HSSFCellWriterString());
	/**
	 * The trade report id is placed on the EXPERT sheet rather than BASIC.
	 */
	public static final TradeID TRADE_REPORT_ID = new TradeID("TRADE_REPORT_ID", SheetName.EXPERT, new PropID.HSSFCellWriterString());
	public static final TradeID TRADE_TIME = new TradeID("TRADE_TIME", SheetName.BASIC, new PropID.HSSFCellWriterString());
	/**
	 * REPORTING_TIME is the id ReportingTimeProperty uses; it and EXECUTION_TIME go to the EXPERT
	 * sheet while TRADE_TIME stays on BASIC.
	 */
	public static final TradeID REPORTING_TIME = new TradeID("REPORTING_TIME", SheetName.EXPERT, new PropID.HSSFCellWriterString());
	public static final TradeID EXECUTION_TIME = new TradeID("EXECUTION_TIME", SheetName.EXPERT, new PropID.HSSFCellWriterString());
	public static final TradeID ACTIVE_SIDE = new TradeID("ACTIVE_SIDE", SheetName.BASIC, new PropID.HSSFCellWriterString());
	public static final TradeID COUNTER_SIDE = new TradeID("COUNTER_SIDE", SheetName.BASIC, new PropID.HSSFCellWriterString());
	public static final TradeID TRADE_STATE = new TradeID("TRADE_STATE", SheetName.BASIC, new PropID.HSSFCellWriterString());
	// information from PrivateTradeWrap
	public static final TradeID OUTSIDE_SPREAD = new TradeID("OUTSIDE_SPREAD", SheetName.EXPERT, new PropID.HSSFCellWriterString());
	/**
	 * Of this instrument settings group, only traded currency, minimum trade volume and segment
	 * name sit on BASIC; the others go to EXPERT.
	 */
	public static final TradeID TRADED_CURRENCY = new TradeID("TRADED_CURRENCY", SheetName.BASIC, new PropID.HSSFCellWriterString());
	public static final TradeID PRICE_TYPE = new TradeID("PRICE_TYPE", SheetName.EXPERT, new PropID.HSSFCellWriterString());
	public static final TradeID ROUND_LOT_SIZE = new TradeID("ROUND_LOT_SIZE", SheetName.EXPERT, new PropID.HSSFCellWriterString());
	public static final TradeID MIN_TRADE_VOLUME = new TradeID("MIN_TRADE_VOLUME", SheetName.BASIC, new PropID.HSSFCellWriterString());
	public static final TradeID TICK_RULE = new TradeID("TICK_RULE", SheetName.EXPERT, new PropID.HSSFCellWriterString());
	public static final TradeID SEGMENT_DISPLAY_NAME = new TradeID("SEGMENT_DISPLAY_NAME", SheetName.BASIC, new PropID.HSSFCellWriterString());

	
	// information from PrivateTradeWrap
	public static final TradeID TRADE_CONDITIONS = new TradeID("TRADE_CONDITIONS", SheetName.BASIC, new PropID.HSSFCellWriterString());
	/**
	 * Order capacity and origination sit on BASIC next to TRADE_CONDITIONS, the id
	 * TradeConditionsProperty registers under.
	 */
	public static final TradeID ORDER_CAPACITY = new TradeID("ORDER_CAPACITY", SheetName.BASIC, new PropID.HSSFCellWriterString());
	public static final TradeID ORDER_ORIGINATION = new TradeID("ORDER_ORIGINATION", SheetName.BASIC, new PropID.HSSFCellWriterString());

	/**
	 * Every trade classification column from here on goes to the separate TRADE_DETAILS sheet.
	 */
	public static final TradeID TRADE_TYPE = new TradeID("TRADE_TYPE", SheetName.TRADE_DETAILS, new PropID.HSSFCellWriterString());
	/**
	 * Shared by SecondaryTradeTypeProperty and its writable subclass, so both report under the
	 * same column.
	 */
	public static final TradeID SECONDARY_TRADE_TYPE = new TradeID("SECONDARY_TRADE_TYPE", SheetName.TRADE_DETAILS, new PropID.HSSFCellWriterString());
	public static final TradeID TRADE_PRICE_CONDITION = new TradeID("TRADE_PRICE_CONDITION", SheetName.TRADE_DETAILS, new PropID.HSSFCellWriterString());
	public static final TradeID ORDER_CATEGORY = new TradeID("ORDER_CATEGORY", SheetName.TRADE_DETAILS, new PropID.HSSFCellWriterString());
	public static final TradeID REGULATORY_REPORT_TYPE = new TradeID("REGULATORY_REPORT_TYPE", SheetName.TRADE_DETAILS, new PropID.HSSFCellWriterString());
	public static final TradeID ALGORITHMIC_TRADE_INDICATOR = new TradeID("ALGORITHMIC_TRADE_INDICATOR", SheetName.TRADE_DETAILS, new PropID.HSSFCellWriterString());
	public static final TradeID TRADE_REG_PUBLICATION_TYPE = new TradeID("TRADE_REG_PUBLICATION_TYPE", SheetName.TRADE_DETAILS, new PropID.HSSFCellWriterString());
	public static final TradeID TRADE_REG_PUBLICATION_REASON = new TradeID("TRADE_REG_PUBLICATION_REASON", SheetName.TRADE_DETAILS, new PropID.HSSFCellWriterString());


	/**
	 * Private so the static fields above remain the only TradeID values; the arguments are passed
	 * straight to PropID.
	 */
	private TradeID(String id, SheetName sheet, PropID.HSSFCellWriter hssfCellWriter) {
		super(id, sheet, hssfCellWriter);
	}
}
