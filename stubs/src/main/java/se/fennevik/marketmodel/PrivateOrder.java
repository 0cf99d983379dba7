// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Set;
import se.fennevik.fix.messages.enumeration.AuctionType;

/**
 * An own order. The client fills in what it sends (orderbook, side, type, price, volume, ...); the
 * exchange sets the id, status, volumes and times. Identified by its order id.
 */
public class PrivateOrder implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum OrderType {
        LIMIT, MARKET
    }

    public enum TimeInForce {
        SESSION, GOOD_TILL_CANCEL, GOOD_TILL_DATE, IMMEDIATE_OR_CANCEL, FILL_OR_KILL, GOOD_FOR_AUCTION
    }

    /** How an iceberg order's display volume is refilled. */
    public enum RefreshMethod {
        FIXED, INITIAL, RANDOM
    }

    /** When an iceberg order's display volume is refilled. */
    public enum RefreshWhen {
        EXHAUST, IMMEDIATE, IMMEDIATE_HIGHER
    }

    private String orderId;
    private String publicId;
    private String clientOrderId;
    private String origClientOrderId;
    private String orderBookId;
    private Side side;
    private OrderStatus status = OrderStatus.NEW;
    private OrderType orderType = OrderType.LIMIT;
    private TimeInForce timeInForce = TimeInForce.SESSION;
    private Integer price;
    private Integer averagePrice = 0;
    private Long orderVolume;
    private Long availVolume;
    /** 0 for an order not yet traded (the order form subtracts it from the volume) */
    private Long tradedVolume = 0L;
    private Long displayVolume = 0L;
    private RefreshMethod refreshMethod;
    private RefreshWhen refreshWhen;
    private Long expireTime = 0L;
    private Long timestamp = 0L;
    private String account;
    private String participantId;
    private String ownerTraderGroupId;
    private String ownerSubId;
    private AuctionType auctionType;
    private OrderOrigination orderOrigination;
    private UnmanagedOrderAction unmanagedOrderAction;
    private Boolean sweepOrderbook = Boolean.FALSE;
    private OrderCapacity orderCapacity = OrderCapacity.DEALING_ON_OWN_ACCOUNT;
    private long refreshVolumeLow = -1;
    private long refreshVolumeHigh = -1;
    private long refreshVolumeMinIncr = -1;
    private EnumSet<OrderRestriction> restrictions = EnumSet.noneOf(OrderRestriction.class);
    private EnumMap<OrderAttributeType, String> orderAttributes = new EnumMap<>(OrderAttributeType.class);
    private PartyIds<PartyId.ShortCode> partyIds = PartyIds.shortCodes().build();

    public PrivateOrder(String orderBookId, Side side) {
        this.orderBookId = orderBookId;
        this.side = side;
    }

    /** A new order (status NEW) for orderbook and side with the entered fields of template t (no id or fills). */
    public static PrivateOrder createOrder(String orderBookId, Side side, PrivateOrder t) {
        PrivateOrder o = t == null ? new PrivateOrder(orderBookId, side) : t.copy();
        o.orderBookId = orderBookId;
        o.side = side;
        o.orderId = null;
        o.publicId = null;
        o.status = OrderStatus.NEW;
        o.averagePrice = 0;
        o.availVolume = null;
        o.tradedVolume = 0L;
        o.timestamp = 0L;
        return o;
    }

    /** A deep copy. */
    public PrivateOrder copy() {
        return Copies.deep(this);
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public String getClientOrderId() {
        return clientOrderId;
    }

    public void setClientOrderId(String clientOrderId) {
        this.clientOrderId = clientOrderId;
    }

    public String getOrigClientOrderId() {
        return origClientOrderId;
    }

    public String getOrderBookId() {
        return orderBookId;
    }

    public void setOrderBookId(String orderBookId) {
        this.orderBookId = orderBookId;
    }

    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public TimeInForce getTimeInForce() {
        return timeInForce;
    }

    public void setTimeInForce(TimeInForce timeInForce) {
        this.timeInForce = timeInForce;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getAveragePrice() {
        return averagePrice;
    }

    public void setAveragePrice(Integer averagePrice) {
        this.averagePrice = averagePrice;
    }

    public Long getOrderVolume() {
        return orderVolume;
    }

    public void setOrderVolume(Long orderVolume) {
        this.orderVolume = orderVolume;
    }

    public Long getAvailVolume() {
        return availVolume;
    }

    public void setAvailVolume(Long availVolume) {
        this.availVolume = availVolume;
    }

    public Long getTradedVolume() {
        return tradedVolume;
    }

    public void setTradedVolume(Long tradedVolume) {
        this.tradedVolume = tradedVolume;
    }

    public Long getDisplayVolume() {
        return displayVolume;
    }

    public void setDisplayVolume(Long displayVolume) {
        this.displayVolume = displayVolume;
    }

    public RefreshMethod getRefreshMethod() {
        return refreshMethod;
    }

    public void setRefreshMethod(RefreshMethod refreshMethod) {
        this.refreshMethod = refreshMethod;
    }

    public RefreshWhen getRefreshWhen() {
        return refreshWhen;
    }

    public void setRefreshWhen(RefreshWhen refreshWhen) {
        this.refreshWhen = refreshWhen;
    }

    public Long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public String getOwnerTraderGroupId() {
        return ownerTraderGroupId;
    }

    public void setOwnerTraderGroupId(String ownerTraderGroupId) {
        this.ownerTraderGroupId = ownerTraderGroupId;
    }

    public String getOwnerSubId() {
        return ownerSubId;
    }

    public void setOwnerSubId(String ownerSubId) {
        this.ownerSubId = ownerSubId;
    }

    public AuctionType getAuctionType() {
        return auctionType;
    }

    public void setAuctionType(AuctionType auctionType) {
        this.auctionType = auctionType;
    }

    public OrderOrigination getOrderOrigination() {
        return orderOrigination;
    }

    public void setOrderOrigination(OrderOrigination orderOrigination) {
        this.orderOrigination = orderOrigination;
    }

    public UnmanagedOrderAction getUnmanagedOrderAction() {
        return unmanagedOrderAction;
    }

    public void setUnmanagedOrderAction(UnmanagedOrderAction unmanagedOrderAction) {
        this.unmanagedOrderAction = unmanagedOrderAction;
    }

    public Boolean isSweepOrderbook() {
        return sweepOrderbook;
    }

    public void setSweepOrderbook(Boolean sweepOrderbook) {
        this.sweepOrderbook = sweepOrderbook;
    }

    public OrderCapacity getOrderCapacity() {
        return orderCapacity;
    }

    public void setOrderCapacity(OrderCapacity orderCapacity) {
        this.orderCapacity = orderCapacity;
    }

    /** Volume refilled for FIXED/INITIAL, lowest random volume for RANDOM; 0 when unset. */
    public long getRefreshVolumeLow() {
        return refreshVolumeLow;
    }

    public void setRefreshVolumeLow(Long v) {
        refreshVolumeLow = v == null ? -1 : v;
    }

    public long getRefreshVolumeHigh() {
        return refreshVolumeHigh;
    }

    public long getRefreshVolumeMinIncr() {
        return refreshVolumeMinIncr;
    }

    public void setRefreshFixed(Long volume) {
        setRefresh(RefreshMethod.FIXED, volume, null, null);
    }

    public void setRefreshInitial(Long volume) {
        setRefresh(RefreshMethod.INITIAL, volume, null, null);
    }

    public void setRefreshRandom(Long low, Long high, Long minIncrement) {
        setRefresh(RefreshMethod.RANDOM, low, high, minIncrement);
    }

    /** No iceberg refresh. */
    public void setRefreshNone() {
        setRefresh(null, null, null, null);
    }

    private void setRefresh(RefreshMethod m, Long low, Long high, Long minIncr) {
        refreshMethod = m;
        refreshVolumeLow = low == null ? -1 : low;
        refreshVolumeHigh = high == null ? -1 : high;
        refreshVolumeMinIncr = minIncr == null ? -1 : minIncr;
    }

    public Set<OrderRestriction> getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(EnumSet<OrderRestriction> restrictions) {
        this.restrictions = restrictions == null ? EnumSet.noneOf(OrderRestriction.class) : EnumSet.copyOf(restrictions);
    }

    /** Attributes set on the order (value "Y"). */
    public EnumMap<OrderAttributeType, String> getOrderAttributes() {
        return orderAttributes;
    }

    public void setOrderAttributes(EnumMap<OrderAttributeType, String> orderAttributes) {
        this.orderAttributes = orderAttributes == null ? new EnumMap<>(OrderAttributeType.class) : new EnumMap<>(orderAttributes);
    }

    public PartyIds<PartyId.ShortCode> getPartyIds() {
        return partyIds;
    }

    @SuppressWarnings("unchecked")
    public void setPartyIds(PartyIds partyIds) {
        this.partyIds = partyIds == null ? PartyIds.shortCodes().build() : partyIds;
    }

    @Override
    public String toString() {
        return "PrivateOrder[" + orderId + " " + side + " " + orderVolume + "@" + price + " " + orderBookId + " " + status + "]";
    }
}
