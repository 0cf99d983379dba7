/*
 * A read-only string property that yields a market segment id from whatever market model wrapper
 * sits in its lookup. It accepts both instrument and segment wrappers, so the same class can serve
 * instrument sheets and segment sheets.
 */
package se.fennevik.tradingclient.common.nodes.market;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.SegmentWrap;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

public class SegmentIDProperty extends LookupProperty<String> {

    public SegmentIDProperty(PropID id, Lookup l) {
        super(id, String.class, l);
        // The identifier is compared by reference, so only these two constants pass; any other
        // PropID fails at construction rather than later when the value is read.
        if (id != InstrID.MARKET_SEGMENT && id != SegmentID.ID) {
            throw new IllegalArgumentException(
                    "id must be InstrID.MARKET_SEGMENT or SegmentID.ID. ID was "
                            + id);
        }
    }

    public String getValue() {
        MarketModelWrap obj = getLookup().lookup(
                MarketModelWrap.class);
        // An instrument reports the segment it is listed in, while a segment reports its own id;
        // any other wrapper, or none at all, means the sheet was built with the wrong lookup.
        if (obj instanceof InstrumentWrap) {
            return ((InstrumentWrap) obj).getMarketSegmentId();
        } else if (obj instanceof SegmentWrap) {
            return ((SegmentWrap) obj).getSegmentId();
        } else {
            throw new IllegalStateException(
                    "No InstrumentWrap or SegmentWrap found in SegmentIDProperty lookup. "
                            + "Check that it is created correctly in createSheet method");
        }
    }

}
