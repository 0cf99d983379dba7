/*
 * A read-only property that gives the trading phase of whichever market model wrapper is in the
 * lookup. It reads the security state for an instrument and the trading session status for a
 * segment.
 */
package se.fennevik.tradingclient.common.nodes.market;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.SegmentWrap;
import se.fennevik.marketmodel.TradingPhase;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

public class TradingPhaseProperty extends LookupProperty<TradingPhase> {

    public TradingPhaseProperty(PropID id, Lookup l) {
        super(id, TradingPhase.class, l);
    }
    
    public TradingPhase getValue() {
        MarketModelWrap obj = getLookup().lookup(
                MarketModelWrap.class);
        // Unlike SegmentIDProperty, an unsupported or missing wrapper is not an error here; it
        // simply produces a null phase.
        if (obj instanceof InstrumentWrap) {
            return ((InstrumentWrap) obj).getSecurityState();
        } else if (obj instanceof SegmentWrap) {
            return ((SegmentWrap) obj).getTradingSessionStatus();
        }
        return null;
    }
    
}
