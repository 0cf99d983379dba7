/*
 * Defines the fixed set of quote property ids as static constants. Each constant pairs an id
 * string with a SheetName and a cell writer, and the constructor registers it in a static map so
 * valueOf can turn the id string back into the constant. The constructor is private, so the
 * constants declared here are the only instances. Every constant uses a string cell writer, and
 * the SheetName groups them under BASIC, ACCOUNT, EXPERT, ORDER_RESTRICTION, OWNER or PARTY_IDS.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import java.util.HashMap;
import java.util.Map;

import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.SheetName;

/**
 * Enum-like class facilitating various quote properties.
 * 
 */
public class QuoteID extends PropID {

    /**
     * The constructor fills this map, so the field must stay declared above the constants. Static
     * initializers run in source order; if it came later, the map would still be null when the
     * first constant registers itself, and class initialization would fail.
     */
    private static final Map<String, QuoteID> idToObject = new HashMap<String, QuoteID>(25);

    private QuoteID(String id, SheetName name, HSSFCellWriter hssfCellWriter) {
        super(id, name, hssfCellWriter);
        // The map is keyed by id string, so a second constant with the same id would replace the
        // first. Ids must stay unique for valueOf to return the right constant.
        idToObject.put(id, this);
    }

    /**
     * The lookup is exact and case-sensitive. For an unregistered id, for example "quote_id" or
     * null, it returns null instead of throwing, so callers must check the result.
     */
    public static QuoteID valueOf(String id) {
        return idToObject.get(id);
    }

    /**
     * QuoteIDProperty builds its property on this id.
     */
    public static final QuoteID QUOTE_ID = new QuoteID("QUOTE_ID", SheetName.BASIC,
        new PropID.HSSFCellWriterString());

    public static final QuoteID ORDERBOOK_ID = new QuoteID("ORDERBOOK_ID", SheetName.BASIC,
        new PropID.HSSFCellWriterString());
    
    public static final QuoteID ORDERBOOK_DISPLAY_NAME = new QuoteID(
        "ORDERBOOK_DISPLAY_NAME",
        SheetName.BASIC,
        new PropID.HSSFCellWriterString());

    /**
     * This is the only constant placed on the ACCOUNT sheet, and it is the id that
     * isAccountProperty tests for by name.
     */
    public static final QuoteID ACCOUNT = new QuoteID("ACCOUNT", SheetName.ACCOUNT, new PropID.HSSFCellWriterString());

    public static final QuoteID BUY_PRICE = new QuoteID("BUY_PRICE", SheetName.BASIC,
        new PropID.HSSFCellWriterString());

    public static final QuoteID SELL_PRICE = new QuoteID("SELL_PRICE", SheetName.BASIC,
        new PropID.HSSFCellWriterString());

    public static final QuoteID AVAILABLE_BUY_VOLUME = new QuoteID(
        "AVAILABLE_BUY_VOLUME",
        SheetName.BASIC,
        new PropID.HSSFCellWriterString());

    public static final QuoteID AVAILABLE_SELL_VOLUME = new QuoteID(
        "AVAILABLE_SELL_VOLUME",
        SheetName.BASIC,
        new PropID.HSSFCellWriterString());

    public static final QuoteID TOTAL_BUY_VOLUME = new QuoteID(
        "TOTAL_BUY_VOLUME",
        SheetName.BASIC,
        new PropID.HSSFCellWriterString());

    public static final QuoteID TOTAL_SELL_VOLUME = new QuoteID(
        "TOTAL_SELL_VOLUME",
        SheetName.BASIC,
        new PropID.HSSFCellWriterString());

    public static final QuoteID TRADED_BUY_VOLUME = new QuoteID(
        "TRADED_BUY_VOLUME",
        SheetName.BASIC,
        new PropID.HSSFCellWriterString());

    public static final QuoteID TRADED_SELL_VOLUME = new QuoteID(
        "TRADED_SELL_VOLUME",
        SheetName.BASIC,
        new PropID.HSSFCellWriterString());
    
    public static final QuoteID PRICE_TYPE = new QuoteID("PRICE_TYPE", SheetName.EXPERT,
        new PropID.HSSFCellWriterString());
    
    public static final QuoteID TRADED_CURRENCY = new QuoteID("TRADED_CURRENCY", SheetName.BASIC,
        new PropID.HSSFCellWriterString());

    /**
     * QuoteBuyPriceTickRuleProperty registers under this id.
     */
    public static final QuoteID BUY_TICK_RULE = new QuoteID("BUY_TICK_RULE", SheetName.EXPERT,
        new PropID.HSSFCellWriterString());

    public static final QuoteID SELL_TICK_RULE = new QuoteID("SELL_TICK_RULE", SheetName.EXPERT,
        new PropID.HSSFCellWriterString());

    public static final QuoteID ROUND_LOT_SIZE = new QuoteID("ROUND_LOT_SIZE", SheetName.BASIC,
        new PropID.HSSFCellWriterString());
    
    public static final QuoteID ISIN = new QuoteID("ISIN", SheetName.BASIC, new PropID.HSSFCellWriterString());
    
    public static final QuoteID SEGMENT_DISPLAY_NAME = new QuoteID("SEGMENT_DISPLAY_NAME", SheetName.BASIC,
        new PropID.HSSFCellWriterString());

    public static final QuoteID MIN_TRADE_VOLUME = new QuoteID("MIN_TRADE_VOLUME", SheetName.BASIC,
        new PropID.HSSFCellWriterString());
    
    public static final QuoteID RESTRICTIONS = new QuoteID("RESTRICTIONS", SheetName.ORDER_RESTRICTION,
        new PropID.HSSFCellWriterString());
    
    public static final QuoteID TIMESTAMP = new QuoteID("TIMESTAMP", SheetName.BASIC, new PropID.HSSFCellWriterString());

    public static final QuoteID STATUS = new QuoteID("STATUS", SheetName.BASIC, new PropID.HSSFCellWriterString());

    public static final QuoteID OWNER_TRADER_GROUP_ID = new QuoteID("OWNER_TRADER_GROUP_ID", SheetName.OWNER,
        new PropID.HSSFCellWriterString());
    public static final QuoteID OWNER_SUB_ID = new QuoteID("OWNER_SUB_ID", SheetName.OWNER,
        new PropID.HSSFCellWriterString());
    public static final QuoteID OWNER_PARTICIPANT_ID = new QuoteID("OWNER_PARTICIPANT_ID", SheetName.OWNER,
        new PropID.HSSFCellWriterString());

    public static final QuoteID VALIDATION_SUPPORT = new QuoteID("VALIDATION_SUPPORT", SheetName.EXPERT,
        new PropID.HSSFCellWriterString());
    
    public static final QuoteID RESPONSE_LEVEL = new QuoteID("RESPONSE_LEVEL", SheetName.EXPERT,
        new PropID.HSSFCellWriterString());
    public static final QuoteID PARTY_ID = new QuoteID("PARTY_ID", SheetName.PARTY_IDS,
        new PropID.HSSFCellWriterString());
    
    /**
     * The decision is made by comparing name() with the text "ACCOUNT", not by checking reference
     * identity with the ACCOUNT constant.
     */
    @Override
    public boolean isAccountProperty() {
        return name().equals("ACCOUNT");
    }

    
}
