// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

import java.io.Serializable;
import java.util.Objects;

/** Value key of a market segment: (market id, segment id). */
public final class MktSegmKey implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String marketId;
    private final String segmentId;

    public MktSegmKey(String marketId, String segmentId) {
        this.marketId = marketId;
        this.segmentId = segmentId;
    }

    public String getMarketId() {
        return marketId;
    }

    public String getSegmentId() {
        return segmentId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MktSegmKey && Objects.equals(marketId, ((MktSegmKey) o).marketId)
                && Objects.equals(segmentId, ((MktSegmKey) o).segmentId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(marketId, segmentId);
    }

    @Override
    public String toString() {
        return marketId + "/" + segmentId;
    }
}
