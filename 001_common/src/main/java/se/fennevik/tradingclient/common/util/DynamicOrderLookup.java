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
 * Lookup holding a snapshot (copy) of an order revision together with a PrivateOrderWrap around it.
 * The lookup subscribes to order change events and, when the order is modified, replaces
 * its internal snapshot of the order as well as the PrivateOrderWrap object, so the
 * lookup reflects the current state of the order.
 *
 */
public class DynamicOrderLookup extends AbstractLookup implements PrivateChannelListener {

    /**
     * Logger for events of kinds this lookup does not expect.
     */
    private final static Logger log = LoggerFactory.getLogger(DynamicOrderLookup.class.getName());
    private final InstanceContent ic;


    /**
     * This lookup holds two objects, a new PrivateOrder instance copied from the PrivateOrder in the
     * supplied PrivateOrderWrap and a PrivateOrderWrap containing this new PrivateOrder.
     */
    public static DynamicOrderLookup createInstance(PrivateOrderWrap wrap) {
        final InstanceContent icc = new InstanceContent();
        PrivateOrder backing = wrap.copy();
        // Both the copy and its wrap go into the content, so lookups for PrivateOrder and for
        // PrivateOrderWrap both answer from the same revision.
        icc.add(backing);
        icc.add(new PrivateOrderWrap(backing));
        return new DynamicOrderLookup(icc);
    }

    @Override
    public String toString() {
        return "DynamicOrderLookup object in lookup " + ic.toString();
    }

    private DynamicOrderLookup(InstanceContent content) {
        super(content);
        this.ic = content;
        // Registers under the new wrap around the copy, not under the wrap passed to
        // createInstance.
        TCUtilities.getEventUnicaster().addPrivateListener(getMarketObject(), this);
    }

    private PrivateOrderWrap getMarketObject() {
        return this.lookup(PrivateOrderWrap.class);
    }

    @Override
    public void orderReceived(PrivateChannel channel, UpdateOp operation, PrivateOrderWrap order, EventType eventType) {
        // Events with a null order, or arriving when the lookup holds no wrap, are ignored.
        if (getMarketObject() == null || order == null) {
            return;
        }
        // Only checked when assertions are enabled; without them an order with another id would
        // still replace the content.
        assert order.getOrderId().equals(getMarketObject().getOrderId()) :
                "Non matching orderID in DynamicOrderLookup event orderID " + order.getOrderId() +
                " marketObjectID " + getMarketObject().getOrderId();

        final PrivateOrder newRevision = order.copy();
        final PrivateOrderWrap wrap = new PrivateOrderWrap(newRevision);
        final ArrayList<Object> al = new ArrayList<Object>();
        al.add(newRevision);
        al.add(wrap);

        // Order and wrap are swapped in one call, so a listener never sees one revision's order
        // with another revision's wrap.
        this.ic.set(al, null);
    }

    @Override
    public void tradeReceived(PrivateChannel channel, UpdateOp operation, PrivateTradeWrap trade, EventType type) {
        log.warn("DynamicOrderLookup received trade event, may be bug in EventUnicaster");
    }

    @Override
    public void tradeReportReceived(PrivateChannel channel, UpdateOp operation, PrivateTradeWrap trade, EventType type) {
        log.warn("DynamicOrderLookup received trade event, may be bug in EventUnicaster");
    }

    @Override
    public void modelCleared(PrivateChannel channel) {
        // Do nothing.
    }

    @Override
    public void quoteReceived(PrivateChannel pc, UpdateOp uo, PrivateQuoteWrap pqw, EventType et) {
        log.warn("DynamicOrderLookup received quote event, may be bug in EventUnicaster");
    }
}
