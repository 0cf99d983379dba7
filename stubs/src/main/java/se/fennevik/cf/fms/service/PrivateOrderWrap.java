// Stand-in for the maker's library (se.fennevik.cf.fms.service), written from the project's call sites.
package se.fennevik.cf.fms.service;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import se.fennevik.cf.scs.Channel;
import se.fennevik.fix.messages.enumeration.AuctionType;
import se.fennevik.marketmodel.OrderAttributeType;
import se.fennevik.marketmodel.OrderCapacity;
import se.fennevik.marketmodel.OrderOrigination;
import se.fennevik.marketmodel.OrderRestriction;
import se.fennevik.marketmodel.OrderStatus;
import se.fennevik.marketmodel.PartyId;
import se.fennevik.marketmodel.PartyIds;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.marketmodel.Side;
import se.fennevik.marketmodel.UnmanagedOrderAction;

/** Read view of an own order; reads through to the wrapped order. */
public class PrivateOrderWrap extends MarketModelWrap implements OrderBookIdProvider {

    private volatile PrivateOrder o;

    /** A client-built order (e.g. to send as NEW). */
    public PrivateOrderWrap(PrivateOrder order) {
        this(order, null);
    }

    /** An order received on the source channel. */
    public PrivateOrderWrap(PrivateOrder order, Channel source) {
        super(source);
        this.o = order;
    }

    /** Takes the newer version of the same order (the model keeps one view per order). */
    public PrivateOrderWrap update(PrivateOrder newer) {
        o = newer;
        return this;
    }

    /** An editable deep copy of the order. */
    public PrivateOrder copy() {
        return o.copy();
    }

    public String getOrderId() {
        return o.getOrderId();
    }

    public String getPublicId() {
        return o.getPublicId();
    }

    public String getClientOrderId() {
        return o.getClientOrderId();
    }

    public String getOrigClientOrderId() {
        return o.getOrigClientOrderId();
    }

    public String getOrderBookId() {
        return o.getOrderBookId();
    }

    public Side getSide() {
        return o.getSide();
    }

    public OrderStatus getStatus() {
        return o.getStatus();
    }

    public PrivateOrder.OrderType getOrderType() {
        return o.getOrderType();
    }

    public PrivateOrder.TimeInForce getTimeInForce() {
        return o.getTimeInForce();
    }

    public Integer getPrice() {
        return o.getPrice();
    }

    public Integer getAveragePrice() {
        return o.getAveragePrice();
    }

    public Long getOrderVolume() {
        return o.getOrderVolume();
    }

    public Long getAvailVolume() {
        return o.getAvailVolume();
    }

    public Long getTradedVolume() {
        return o.getTradedVolume();
    }

    public Long getDisplayVolume() {
        return o.getDisplayVolume();
    }

    public PrivateOrder.RefreshMethod getRefreshMethod() {
        return o.getRefreshMethod();
    }

    public PrivateOrder.RefreshWhen getRefreshWhen() {
        return o.getRefreshWhen();
    }

    public Long getRefreshVolumeHigh() {
        return o.getRefreshVolumeHigh();
    }

    public Long getRefreshVolumeLow() {
        return o.getRefreshVolumeLow();
    }

    public Long getRefreshVolumeMinIncr() {
        return o.getRefreshVolumeMinIncr();
    }

    public Long getExpireTime() {
        return o.getExpireTime();
    }

    public Long getTimestamp() {
        return o.getTimestamp();
    }

    public String getAccount() {
        return o.getAccount();
    }

    public String getParticipantId() {
        return o.getParticipantId();
    }

    public String getOwnerTraderGroupId() {
        return o.getOwnerTraderGroupId();
    }

    public String getOwnerSubId() {
        return o.getOwnerSubId();
    }

    public PartyIds<PartyId.ShortCode> getPartyIds() {
        return o.getPartyIds();
    }

    public Set<OrderRestriction> getRestrictions() {
        return o.getRestrictions();
    }

    public AuctionType getAuctionType() {
        return o.getAuctionType();
    }

    public OrderOrigination getOrderOrigination() {
        return o.getOrderOrigination();
    }

    public UnmanagedOrderAction getUnmanagedOrderAction() {
        return o.getUnmanagedOrderAction();
    }

    public Boolean isSweepOrderbook() {
        return o.isSweepOrderbook();
    }

    public OrderCapacity getOrderCapacity() {
        return o.getOrderCapacity();
    }

    public Map<OrderAttributeType, String> getOrderAttributes() {
        return Collections.unmodifiableMap(o.getOrderAttributes());
    }

    @Override
    public String toLogString() {
        return o.toString();
    }

    @Override
    public String toPresentationString() {
        return "Order " + o.getOrderId() + " " + o.getSide() + " " + o.getOrderVolume() + " " + o.getOrderBookId();
    }
}
