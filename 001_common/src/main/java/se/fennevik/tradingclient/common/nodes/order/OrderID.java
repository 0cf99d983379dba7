/*
 * Names every order property and groups them by the property sheet they appear on. The property
 * classes pass these ids to their base class; for example, OrderIDProperty uses ORDER_ID and
 * OrderAuctionTypeProperty uses AUCTION_TYPE. Code also builds keys from an id:
 * ExpireTimePropertyW reads "EXPIRE_TIME.maxDays" from its bundle and uses 7 days when that key is
 * missing or does not parse. Renaming an id string therefore also renames the bundle keys built
 * from it.
 */
package se.fennevik.tradingclient.common.nodes.order;

import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.SheetName;

/**
 * Enum-like class facilitating various order properties.
 */
public class OrderID extends PropID {

    /**
     * Each id's string matches its constant name, and its sheet names the OrderNode property set
     * it goes to (a sheet the node has no set for falls back to BASIC). Every order id writes its
     * value as a string cell.
     */
    public static final OrderID ORDER_ID = new OrderID("ORDER_ID", SheetName.BASIC);
    /**
     * The sixteen ids from ORDER_ID to MIN_TRADE_VOLUME all go to the BASIC sheet.
     */
    public static final OrderID ORDERBOOK_ID = new OrderID("ORDERBOOK_ID", SheetName.BASIC);
    public static final OrderID ORDERBOOK_DISPLAY_NAME = new OrderID("ORDERBOOK_DISPLAY_NAME", SheetName.BASIC);
    public static final OrderID ISIN = new OrderID("ISIN", SheetName.BASIC);
    public static final OrderID SEGMENT_DISPLAY_NAME = new OrderID("SEGMENT_DISPLAY_NAME", SheetName.BASIC);
    public static final OrderID SIDE = new OrderID("SIDE", SheetName.BASIC);
    public static final OrderID PRICE = new OrderID("PRICE", SheetName.BASIC);
    public static final OrderID ORDER_VOLUME = new OrderID("ORDER_VOLUME", SheetName.BASIC);
    public static final OrderID AVAILABLE_VOLUME = new OrderID("AVAILABLE_VOLUME", SheetName.BASIC);
    public static final OrderID TRADED_VOLUME = new OrderID("TRADED_VOLUME", SheetName.BASIC);
    public static final OrderID AVERAGE_PRICE = new OrderID("AVERAGE_PRICE", SheetName.BASIC);
    public static final OrderID STATUS = new OrderID("STATUS", SheetName.BASIC);
    public static final OrderID TIMESTAMP = new OrderID("TIMESTAMP", SheetName.BASIC);
    public static final OrderID TRADED_CURRENCY = new OrderID("TRADED_CURRENCY", SheetName.BASIC);
    public static final OrderID ROUND_LOT_SIZE = new OrderID("ROUND_LOT_SIZE", SheetName.BASIC);
    public static final OrderID MIN_TRADE_VOLUME = new OrderID("MIN_TRADE_VOLUME", SheetName.BASIC);

    /**
     * PRICE_TYPE, TICK_RULE, PUBLIC_ORDER_ID and ORIG_CLIENT_ORDER_ID share the EXPERT sheet.
     */
    public static final OrderID PRICE_TYPE = new OrderID("PRICE_TYPE", SheetName.EXPERT);
    public static final OrderID TICK_RULE = new OrderID("TICK_RULE", SheetName.EXPERT);
    public static final OrderID PUBLIC_ORDER_ID = new OrderID("PUBLIC_ORDER_ID", SheetName.EXPERT);
    public static final OrderID ORIG_CLIENT_ORDER_ID = new OrderID("ORIG_CLIENT_ORDER_ID", SheetName.EXPERT);
    /**
     * ORDER_TYPE, AUCTION_TYPE and SWEEP_ORDERBOOK each have a sheet of their own.
     */
    public static final OrderID ORDER_TYPE = new OrderID("ORDER_TYPE", SheetName.ORDER_TYPE);
    public static final OrderID AUCTION_TYPE = new OrderID("AUCTION_TYPE", SheetName.AUCTION_TYPE);
    public static final OrderID SWEEP_ORDERBOOK = new OrderID("SWEEP_ORDERBOOK", SheetName.SWEEP_ORDERBOOK);

    /**
     * ACCOUNT is the only id for which isAccountProperty returns true. The three owner ids are
     * grouped together on the OWNER sheet.
     */
    public static final OrderID ACCOUNT = new OrderID("ACCOUNT", SheetName.ACCOUNT);
    public static final OrderID OWNER_PARTICIPANT_ID = new OrderID("OWNER_PARTICIPANT_ID", SheetName.OWNER);
    public static final OrderID OWNER_TRADER_GROUP_ID = new OrderID("OWNER_TRADER_GROUP_ID", SheetName.OWNER);
    public static final OrderID OWNER_SUB_ID = new OrderID("OWNER_SUB_ID", SheetName.OWNER);

    /**
     * Each of these five ids has its own sheet. ATTRIBUTES holds a set of attribute types, and
     * ORDER_CAPACITY holds the name of an enum constant.
     */
    public static final OrderID RESTRICTIONS = new OrderID("RESTRICTIONS", SheetName.ORDER_RESTRICTION);
    public static final OrderID ATTRIBUTES = new OrderID("ATTRIBUTES", SheetName.ORDER_ATTRIBUTE);
    public static final OrderID PARTY_IDS = new OrderID("PARTY_IDS", SheetName.PARTY_IDS);
    public static final OrderID ORDER_CAPACITY = new OrderID("ORDER_CAPACITY", SheetName.ORDER_CAPACITY);
    public static final OrderID ORDER_ORIGINATION = new OrderID("ORDER_ORIGINATION", SheetName.ORDER_ORIGINATION);

    // iceberg fields
    public static final OrderID DISPLAY_VOLUME = new OrderID("DISPLAY_VOLUME", SheetName.REFRESH);
    /**
     * These refresh ids and DISPLAY_VOLUME share the REFRESH sheet. IcebergVolPropertyW reads
     * REFRESH_METHOD to tell random refresh from the other methods.
     */
    public static final OrderID REFRESH_METHOD = new OrderID("REFRESH_METHOD", SheetName.REFRESH);
    public static final OrderID REFRESH_WHEN = new OrderID("REFRESH_WHEN", SheetName.REFRESH);
    public static final OrderID REFRESH_VOLUME_LOW = new OrderID("REFRESH_VOLUME_LOW", SheetName.REFRESH);
    public static final OrderID REFRESH_VOLUME_HIGH = new OrderID("REFRESH_VOLUME_HIGH", SheetName.REFRESH);
    public static final OrderID REFRESH_VOLUME_MIN_INCREMENT = new OrderID("REFRESH_VOLUME_MIN_INCREMENT", SheetName.REFRESH);

    /**
     * EXPIRE_TIME sits on the TIME_IN_FORCE sheet beside TIME_IN_FORCE, and its value is kept in
     * microseconds.
     */
    public static final OrderID TIME_IN_FORCE = new OrderID("TIME_IN_FORCE", SheetName.TIME_IN_FORCE);
    public static final OrderID EXPIRE_TIME = new OrderID("EXPIRE_TIME", SheetName.TIME_IN_FORCE);
    public static final OrderID UNMANAGED_ORDER_ACTION = new OrderID("UNMANAGED_ORDER_ACTION", SheetName.UNMANAGED_ORDER_ACTION);

    /**
     * The constructor is private, so the only order ids are the constants declared in this class.
     */
    private OrderID(String id, SheetName sheet) {
        // Every order id gets a string cell writer, so any export writes each order value as text.
        super(id, sheet, new PropID.HSSFCellWriterString());
    }

    /**
     * True only for ACCOUNT, as for QuoteID.
     */
    @Override
    public boolean isAccountProperty() {
        // The test compares the name string with "ACCOUNT", so renaming that constant's string
        // would make this return false for every id.
        return name().equals("ACCOUNT");
    }
}
