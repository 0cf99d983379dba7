// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import java.util.Comparator;

import se.fennevik.marketmodel.MktSegmKey;

/** Orders segment keys by market id, then segment id (nulls first). */
public class MktSegmKeyComparator implements Comparator<MktSegmKey> {

    private static final Comparator<String> S = Comparator.nullsFirst(Comparator.<String>naturalOrder());

    @Override
    public int compare(MktSegmKey a, MktSegmKey b) {
        int c = S.compare(a.getMarketId(), b.getMarketId());
        return c != 0 ? c : S.compare(a.getSegmentId(), b.getSegmentId());
    }
}
