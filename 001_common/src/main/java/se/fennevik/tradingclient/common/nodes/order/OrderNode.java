/*
 * Presents one private order as a leaf node whose data all comes from its lookup, which must hold
 * a PrivateOrderWrap and may also hold the raw PrivateOrder. The factories build that lookup, and
 * the constructor then takes the node name from the order id and picks an icon from the status.
 * Getters read either straight from the wrap or through the sheet properties from createSheet, and
 * instrument data (lot size, currency, ticks) comes from TCUtilities by orderbook id. The
 * create*Order methods build new wraps from copies of the order for requests. Callers call
 * updateNode after the order changes so views and the icon refresh.
 */
package se.fennevik.tradingclient.common.nodes.order;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.Action;

import org.openide.nodes.Children;
import org.openide.nodes.Sheet;
import org.openide.util.ContextAwareAction;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.marketmodel.OrderRestriction;
import se.fennevik.marketmodel.OrderStatus;
import se.fennevik.marketmodel.PriceType;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.marketmodel.Side;
import se.fennevik.marketmodel.TickRule;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.actions.Deletable;
import se.fennevik.tradingclient.common.nodes.AccountNode;
import se.fennevik.tradingclient.common.nodes.IsinIDProperty;
import se.fennevik.tradingclient.common.nodes.OrderbookNode;
import se.fennevik.tradingclient.common.nodes.PriceNode;
import se.fennevik.tradingclient.common.nodes.PriceProperty;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.SheetName;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.VolumeNode;
import se.fennevik.tradingclient.common.nodes.actions.OrderActionManager;
import se.fennevik.tradingclient.common.nodes.actions.OrderNodeAction;
import se.fennevik.tradingclient.common.nodes.market.LotSizeProperty;
import se.fennevik.tradingclient.common.nodes.market.MinTradeVolumeProperty;
import se.fennevik.tradingclient.common.nodes.market.OrderbookDisplayNameProperty;
import se.fennevik.tradingclient.common.nodes.market.OrderbookIDProperty;
import se.fennevik.tradingclient.common.nodes.market.PriceTypeProperty;
import se.fennevik.tradingclient.common.nodes.market.SegmentDisplayNameProperty;
import se.fennevik.tradingclient.common.nodes.market.TickRuleProperty;
import se.fennevik.tradingclient.common.nodes.market.TradedCurrencyProperty;
import se.fennevik.tradingclient.common.util.ClearCacheLookup;
import se.fennevik.tradingclient.common.util.RequestReplySupport;

/**
 * This class represents a NGM {@link PrivateOrderWrap}. The <code>PrivateOrderWrap</code>
 * itself can be retrived from your {@link Lookup} using {@link #getPrivateOrderWrap() }.
 * New <code>PrivateOrderWraps</code> can be created from copies of the current
 * order using the convenience methods of this class, such as
 * {@link #createActivateOrder() } or {@link #createSuspendOrder() }.
 * <p>
 * Volume and price can be edited using in-place editors or from the Property
 * Sheet.
 * <p>
 * OrderNodes cant be created without a PrivateOrderWrap. A
 * <code>NullPointerException</code> will be thrown from
 * {@link #createInstance(se.fennevik.cf.fms.service.PrivateOrderWrap) } if it is null.
 */
public class OrderNode extends TCAbstractNode implements PriceNode, VolumeNode, AccountNode, OrderbookNode, Deletable {
    
    /**
     * Shared by all nodes; destroy, delete, getPreferredAction, updateNode and getRoundLotSize log
     * through it.
     */
    private static final Logger log = LoggerFactory.getLogger(OrderNode.class.getName());
    
    static final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    private static final DecimalFormat df = new DecimalFormat("#,##0.00");
    /**
     * Returned by getRoundLotSizeOrDefault when the instrument, and so its lot size, is not known.
     */
    public static final Long DEFAULT_ROUND_LOT_SIZE = 1L;
    /**
     * Fallback from getNextPriceTick when there is no price or no tick can be worked out.
     */
    public static final Integer DEFAULT_PRICE_TICK = 100;
    /**
     * One per node; listeners added through this node are held here, and getRequestCallback hands
     * the same object out as the callback for requests about this order.
     */
    protected final RequestReplySupport rrSupport = new RequestReplySupport();
    
    /**
     * Factory method to create a OrderNode from a PrivateOrderWrap
     * @param wrap The PrivateOrderWrap the OrderNode should represent.
     * After this creation the PrivateOrderWrap will reside in the OrderNodes
     * Lookup under the PrivateOrderWrap.class key.
     * @return The OrderNode
     */
    public static OrderNode createInstance(PrivateOrderWrap wrap) {
        // Checked here because the constructor reads the order id from the wrap and the node
        // cannot exist without it.
        if (wrap == null) {
            throw new NullPointerException("PrivateOrderWrap cant be null in OrderNode constructor");
        }
        Lookup lookup = ClearCacheLookup.singleton(wrap);
        return new OrderNode(lookup);
    }
    
    /**
     * This method creates a OrderNode without a properly
     * constructed PrivateOrderWrap. It adds a dumb PrivateOrderWrap to the lookup
     * of the OrderNode and your PrivateOrder is object is added also.
     * To avoid this dumb PrivateOrderWrap, use the primary creation method with
     * a PrivateOrderWrap object from the fms {@link #createInstance(se.fennevik.cf.fms.service.PrivateOrderWrap) }
     *
     * @param order The PrivateOrder this OrderNode would represent.
     * @return OrderNode
     */
    public static OrderNode createDummyInstance(PrivateOrder order) {
        
        // The constructor uses the order id as both display name and name, so a missing id is
        // replaced before the node is built; this changes the caller's order object.
        if (order.getOrderId() == null) {
            order.setOrderId("dummy");
        }
        PrivateOrderWrap wrap = new PrivateOrderWrap(order);
        // Both the wrap and the raw order go into the lookup, so getPrivateOrder and the property
        // classes that write through PrivateOrder find the same object the wrap was built from.
        Lookup lookup = Lookups.fixed(wrap, order);
        return OrderNode.createInstance(lookup);
    }
    
    /**
     * Performs no check: a lookup without a PrivateOrderWrap fails with a NullPointerException in
     * the constructor.
     */
    public static OrderNode createInstance(Lookup lkl) {
        return new OrderNode(lkl);
    }
    
    /**
     * Constructor
     * @param data The lookup needs to contain a PrivateOrderWrap with
     * the key <code>PrivateOrderWrap.class</code>
     */
    /* package */ OrderNode(Lookup data) {
        // A leaf, so the node never has children; the lookup is handed to the superclass first
        // because every getter below, including getStatus used by updateIconBase, reads from it.
        super(Children.LEAF, data);
        
        // orderId is required and obtained
        String orderID = data.lookup(PrivateOrderWrap.class).getOrderId();
        
        setDisplayName(orderID);
        updateIconBase();
        setName(orderID);
    }
    
    @Override
    public void destroy() throws IOException {
        // The superclass is destroyed first; toString calls several getters that may throw once
        // the order data is gone, so any failure while logging is caught and reduced to a warning.
        super.destroy();
        
        if (log.isInfoEnabled()) {
            try {
                log.info("Order Node {}destroyed", toString());
            } catch (Exception e) {
                log.warn("Error printing out log message in destroy()");
            }
        }
    }
    
    @Override
    public void delete() {
        // Runs the shared delete action with only this node as its context, so it acts on this
        // order alone; when the action reports itself disabled for this node, the user gets an
        // error beep instead.
        ContextAwareAction action = OrderActionManager.getDeleteAction();
        Lookup lkl = Lookups.singleton(this);
        Action delAction = action.createContextAwareInstance(lkl);
        if (delAction.isEnabled()) {
            delAction.actionPerformed(new ActionEvent(this, 20, "DeleteOrder"));
        } else {
            log.trace("DeleteOrderAction is not enabled");
            TCUtilities.errorBeep();
        }
    }
    
    public void addRequestListener(RequestCallback rc) {
        rrSupport.addRequestListener(rc);
    }
    
    public void removeRequestListener(RequestCallback rc) {
        rrSupport.removeRequestListener(rc);
    }
    
    /**
     * SUSPENDED gets the suspended icon, NEW and PARTIALLY_FILLED the normal one, and every other
     * status the deleted icon; a null status would throw from the switch.
     */
    protected void updateIconBase() {
        OrderStatus status = getStatus();
        switch (status) {
            case SUSPENDED:
                setIconBaseWithExtension("se/fennevik/tradingclient/common/resources/order_suspended.png");
                break;
            
            case NEW:
            case PARTIALLY_FILLED:
                setIconBaseWithExtension("se/fennevik/tradingclient/common/resources/order.png");
                break;
            
            default:
                setIconBaseWithExtension("se/fennevik/tradingclient/common/resources/order_deleted.png");
        }
    }
    
    /**
     * Will find a OrderNodeAction from the global lookup and create a
     * context aware instance of it.
     *
     * @return the context aware action, or null if no OrderNodeAction is registered
     */
    @Override
    public Action getPreferredAction() {
        // Only the first OrderNodeAction in the global lookup is used; getActions, by contrast,
        // adds every one registered.
        OrderNodeAction nodeAction = Lookup.getDefault().lookup(OrderNodeAction.class);
        if (nodeAction == null) {
            log.debug("No OrderNodeAction found in lookup " +
                    "getPreferredAction will return null");
            return null;
        }
        
        Lookup thisNode = Lookups.singleton(this);
        return nodeAction.createContextAwareInstance(thisNode);
    }
    
    /**
     * Refreshes the icon and fires a display name change so views are updated.
     */
    @Override
    public void updateNode() {
        
        // Called after the underlying order has changed; the icon is recalculated from the current
        // status.
        if (log.isTraceEnabled()) {
            log.trace("Update Node called on {} this will generate a table event",
                    getOrderID());
        }
        updateIconBase();
        // Just fire some property get change to update tables.
        fireDisplayNameChange("foo", getDisplayName());
    }
    
    @Override
    public String toString() {
        // Built from the node's getters, so it can throw if the lookup no longer holds the order;
        // destroy guards its use of this.
        return this.getClass() + ":"
                + getSide() + " Price = "
                + getPrice() + " Vol="
                + getVolume() + " OrderId="
                + getOrderID();
    }
    
    /**
     * Convenience method for getting the PrivateOrderWrap from the lookup.
     * The user will typically use the methods of this class to get the properties
     * of the PrivateOrderWrap.
     *
     * @return The PrivateOrderWrap
     */
    protected PrivateOrderWrap getPrivateOrderWrap() {
        // Looked up on each call rather than cached, so the node always reflects whatever wrap its
        // lookup currently holds.
        PrivateOrderWrap myCopy = getLookup().lookup(PrivateOrderWrap.class);
        return myCopy;
    }
    
    /**
     * @return the PrivateOrder from the lookup, or null if there is none
     */
    protected final PrivateOrder getPrivateOrder() {
        return getLookup().lookup(PrivateOrder.class);
    }
    
    @Override
    public Integer getPrice() {
        // Read straight from the wrap, while getVolume and most getters below go through the sheet
        // property with the matching OrderID.
        return getPrivateOrderWrap().getPrice();
    }
    
    @Override
    public Long getVolume() {
        return (Long) getPropertyValue(OrderID.ORDER_VOLUME);
    }
    
    @Override
    public OrderID getVolPropID() {
        return OrderID.ORDER_VOLUME;
    }
    
    @Override
    public OrderID getPriceTypePropID() {
        return OrderID.PRICE_TYPE;
    }
    
    public String getOrderID() {
        return (String) getPropertyValue(OrderID.ORDER_ID);
    }
    
    public PrivateOrder.OrderType getOrderType() {
        return getPrivateOrderWrap().getOrderType();
    }
    
    public final OrderStatus getStatus() {
        return getPrivateOrderWrap().getStatus();
    }
    
    public Side getSide() {
        return getPrivateOrderWrap().getSide();
    }
    
    @Override
    public Object getValue(String attributeName) {
        // Views ask for this attribute to draw the row as inactive; it is true both for suspended
        // and for dead orders, and any other attribute goes to the superclass.
        if ("renderAsSuspended".equals(attributeName)) {
            OrderStatus os = getStatus();
            return os.isSuspended() || os.isDead();
            
        } else {
            return super.getValue(attributeName);
        }
    }
    
    /**
     * Falls back to "SEK" when the instrument is not loaded or has no traded currency.
     */
    public String getTradedCurrencyOrDefault() {
        String currency = getTradedCurrency();
        if (currency == null) {
            currency = "SEK";
        }
        return currency;
    }
    
    @Override
    public PriceType getPriceType() {
        // Reads the price type through the PRICE_TYPE sheet property, which createSheet registers
        // as a PriceTypeProperty.
        PriceTypeProperty ptp = (PriceTypeProperty) getProperty(OrderID.PRICE_TYPE);
        return ptp.getValue();
    }
    
    /**
     * PER_UNIT is used whenever the price type property yields null.
     */
    public PriceType getPriceTypeOrDefault() {
        PriceType type = getPriceType();
        if (type == null) {
            type = PriceType.PER_UNIT;
        }
        return type;
    }
    
    /**
     * Returns null without an orderbook id and an empty string if the instrument is not loaded;
     * otherwise each tick rule's text is followed by "--", so two rules A and B give "A--B--".
     */
    public String getTickRuleString() {
        String orderbookID = getOrderbookID();
        if (orderbookID != null) {
            InstrumentWrap instrument = TCUtilities.getInstrument(orderbookID);
            
            StringBuilder sb = new StringBuilder();
            if (instrument != null) {
                for (TickRule tr : instrument.getTradingRulesWrapWithDefaults().getTickRules()) {
                    sb.append(tr.toString()).append("--");
                }
            }
            return sb.toString();
        }
        return null;
    }
    
    @Override
    public Integer roundPrice(Integer price) {
        // Rounding depends on the instrument's tick rules, which TCUtilities finds by this order's
        // orderbook id.
        return TCUtilities.roundPrice(getOrderbookID(), price);
    }
    
    /**
     * This will use the private order and the instrument to determine the
     * new tick
     * @param upOrDown
     * @return next tick if upOrDown = 0, otherwise previous tick
     */
    @Override
    public Integer getNextPriceTick(int upOrDown) {
        
        // An upOrDown of 0 asks for the next tick above the current price and any other value for
        // the previous one; with no price, or when TCUtilities returns null, DEFAULT_PRICE_TICK
        // (100) is returned, so callers never get null.
        Integer price = getPrice();
        String orderbookID = getOrderbookID();
        Integer tick = null;
        
        if (price != null) {
            if (upOrDown == 0) {
                tick = TCUtilities.getNextTick(orderbookID, price);
            } else {
                tick = TCUtilities.getPrevTick(orderbookID, price);
            }
        }
        return (tick == null ? OrderNode.DEFAULT_PRICE_TICK : tick);
    }
    
    @Override
    public TickRule getCurrentTickRule() {
        return (TickRule) getPropertyValue(OrderID.TICK_RULE);
    }
    
    @Override
    public String getAccount() {
        return (String) getPropertyValue(OrderID.ACCOUNT);
    }
    
    public Set<OrderRestriction> getOrderRestriction() {
        return getPrivateOrderWrap().getRestrictions();
    }
    
    /**
     * Package-private, like getExpireTime, so only classes in this package read the time in force.
     */
    PrivateOrder.TimeInForce getTimeInForce() {
        return (PrivateOrder.TimeInForce) getPropertyValue(OrderID.TIME_IN_FORCE);
    }
    
    Long getExpireTime() {
        return (Long) getPropertyValue(OrderID.EXPIRE_TIME);
    }
    
    public PrivateOrder.RefreshMethod getRefreshMethod() {
        return (PrivateOrder.RefreshMethod) getPropertyValue(OrderID.REFRESH_METHOD);
    }
    
    public Long getDisplayVolume() {
        return (Long) getPropertyValue(OrderID.DISPLAY_VOLUME);
    }
    
    public Integer getMinTradeVolume() {
        return (Integer) getPropertyValue(OrderID.MIN_TRADE_VOLUME);
    }
    
    protected PrivateOrder.RefreshWhen getRefreshWhen() {
        return (PrivateOrder.RefreshWhen) getPropertyValue(OrderID.REFRESH_WHEN);
    }
    
    protected String getOriginalClientOrderID() {
        return (String) getPropertyValue(OrderID.ORIG_CLIENT_ORDER_ID);
    }
    
    @Override
    protected Sheet createSheet() {
        // Ten expert groups are put into the sheet, then every order property is added, each built
        // on this node's lookup so all of them read the same wrap; PriceProperty and
        // AveragePriceProperty also get the node itself. These are the read-only property
        // variants, and the getters above that call getPropertyValue or getProperty depend on the
        // ids registered here.
        Sheet sheet = super.createSheet();
        
        sheet.put(createSet(SheetName.ACCOUNT, "Account"));
        sheet.put(createSet(SheetName.ORDER_RESTRICTION, "Order Restriction"));
        sheet.put(createSet(SheetName.ORDER_ATTRIBUTE, "Order Attributes"));
        sheet.put(createSet(SheetName.PARTY_IDS, "Party IDs"));
        sheet.put(createSet(SheetName.ORDER_CAPACITY, "Order Capacity"));
        sheet.put(createSet(SheetName.ORDER_ORIGINATION, "Order Origination"));
        sheet.put(createSet(SheetName.REFRESH, "Iceberg Fields"));
        sheet.put(createSet(SheetName.TIME_IN_FORCE, "Time In Force"));
        sheet.put(createSet(SheetName.UNMANAGED_ORDER_ACTION, "On Disconnect"));
        sheet.put(createSet(SheetName.EXPERT, "Extras"));
        
        Lookup lkl = getLookup();
        OrderbookIDProperty oidp = new OrderbookIDProperty(OrderID.ORDERBOOK_ID, lkl);
        addProperty(sheet, oidp);
        addProperty(sheet, new OrderbookDisplayNameProperty(OrderID.ORDERBOOK_DISPLAY_NAME, lkl));
        addProperty(sheet, new IsinIDProperty(OrderID.ISIN, lkl));
        addProperty(sheet, new SegmentDisplayNameProperty(OrderID.SEGMENT_DISPLAY_NAME, lkl));
        addProperty(sheet, new SideProperty(lkl));
        addProperty(sheet, new PriceProperty(this, OrderID.PRICE, lkl));
        addProperty(sheet, new OrderIDProperty(lkl));
        addProperty(sheet, new AvilableVolumeProperty(lkl));
        addProperty(sheet, new AveragePriceProperty(this, lkl));
        addProperty(sheet, new TradedVolumeProperty(lkl));
        addProperty(sheet, new OrderVolumeProperty(lkl));
        addProperty(sheet, new TimeStampProperty(lkl));
        addProperty(sheet, new StatusProperty(lkl));
        addProperty(sheet, new OwnerParticipantIDProperty(lkl));
        addProperty(sheet, new OwnerTraderGroupIDProperty(lkl));
        addProperty(sheet, new OwnerSubIDProperty(lkl));
        addProperty(sheet, new TimeInForceProperty(lkl));
        addProperty(sheet, new ExpireTimeProperty(lkl));
        addProperty(sheet, new UnmanagedOrderActionProperty(lkl));
        addProperty(sheet, new TradedCurrencyProperty(OrderID.TRADED_CURRENCY, lkl));
        addProperty(sheet, new PriceTypeProperty(OrderID.PRICE_TYPE, lkl));
        addProperty(sheet, new LotSizeProperty(OrderID.ROUND_LOT_SIZE, lkl));
        addProperty(sheet, new MinTradeVolumeProperty(OrderID.MIN_TRADE_VOLUME, lkl));
        addProperty(sheet, new PublicOrderIDProperty(lkl));
        addProperty(sheet, new TickRuleProperty(OrderID.TICK_RULE, lkl));
        addProperty(sheet, new OrigClientOrderIDProperty(lkl));
        addProperty(sheet, new AccountProperty(lkl));
        addProperty(sheet, new OrderRestrictionProperty(lkl));
        addProperty(sheet, new OrderAuctionTypeProperty(lkl));
        addProperty(sheet, new SweepOrderbookProperty(lkl));
        addProperty(sheet, new OrderTypeProperty(lkl));
        addProperty(sheet, new OrderCapacityProperty(lkl));
        addProperty(sheet, new OrderOriginationProperty(lkl));
        addProperty(sheet, new RefreshMethodProperty(lkl));
        addProperty(sheet, new DisplayVolumeProperty(lkl));
        addProperty(sheet, new RefreshWhenProperty(lkl));
        addProperty(sheet, new RefreshVolumeLowProperty(lkl));
        addProperty(sheet, new RefreshVolumeHighProperty(lkl));
        addProperty(sheet, new RefreshVolumeMinIncrement(lkl));
        addProperty(sheet, new OrderAttributeProperty(lkl));
        addProperty(sheet, new PartyIDProperty(lkl));
        
        addSystemSet(sheet);
        return sheet;
    }
    
    /**
     * Each group is marked expert and not preferred; its name is the SheetName constant's text and
     * the description is the given label.
     */
    private Sheet.Set createSet(SheetName sheet, String shortDescription) {
        Sheet.Set set = new Sheet.Set();
        set.setExpert(true);
        set.setName(sheet.toString());
        set.setPreferred(false);
        set.setShortDescription(shortDescription);
        set.setPreferred(false);
        return set;
    }
    
    /**
     * Gets a set of actions specific for OrderNodes
     *
     * @param contex
     * @return the actions
     */
    @Override
    public Action[] getActions(boolean contex) {
        // Only a SUSPENDED order gets the activate action; NEW and PARTIALLY_FILLED orders, and
        // all other statuses, get none. Every OrderNodeAction from the global lookup follows, and
        // delete always comes last.
        Action delAction = OrderActionManager.getDeleteAction();
        ArrayList<Action> al = new ArrayList<Action>();
        if (getStatus() != OrderStatus.NEW
                && getStatus() != OrderStatus.PARTIALLY_FILLED) {
            
            if (getStatus() == OrderStatus.SUSPENDED) {
                al.add(OrderActionManager.getActivateAction());
            }
        }
        
        for (OrderNodeAction nodeAction : Lookup.getDefault().lookupAll(OrderNodeAction.class)) {
            al.add(nodeAction);
        }
        
        al.add(delAction);
        return al.toArray(new Action[al.size()]);
    }
    
    @Override
    public String getShortDescription() {
        // Gives text of the form "side orderbook volume@price" from the sheet properties' string
        // values; the builder's extra 3 characters hold the two spaces and the '@'.
        String side = getProperty(OrderID.SIDE).stringValue();
        String orderbookName = getProperty(OrderID.ORDERBOOK_DISPLAY_NAME).stringValue();
        String volume = getProperty(OrderID.ORDER_VOLUME).stringValue();
        String price = getProperty(OrderID.PRICE).stringValue();
        StringBuilder sb = new StringBuilder(side.length() + orderbookName.length() + volume.length() + price.length() + 3);
        sb.append(side).append(" ").append(orderbookName).append(" ").append(volume).append("@").append(price);
        return sb.toString();
    }
    
    public RequestCallback getRequestCallback() {
        return rrSupport;
    }
    
    /**
     * Builds a new wrap from original.copy() with status SUSPENDED and the owner sub id set to the
     * current user; the wrap in this node's lookup is left as it is.
     */
    public PrivateOrderWrap createSuspendOrder() {
        PrivateOrderWrap original = getPrivateOrderWrap();
        PrivateOrder copy = original.copy();
        copy.setStatus(OrderStatus.SUSPENDED);
        String userID = TCUtilities.getUserID();
        copy.setOwnerSubId(userID);
        return new PrivateOrderWrap(copy);
    }
    
    /**
     * Same as createSuspendOrder but with status NEW, used to reactivate the order.
     */
    public PrivateOrderWrap createActivateOrder() {
        PrivateOrderWrap original = getPrivateOrderWrap();
        PrivateOrder copy = original.copy();
        copy.setStatus(OrderStatus.NEW);
        String userID = TCUtilities.getUserID();
        copy.setOwnerSubId(userID);
        return new PrivateOrderWrap(copy);
    }
    
    /**
     * Only the owner sub id is changed; the status is kept as the current order's.
     */
    public PrivateOrderWrap createDeleteOrder() {
        PrivateOrderWrap original = getPrivateOrderWrap();
        PrivateOrder copy = original.copy();
        String userID = TCUtilities.getUserID();
        copy.setOwnerSubId(userID);
        return new PrivateOrderWrap(copy);
    }
    
    @Override
    public String getOrderbookID() {
        return getPrivateOrderWrap().getOrderBookId();
    }
    
    @Override
    public Long getRoundLotSize() {
        // Null when there is no orderbook id or the instrument is not loaded yet;
        // getRoundLotSizeOrDefault turns that null into 1.
        String orderbookID = getOrderbookID();
        if (orderbookID != null) {
            InstrumentWrap instrument = TCUtilities.getInstrument(orderbookID);
            if (instrument != null) {
                return instrument.getTradingRulesWrapWithDefaults().getRoundLotSize();
            }
        }
        log.trace("LotSize not known, Instrument may not have been loaded");
        return null;
    }
    
    @Override
    public Long getRoundLotSizeOrDefault() {
        Long size = getRoundLotSize();
        if (size == null) {
            return OrderNode.DEFAULT_ROUND_LOT_SIZE;
        } else {
            return size;
        }
    }
    
    @Override
    public String getTradedCurrency() {
        // Null in the same cases as getRoundLotSize; getTradedCurrencyOrDefault supplies a
        // fallback.
        String orderbookID = getOrderbookID();
        if (orderbookID != null) {
            InstrumentWrap instrument = TCUtilities.getInstrument(orderbookID);
            if (instrument != null) {
                return instrument.getTradingRulesWrapWithDefaults().getTradedCurrency();
            }
        }
        return null;
    }
    
    @Override
    public String getOrderbookDisplayName() {
        // Comes from the sheet property, so createSheet must have registered
        // ORDERBOOK_DISPLAY_NAME.
        return (String) getProperty(OrderID.ORDERBOOK_DISPLAY_NAME).getValue();
    }
    
    @Override
    public PropID getPricePropID() {
        return OrderID.PRICE;
    }
    
    @Override
    public PropID getTickRulePropID() {
        return OrderID.TICK_RULE;
    }
    
    @Override
    public TCAbstractNode getNode() {
        // Lets code that only holds the PriceNode, VolumeNode or similar interfaces reach the node
        // itself.
        return this;
    }
}
