/*
 * Builds a segment's children for the filtered tree from a given instrument list rather than from
 * the market model, sorted by each wrap's presentation string. Event handling is inherited from
 * SNChildFactory, so any refresh re-runs this createKeys and rebuilds the same instruments.
 */
package se.fennevik.tradingclient.common.nodes.market;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.marketmodel.MktSegmKey;

public class SNChildFactoryFiltered extends SNChildFactory{
    
    private List<InstrumentWrap> instrumentsList;
    
    private static final SearchedInstrumentWrapComparator instrumentComparator = new SearchedInstrumentWrapComparator();
    
    SNChildFactoryFiltered(MktSegmKey key, List<InstrumentWrap> instrumentsList) {
        super(key);
        this.instrumentsList = instrumentsList;
    }

    
    @Override
    protected boolean createKeys(List<MarketModelWrap> list) {
        // The keys are only the given instruments, so no sub-segments appear under a filtered
        // segment.
        list.addAll(instrumentsList);
        Collections.sort(list, instrumentComparator);
        return true;
    }
    
    
    
    private static class SearchedInstrumentWrapComparator implements Comparator<MarketModelWrap> {

        @Override
        public int compare(MarketModelWrap instrumentWrap1, MarketModelWrap instrumentWrap2) {
            String intrumentName1 = instrumentWrap1.toPresentationString();
            String intrumentName2 = instrumentWrap2.toPresentationString();
            return intrumentName1.compareTo(intrumentName2);
        }
    }
    
}
