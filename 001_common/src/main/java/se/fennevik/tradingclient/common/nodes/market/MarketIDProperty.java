/*
 * Shows the market id of the instrument or segment that the node's lookup holds, for nodes of
 * either kind.
 */
package se.fennevik.tradingclient.common.nodes.market;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.SegmentWrap;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

public class MarketIDProperty extends LookupProperty<String> {
 
    public MarketIDProperty(PropID id, Lookup l) {
        super(id, String.class, l);
        // The same class serves both node types, so only the two MARKET_ID property ids are
        // accepted; any other id fails at construction.
        if(id != InstrID.MARKET_ID && id != SegmentID.MARKET_ID){
            throw new IllegalArgumentException("id must be " +
                    "either InstrID.MARKET_ID or SegmentID.MarketID");
        }
    }

    @Override
    public String getValue() {
        MarketModelWrap obj = getLookup().lookup(
                MarketModelWrap.class);
        // A lookup with neither wrap, including one holding none at all, shows No Data.
        if (obj instanceof InstrumentWrap)
            return ((InstrumentWrap) obj).getMarketId();
        else if (obj instanceof SegmentWrap)
            return ((SegmentWrap) obj).getMarketId();
        else
            return "No Data";
    }
}
