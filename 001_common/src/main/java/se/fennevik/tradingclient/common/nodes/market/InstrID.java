/*
 * Property keys for instrument nodes. Each one pairs a property name with the BASIC sheet and a
 * cell writer of string or integer kind. The constructor is private, so the constants declared
 * here are the only instances. Node properties such as AllowMarketOrderProperty pass one of them
 * to their superclass as their key.
 */
package se.fennevik.tradingclient.common.nodes.market;

import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.SheetName;

public class InstrID extends PropID {

	private InstrID(String name, SheetName sheet,
			HSSFCellWriter hssfCellWriter) {
		super(name, sheet, hssfCellWriter);
	}
	
	/**
	 * The constant name and the property-name string can differ; here ID carries "ORDERBOOK_ID"
	 * and NAME carries "ORDERBOOK_DISPLAY_NAME".
	 */
	public final static InstrID ID = new InstrID("ORDERBOOK_ID", SheetName.BASIC, new HSSFCellWriterString());
	public final static InstrID NAME = new InstrID("ORDERBOOK_DISPLAY_NAME", SheetName.BASIC, new HSSFCellWriterString());
	public final static InstrID ISIN = new InstrID("ISIN", SheetName.BASIC, new HSSFCellWriterString());
	/**
	 * TRADED_CURRENCY, ROUND_LOT_SIZE and MIN_TRADE_VOLUME use the integer writer, and all the
	 * other keys use the string writer.
	 */
	public final static InstrID TRADED_CURRENCY = new InstrID("TRADED_CURRENCY", SheetName.BASIC, new HSSFCellWriterInteger());
	public final static InstrID ROUND_LOT_SIZE = new InstrID("ROUND_LOT_SIZE", SheetName.BASIC, new HSSFCellWriterInteger());
	public final static InstrID MIN_TRADE_VOLUME = new InstrID("MIN_TRADE_VOLUME", SheetName.BASIC, new HSSFCellWriterInteger());
	public final static InstrID TICK_RULE_STRING = new InstrID("TICK_RULE_STRING", SheetName.BASIC, new HSSFCellWriterString());
	public final static InstrID SECURITY_STATE = new InstrID("SECURITY_STATE", SheetName.BASIC, new HSSFCellWriterString());
	public final static InstrID IS_DUE_TO_RELATED = new InstrID("IS_DUE_TO_RELATED", SheetName.BASIC, new HSSFCellWriterString());
	public final static InstrID IS_IN_VIEW_OF_COMMON = new InstrID("IS_IN_VIEW_OF_COMMON", SheetName.BASIC, new HSSFCellWriterString());
	public final static InstrID MARKET_ID = new InstrID("MARKET_ID", SheetName.BASIC, new HSSFCellWriterString());
	public final static InstrID MARKET_SEGMENT = new InstrID("MARKET_SEGMENT", SheetName.BASIC, new HSSFCellWriterString());
	public final static InstrID PRICE_TYPE = new InstrID("PRICE_TYPE", SheetName.BASIC, new HSSFCellWriterString());
	public final static InstrID INSTRUMENT_FINANCIAL_STATUS = new InstrID("INSTRUMENT_FINANCIAL_STATUS", SheetName.BASIC, new HSSFCellWriterString());
	/**
	 * The key passed to the superclass by AllowMarketOrderProperty.
	 */
	public final static InstrID ALLOW_MARKET_ORDER = new InstrID("ALLOW_MARKET_ORDER", SheetName.BASIC, new HSSFCellWriterString());
	public final static InstrID ORDER_PROTECTION = new InstrID("ORDER_PROTECTION", SheetName.BASIC, new HSSFCellWriterString());
	  
}
