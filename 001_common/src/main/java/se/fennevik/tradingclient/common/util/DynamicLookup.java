package se.fennevik.tradingclient.common.util;

import java.util.ArrayList;

import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.PrivateChannelListener;
import se.fennevik.tradingclient.common.TCUtilities;

/**
 * Changes its content when receiving MarketModel objects through EventUnicaster
 *
 */
public class DynamicLookup extends AbstractLookup implements PrivateChannelListener {

    private final InstanceContent ic;

    /**
     * Returns an instance with an instance containing a PrivateOrderWrap
     */
    public static DynamicLookup createInstance(PrivateOrderWrap wrap) {
        // A null wrap would leave nothing to register the listener under.
        if (wrap == null) {
            throw new IllegalArgumentException("PrivateOrderWrap can't be null");
        }
        final InstanceContent icc = new InstanceContent();
        icc.add(wrap);
        return new DynamicLookup(icc);
    }

    private DynamicLookup(final InstanceContent content) {
        super(content);
        this.ic = content;
        // A PrivateOrderWrap is a MarketModelWrap, so the first lookup finds the wrap added in
        // createInstance.
        MarketModelWrap obj = lookup(MarketModelWrap.class);
        if (obj == null) {
            obj = lookup(PrivateOrderWrap.class);
        }
        TCUtilities.getEventUnicaster().addPrivateListener(obj, this);
    }

    private void updateObject(MarketModelWrap newObj) {
        final MarketModelWrap oldObj = lookup(MarketModelWrap.class);
        // We remember the old object and only update the internal lookup if old and new are not the same
        if (oldObj != newObj) {
            final ArrayList<MarketModelWrap> al = new ArrayList<MarketModelWrap>(1);
            if (newObj != null) {
                // newObj can be null when the object was not found again after the model was cleared
                al.add(newObj);
            }
            // An empty list empties the lookup. After that, lookup(MarketModelWrap) returns null
            // and later modelCleared calls leave it empty.
            this.ic.set(al, null);
        }
    }

    @Override
    public void modelCleared(PrivateChannel pc) {

        // We update the object from state in the current model.
        MarketModelWrap newObj = null;

        // The object is fetched again by id from the current model, chosen by its concrete type.
        // If oldObj is null or of another type, newObj stays null.
        MarketModelWrap oldObj = lookup(MarketModelWrap.class);

        if (oldObj instanceof PrivateOrderWrap) {
            newObj = TCUtilities.getPrivateOrderWrap(((PrivateOrderWrap)oldObj).getOrderId());
        } else if (oldObj instanceof PrivateTradeWrap) {
            newObj = TCUtilities.getPrivateTradeWrap(((PrivateTradeWrap)oldObj).getTradeId());
        } else if (oldObj instanceof PrivateQuoteWrap) {
            newObj = TCUtilities.getPrivateQuoteWrap(((PrivateQuoteWrap)oldObj).getQuoteKey());
        }
        updateObject(newObj);
    }

    @Override
    public void orderReceived(PrivateChannel pc, UpdateOp uo, PrivateOrderWrap pow, EventType et) {
        // Each event replaces the content with the delivered object. The event's id is not
        // compared with the held one.
        updateObject(pow);
    }

    @Override
    public void tradeReceived(PrivateChannel pc, UpdateOp uo, PrivateTradeWrap ptw, EventType et) {
        updateObject(ptw);
    }

    @Override
    public void tradeReportReceived(PrivateChannel pc, UpdateOp uo, PrivateTradeWrap ptw, EventType et) {
        updateObject(ptw);
    }

    @Override
    public void quoteReceived(PrivateChannel pc, UpdateOp uo, PrivateQuoteWrap pqw, EventType et) {
        updateObject(pqw);
    }
}
