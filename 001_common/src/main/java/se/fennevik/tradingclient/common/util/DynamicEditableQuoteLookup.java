package se.fennevik.tradingclient.common.util;

import java.util.ArrayList;

import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.EditableQuoteWrap;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.PrivateChannelListener;
import se.fennevik.marketmodel.PrivateQuote;
import se.fennevik.tradingclient.common.TCUtilities;

/**
 * Lookup holding a copy of one quote and an EditableQuoteWrap around that copy. Quote events for
 * that quote replace both objects, so holders of the lookup always see the latest revision.
 */
public class DynamicEditableQuoteLookup extends AbstractLookup implements PrivateChannelListener {

    private final static Logger log = LoggerFactory.getLogger(DynamicEditableQuoteLookup.class.getName());
    private final InstanceContent ic;

    /**
     * Returns an instance whose lookup contains a copy of the quote as a PrivateQuote and an
     * EditableQuoteWrap around that copy.
     */
    public static DynamicEditableQuoteLookup createInstance(PrivateQuoteWrap wrap) {
        final InstanceContent icc = new InstanceContent();
        // Send a new PrivateQuote down in the lookup
        PrivateQuote backing = wrap.copy();
        // Set the ownerSubId in the quote to the user id. This id is used internally when editing orders and quotes
        // in order to determin that the quote or order being edited will not be unknown to the front view grid
        final String userID = TCUtilities.getUserID();
        // The id is set on the copy, so the wrap passed in is not the object that gets the owner
        // sub id.
        backing.setOwnerSubId(userID);

        icc.add(backing);
        icc.add(new EditableQuoteWrap(wrap.getQuoteKey(), backing));
        return new DynamicEditableQuoteLookup(icc);
    }

    @Override
    public String toString() {
        return "DynamicEditableQuoteLookup object in lookup " + ic.toString();
    }

    private DynamicEditableQuoteLookup(final InstanceContent content) {
        super(content);
        this.ic = content;
        // Registers for the wrap already placed in the content by createInstance; the listener key
        // is the EditableQuoteWrap, since it is a PrivateQuoteWrap.
        TCUtilities.getEventUnicaster().addPrivateListener(getMarketObject(), this);
    }

    private PrivateQuoteWrap getMarketObject() {
        // Returns null only if the content holds no PrivateQuoteWrap.
        return this.lookup(PrivateQuoteWrap.class);
    }

    @Override
    public void orderReceived(PrivateChannel channel, UpdateOp operation, PrivateOrderWrap order, EventType eventType) {
        // Only quote events are expected for this listener; other kinds are logged and ignored.
        log.warn("DynamicEditableQuoteLookup received order event, indicates bug in EventUnicaster");
    }

    @Override
    public void tradeReceived(PrivateChannel channel, UpdateOp operation, PrivateTradeWrap trade, EventType type) {
        log.warn("DynamicEditableQuoteLookup received trade event, indicates bug in EventUnicaster");
    }

    @Override
    public void tradeReportReceived(PrivateChannel channel, UpdateOp operation, PrivateTradeWrap trade, EventType type) {
        log.warn("DynamicEditableQuoteLookup received trade event, indicates bug in EventUnicaster");
    }

    @Override
    public void modelCleared(PrivateChannel channel) {
        // Do nothing.
    }

    @Override
    public void quoteReceived(PrivateChannel channel, UpdateOp operation, PrivateQuoteWrap quote, EventType eventType) {
        // Events with a null quote, or arriving when the lookup holds no wrap, leave the content
        // unchanged.
        if (getMarketObject() == null || quote == null) {
            return;
        }
        // Only checked when assertions are enabled; otherwise a quote with another key would still
        // replace the content.
        assert quote.getQuoteKey().equals(getMarketObject().getQuoteKey()) :
                "Non matching quoteID in DynamicEditableQuoteLookup event quoteID " + quote.getQuoteKey() +
                        " marketObjectID " + getMarketObject().getQuoteKey();

        final PrivateQuote newRevision = quote.copy();
        // Set the ownerSubId in the quote to the user id. This id is used internally when editing orders and quotes
        // in order to determine that the quote or order being edited will not be unknown to the front view grid
        final String userID = TCUtilities.getUserID();
        newRevision.setOwnerSubId(userID);
        final PrivateQuoteWrap wrap = new EditableQuoteWrap(quote.getQuoteKey(), newRevision);
        final ArrayList<Object> al = new ArrayList<Object>();
        al.add(newRevision);
        al.add(wrap);

        // Replaces the old copy and wrap in one step, so the content never holds one revision's
        // quote with another revision's wrap.
        this.ic.set(al, null);
    }
}
