// Stand-in for the maker's library (se.fennevik.cf.fms.service), written from the project's call sites.
package se.fennevik.cf.fms.service;

import se.fennevik.cf.scs.Channel;
import se.fennevik.marketmodel.MarketSegment;
import se.fennevik.marketmodel.TradingPhase;

/** Read view of a market segment. */
public class SegmentWrap extends MarketModelWrap {

    private final MarketSegment s;

    /** A client-built segment (placeholder). */
    public SegmentWrap(MarketSegment segment) {
        this(segment, null);
    }

    /** A segment received on the source channel. */
    public SegmentWrap(MarketSegment segment, Channel source) {
        super(source);
        this.s = segment;
    }

    public String getMarketId() {
        return s.getMarketId();
    }

    public String getSegmentId() {
        return s.getSegmentId();
    }

    public String getParentSegmentId() {
        return s.getParentSegmentId();
    }

    public String getDescription() {
        return s.getDescription();
    }

    public TradingPhase getTradingSessionStatus() {
        return s.getTradingSessionStatus();
    }

    /** The segment's default rules for its instruments. */
    public TradingRulesWrap getTradingRulesWrapWithDefaults() {
        return new TradingRulesWrap(s.getTradingRules().copy());
    }

    @Override
    public String toLogString() {
        return "Segment[" + s.getMarketId() + "/" + s.getSegmentId() + " parent " + s.getParentSegmentId() + " "
                + s.getTradingSessionStatus() + "]";
    }

    @Override
    public String toPresentationString() {
        return s.getDescription() == null ? s.getSegmentId() : s.getDescription();
    }
}
