// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.fms.service.SegmentWrap;

/** Kind of a MarketModelWrap. */
public enum WrapType {
    ORDER, TRADE, TRADE_REPORT, INSTRUMENT, SEGMENT, QUOTE;

    public static WrapType typeForClass(MarketModelWrap wrap) {
        if (wrap instanceof PrivateOrderWrap) {
            return ORDER;
        } else if (wrap instanceof PrivateQuoteWrap) {
            return QUOTE;
        } else if (wrap instanceof PrivateTradeWrap) {
            PrivateTradeWrap t = (PrivateTradeWrap) wrap;
            return t.isAcceptorRelated() || t.isInitiatorRelated() ? TRADE_REPORT : TRADE;
        } else if (wrap instanceof InstrumentWrap) {
            return INSTRUMENT;
        } else if (wrap instanceof SegmentWrap) {
            return SEGMENT;
        }
        throw new IllegalArgumentException("Unknown wrap " + wrap);
    }
}
