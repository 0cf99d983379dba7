/*
 * Base for read-only node properties that compute their value from objects found in a Lookup.
 * Subclasses implement getValue and may use these helpers. One helper resolves an instrument wrap
 * either straight from the lookup or through an orderbook ID passed to TCUtilities. Another
 * resolves a segment wrap either straight from the lookup or from that instrument's market and
 * segment IDs.
 */
package se.fennevik.tradingclient.common.nodes;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.OrderBookIdProvider;
import se.fennevik.cf.fms.service.SegmentWrap;
import se.fennevik.marketmodel.MktSegmKey;
import se.fennevik.tradingclient.common.TCUtilities;

public abstract class LookupProperty<T> extends TCAbstractProperty<T> {

    private final Lookup lookup;

    public LookupProperty(PropID id, Class<T> type, Lookup lookup) {
        super(id, type);
        this.lookup = lookup;
    }

    protected Lookup getLookup() {
        return lookup;
    }

    @Override
    public boolean canRead() {
        return true;
    }

    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public abstract T getValue();

    /**
     * If the lookup's MarketModelWrap is itself an instrument, it is returned as is. Otherwise an
     * ID is resolved and fetched through TCUtilities, giving null when no ID is found.
     */
    protected InstrumentWrap findInstrumentWrap() {
        MarketModelWrap wrap = getLookup().lookup(MarketModelWrap.class);
        if (wrap instanceof InstrumentWrap) {
            return (InstrumentWrap) wrap;
        }
        String instrID = findInstrumentID(wrap);
        if (instrID != null) {
            return TCUtilities.getInstrument(instrID);
        } else {
            return null;
        }
    }

    protected String findInstrumentID() {
        MarketModelWrap wrap = getLookup().lookup(MarketModelWrap.class);
        return findInstrumentID(wrap);
    }

    /**
     * The ID from an OrderBookIdProvider wrap comes first. If it is absent or null, an
     * OrderbookNode in the lookup supplies the ID, else null is returned. The orderbook ID is then
     * used as the instrument ID.
     */
    private String findInstrumentID(MarketModelWrap wrap) {
        String instrID = null;
        if (wrap instanceof OrderBookIdProvider) {
            instrID = ((OrderBookIdProvider) wrap).getOrderBookId();
        }
        if (instrID == null) {
            OrderbookNode node = getLookup().lookup(OrderbookNode.class);
            if (node != null) {
                instrID = node.getOrderbookID();
            }
        }
        return instrID;

    }

    protected SegmentWrap findSegmentWrap() {
        SegmentWrap segWrap = getLookup().lookup(SegmentWrap.class);
        if (segWrap != null) {
            return segWrap;
        }
        //else find it bottom up
        InstrumentWrap iWrap = findInstrumentWrap();
        if (iWrap != null) {
            String segmentID = iWrap.getMarketSegmentId();
            String marketID = iWrap.getMarketId();
            // The key pairs the instrument's market ID with its segment ID, in that order.
            MktSegmKey key = new MktSegmKey(marketID, segmentID);
            return TCUtilities.getSegmentWrap(key);
        }
        return null;
    }

}
