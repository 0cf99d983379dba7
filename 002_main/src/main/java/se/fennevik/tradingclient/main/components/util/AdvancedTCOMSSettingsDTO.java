package se.fennevik.tradingclient.main.components.util;

import java.util.Set;

import se.fennevik.marketmodel.OrderRestriction;
import se.fennevik.marketmodel.PartyId;
import se.fennevik.marketmodel.PartyIds;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.marketmodel.UnmanagedOrderAction;

/**
 * Advanced settings applied to every entity of an import: party ids, order restrictions, time in
 * force with its expiry (epoch milliseconds, read only for GOOD_TILL_DATE) and the action on
 * connection loss. Filled by the settings panels, read by the import handlers.
 */
public class AdvancedTCOMSSettingsDTO {

    private PartyIds<PartyId.ShortCode> partyIds;
    private Set<OrderRestriction> restrictions;
    private PrivateOrder.TimeInForce timeInForce;
    private long expireTime;
    private UnmanagedOrderAction unmanagedOrderAction;

    public PartyIds<PartyId.ShortCode> getPartyIds() {
        return partyIds;
    }

    public void setPartyIds(PartyIds<PartyId.ShortCode> partyIds) {
        this.partyIds = partyIds;
    }

    public Set<OrderRestriction> getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(Set<OrderRestriction> restrictions) {
        this.restrictions = restrictions;
    }

    public PrivateOrder.TimeInForce getTimeInForce() {
        return timeInForce;
    }

    public void setTimeInForce(PrivateOrder.TimeInForce timeInForce) {
        this.timeInForce = timeInForce;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public UnmanagedOrderAction getUnmanagedOrderAction() {
        return unmanagedOrderAction;
    }

    public void setUnmanagedOrderAction(UnmanagedOrderAction unmanagedOrderAction) {
        this.unmanagedOrderAction = unmanagedOrderAction;
    }
}
