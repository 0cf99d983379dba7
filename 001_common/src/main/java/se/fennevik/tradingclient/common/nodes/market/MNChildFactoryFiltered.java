/*
 * Builds the top segment children for a filtered market tree from a fixed map of segment keys to
 * the instruments that should appear under each. Keys come only from the map and are sorted by
 * segment id, and each node gets the instrument list stored for its key. Channel listening and
 * refresh handling are inherited, and a refresh re-reads the same map.
 */
package se.fennevik.tradingclient.common.nodes.market;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.openide.nodes.Node;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.SegmentWrap;
import se.fennevik.marketmodel.MktSegmKey;
import se.fennevik.tradingclient.common.TCUtilities;

public class MNChildFactoryFiltered extends MNChildFactory {

    Map<MktSegmKey, List<InstrumentWrap>> map;
    
    private static final SearchedSegmentWrapComparator segmentComparator = new SearchedSegmentWrapComparator();

    public MNChildFactoryFiltered(Map<MktSegmKey, List<InstrumentWrap>> map) {
        this.map = map;
    }

    
    @Override
    protected boolean createKeys(List<MktSegmKey> list) {
        list.addAll(map.keySet());
        Collections.sort(list, segmentComparator);
        return true;
    }

    @Override
    protected Node createNodeForKey(MktSegmKey key) {
        SegmentWrap sw = TCUtilities.getSegmentWrap(key);
        return SegmentNode.createInstance(sw, map.get(key) );
    }
    
    
    
    private static class SearchedSegmentWrapComparator implements Comparator<MktSegmKey> {

        @Override
        public int compare(MktSegmKey mktSegKey1, MktSegmKey mktSegKey2) {
            String segmentName1 = mktSegKey1.getSegmentId();
            String segmentName2 = mktSegKey2.getSegmentId();
            // Plain String order, so for example segment id A10 sorts before A2.
            return segmentName1.compareTo(segmentName2);
        }
    }
    
}
