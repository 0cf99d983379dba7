// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

import java.io.Serializable;

/** A market segment; segments form a tree (parent segment id null at the top). */
public class MarketSegment implements Serializable {

    private static final long serialVersionUID = 1L;
    private String marketId;
    private String segmentId;
    private String parentSegmentId;
    private String description;
    private TradingPhase tradingSessionStatus;
    private final TradingRules tradingRules = new TradingRules();

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public String getSegmentId() {
        return segmentId;
    }

    public void setSegmentId(String segmentId) {
        this.segmentId = segmentId;
    }

    public String getParentSegmentId() {
        return parentSegmentId;
    }

    public void setParentSegmentId(String parentSegmentId) {
        this.parentSegmentId = parentSegmentId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public TradingPhase getTradingSessionStatus() {
        return tradingSessionStatus;
    }

    public void setTradingSessionStatus(TradingPhase tradingSessionStatus) {
        this.tradingSessionStatus = tradingSessionStatus;
    }

    /** Default trading rules for the segment's instruments. */
    public TradingRules getTradingRules() {
        return tradingRules;
    }

    /** A deep copy. */
    public MarketSegment copy() {
        return Copies.deep(this);
    }
}
