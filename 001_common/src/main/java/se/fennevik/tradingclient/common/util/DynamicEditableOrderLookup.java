package se.fennevik.tradingclient.common.util;

import java.util.ArrayList;

import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.PrivateChannelListener;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.TCUtilities;

/**
 * PrivateOrderWrap updated based on updateops from CF.
 * This NodeLookup will create a copy of the MarketObject and also keep it updated based on updateops from CF.
 */
public class DynamicEditableOrderLookup extends AbstractLookup implements PrivateChannelListener {

    private final static Logger log = LoggerFactory.getLogger(DynamicEditableOrderLookup.class.getName());

    private final InstanceContent ic;

    @Override
    public String toString() {
        return "DynamicEditableOrderLookup object in lookup " + ic.toString();
    }

    public static DynamicEditableOrderLookup createInstance(PrivateOrderWrap wrap) {
        final InstanceContent icc = new InstanceContent();
        // Works on wrap.copy() rather than the wrap's own order.
        final PrivateOrder backing = wrap.copy();

        final String userID = TCUtilities.getUserID();
        // Repeated for every incoming revision, so the order in this lookup always carries the
        // current user id as owner sub id.
        backing.setOwnerSubId(userID);      //set owner subid to our user id

        icc.add(backing);
        icc.add(new PrivateOrderWrap(backing));      
        return new DynamicEditableOrderLookup(icc);
    }

    private DynamicEditableOrderLookup(InstanceContent content) {
        super(content);
        ic = content;
        // Registration is keyed on the wrap already in the content, so createInstance must add it
        // before calling this constructor.
        TCUtilities.getEventUnicaster().addPrivateListener(getMarketObject(), this);
    }

    /**
     *
     * @return the PrivateOrderWrap that holds the copy of the PrivateOrder
     */
    private PrivateOrderWrap getMarketObject() {
        return lookup(PrivateOrderWrap.class);
    }

    /**
     * Updates lookup with a new copy of the received order.
     *
     * @param channel   the channel
     * @param operation the operation
     * @param order     the order
     * @param eventType type of event
     */
    @Override
    public void orderReceived(PrivateChannel channel, UpdateOp operation, PrivateOrderWrap order, EventType eventType) {

        if (getMarketObject() == null || order == null) {
            return;
        } else {
            // Checked only when assertions are enabled. Without them, an order with another id
            // would replace the content.
            assert (order.getOrderId().equals(getMarketObject().getOrderId())) : "Non matching orderID in DynamicEditableOrderLookup event orderID " + order.getOrderId() +
                    " marketObjectID " + getMarketObject().getOrderId();
        }

        //we got a new instance mutate lookup            
        PrivateOrder newRevision = order.copy();
        final String userID = TCUtilities.getUserID();
        newRevision.setOwnerSubId(userID);

        //Use the new object to create the object             
        PrivateOrderWrap wrap = new PrivateOrderWrap(newRevision);
        ArrayList<Object> al = new ArrayList<Object>();
        al.add(newRevision);
        al.add(wrap);
        // Replaces both objects in one step. A null convertor stores the instances as they are.
        ic.set(al, null);
    }

    /**
     * Registration is for this order only, so trade and quote events only produce a warning.
     */
    @Override
    public void tradeReceived(PrivateChannel pc, UpdateOp uo, PrivateTradeWrap pto, EventType et) {
        //since we only look for orders we will never see this event
        log.warn("DynamicEditableOrderLookup received trade event, indicates bug in EventUnicaster");
    }

    @Override
    public void tradeReportReceived(PrivateChannel channel, UpdateOp operation, PrivateTradeWrap trd, EventType evt) {
        log.warn("DynamicEditableOrderLookup received trade event, indicates bug in EventUnicaster");
    }

    @Override
    public void modelCleared(PrivateChannel channel) {
    }

    @Override
    public void quoteReceived(PrivateChannel pc, UpdateOp uo, PrivateQuoteWrap pqw, EventType et) {
        //since we only look for orders we will never see this event
        log.warn("DynamicEditableOrderLookup received quote event, indicates bug in EventUnicaster");
    }
}
