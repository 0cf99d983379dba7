/*
 * Runs an instrument search for the text typed into a search field and shows the matches in an
 * InstrumentList as a MarketNode grouped by market and segment. run() times searchInstrumentList
 * and then runs the ModifyInstrumentEventQueue on the same thread. Each pass of the search loop
 * waits briefly, reads the text, queries the DataModel, shows the autocomplete popup, groups the
 * results and builds the node. setInputSearch and setShouldStop are called from other threads;
 * they set shouldRestart and cancel any query in flight, so the loop throws the pass away and
 * starts over.
 */
package se.fennevik.tradingclient.main.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.InstrumentSearchCriteria;
import se.fennevik.cf.fms.service.InstrumentSearchResult;
import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.scs.DataModel;
import se.fennevik.marketmodel.MktSegmKey;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.market.MarketNode;
import se.fennevik.tradingclient.common.util.ModifyInstrumentEventQueue;
import se.fennevik.tradingclient.main.components.util.InstrumentSearchAutocompleter;

public class InstrumentListSearchHandler implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(InstrumentListSearchHandler.class.getName());

    /**
     * Stateless, so one shared instance serves every handler.
     */
    private static final SearchComparator SEARCH_COMPARATOR = new SearchComparator();

    private final InstrumentList instrumentList;
    private String inputSearch;
    /**
     * Volatile because other threads write these flags while the search thread polls them between
     * steps.
     */
    private volatile boolean shouldRestart = false;
    private volatile boolean shouldStop = false;
    private boolean isDone = false;
    /**
     * A negative value means no limit; otherwise it caps how many contains-matches are appended
     * after the starts-with matches.
     */
    private final int searchLimit;
    /**
     * Non-null only while the DataModel query runs, so restartSearch can cancel exactly that
     * query.
     */
    private volatile InstrumentSearchCriteria currentSearchCriteria = null;
    private final InstrumentSearchAutocompleter autocompleter;

    public InstrumentListSearchHandler(InstrumentList instrumentList, JTextField searchInstrumentInput,
            int searchLimit) {
        this.instrumentList = instrumentList;
        // Snapshot of the field text; setInputSearch compares against it, so passing unchanged
        // text does not restart the search.
        inputSearch = searchInstrumentInput.getText();
        autocompleter = new InstrumentSearchAutocompleter(searchInstrumentInput);
        this.searchLimit = searchLimit;
    }

    @Override
    public void run() {
        long startTime = System.nanoTime();
        searchInstrumentList();
        long endTime = System.nanoTime();
        long duration = (endTime - startTime) / 1000000;  //divide by 1000000 to get milliseconds.
        log.info("Duration of search is {} ms", duration);
        ModifyInstrumentEventQueue.getInstance().run();
    }

    public void searchInstrumentList() {

        // Outside data mode, return without touching any list state.
        if (!instrumentList.isInDataMode()) {
            return;
        }

        instrumentList.setToSearchOrRenderInProgress();

        MarketNode filteredMarketNode = null;
        // Each continue begins a new pass with freshly read text. If shouldStop is set, the loop
        // ends with isDone false and nothing is rendered.
        while (!shouldStop && !isDone) {
            instrumentList.setSearchFinished(false);
            // Cleared at the start of the pass so that only a change arriving during this pass
            // forces another one.
            shouldRestart = false;
            instrumentList.setToSearchMode();

            // Debounce of about 250 ms (5 × 50 ms), so a burst of keystrokes leads to one query
            // instead of one per key.
            if (!timeWaiter()) {
                continue;
            }

            String searchText = getInputSearch();

            log.info("Searching in instrument list with parameter {}", searchText);

            if (shouldRestart) {
                continue;
            }

            List<InstrumentWrap> foundInstruments = performIntrumentSearch(searchText);

            // A null list means the query was cancelled or the DataModel returned no result.
            if (shouldRestart || foundInstruments == null) {
                continue;
            }

            // Static flag set from the popup; while it is set the popup is not shown again, and
            // renderNodeInCombo clears it.
            if (!InstrumentSearchAutocompleter.selectedInstrumentFromPopup) {
                autocompleter.showAutocompletePopup(foundInstruments, searchText);
            }

            Map<MktSegmKey, List<InstrumentWrap>> map = fillMapForNodeCreation(foundInstruments);

            if (shouldRestart) {
                continue;
            }

            filteredMarketNode = new MarketNode(map);

            if (foundInstruments.isEmpty()) {
                instrumentList.setNoInstrumentsFoundState();
            } else {
                instrumentList.setChooseInstrumentState();
            }

            if (shouldRestart) {
                continue;
            }

            // Reached only when no restart was flagged during the whole pass.
            isDone = true;
        }

        instrumentList.setBackFromSearchMode();
        // Render only a completed pass; after a stop, filteredMarketNode may hold an earlier,
        // outdated result.
        if (isDone && filteredMarketNode != null) {
            renderNodeInCombo(filteredMarketNode);
        }
    }

    private void renderNodeInCombo(final MarketNode filteredMarketNode) {
        // The explorer manager and the list are Swing state, so they are updated on the event
        // dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                instrumentList.getManager().setRootContext(filteredMarketNode);
                instrumentList.setSelectedNode(filteredMarketNode);
                instrumentList.setToSearchFinished();
                // After an instrument was picked from the popup, select its id in the list and
                // close the popup.
                if (InstrumentSearchAutocompleter.selectedInstrumentFromPopup) {
                    InstrumentSearchAutocompleter.selectedInstrumentFromPopup = false;
                    String instrumentID = autocompleter.getSelectOrderbookId();
                    if (instrumentID != null) {
                        instrumentList.setInstrumentID(instrumentID);
                    }
                    autocompleter.hideAutocompletePopup();
                }
            }
        });
    }

    private List<InstrumentWrap> performIntrumentSearch(String searchText) {
        DataModel dataModel = TCUtilities.getService().getDataModel();
        List<InstrumentWrap> foundInstruments = null;
        InstrumentSearchCriteria searchCriteria = new InstrumentSearchCriteria();
        searchCriteria.setSearchText(searchText);
        searchCriteria.setSearchByISIN(true);
        searchCriteria.setSearchByInstrumentId(true);
        searchCriteria.setSearchBySymbolStarts(true);
        searchCriteria.setSearchBySymbolContains(true);
        // Published before the blocking query so that restartSearch on another thread can cancel
        // it.
        currentSearchCriteria = searchCriteria;
        InstrumentSearchResult result = dataModel.getInstrumentsBySearchCriteria(searchCriteria);
        currentSearchCriteria = null;
        if (shouldRestart || result == null) {
            return null;
        }
        int totalCount = result.getInstrumentsStartsWithText().size() + result.getInstrumentsContainsText().size();
        foundInstruments = new ArrayList<>(totalCount);
        foundInstruments.addAll(result.getInstrumentsStartsWithText());
        // Sorted separately, so every starts-with match comes before any contains-match.
        Collections.sort(foundInstruments, SEARCH_COMPARATOR);

        if (shouldRestart) {
            return null;
        }

        // Example: limit 10 with 4 starts-with and 20 contains matches appends the first 6
        // contains-matches. With 10 or more starts-with matches, none are appended.
        if (searchLimit < 0 || (foundInstruments.size() < searchLimit)) {
            int reducedLimit = searchLimit - foundInstruments.size();
            // A negative search limit means no limit
            if (searchLimit < 0 || reducedLimit > result.getInstrumentsContainsText().size()) {
                reducedLimit = result.getInstrumentsContainsText().size();
            }
            // subList is a view, so the sort reorders that range of the result's own list in
            // place.
            List<InstrumentWrap> reducedList = result.getInstrumentsContainsText().subList(0, reducedLimit);
            Collections.sort(reducedList, SEARCH_COMPARATOR);
            foundInstruments.addAll(reducedList);
        }
        return foundInstruments;
    }

    /**
     * Instruments with the same market and segment ids go into one list and keep their sorted
     * order.
     */
    private Map<MktSegmKey, List<InstrumentWrap>> fillMapForNodeCreation(List<InstrumentWrap> foundInstruments) {
        HashMap<MktSegmKey, List<InstrumentWrap>> map = new HashMap<>();
        for (InstrumentWrap instrumentWrap : foundInstruments) {
            String marketId = instrumentWrap.getMarketId();
            String segmentId = instrumentWrap.getMarketSegmentId();
            MktSegmKey mktSegmKey = new MktSegmKey(marketId, segmentId);
            if (map.get(mktSegmKey) == null) {
                map.put(mktSegmKey, new ArrayList<InstrumentWrap>());
            }
            map.get(mktSegmKey).add(instrumentWrap);
        }
        return map;
    }

    /**
     * Also sets restart, so a waiting or querying pass aborts promptly instead of running to
     * completion.
     */
    public void setShouldStop() {
        shouldStop = true;
        restartSearch();
    }

    /**
     * Synchronized with getInputSearch so that the search thread reads the latest text.
     */
    public synchronized void setInputSearch(String inputSearch) {
        if (!this.inputSearch.equals(inputSearch)) {
            this.inputSearch = inputSearch;
            restartSearch();
        }
    }

    private void restartSearch() {
        shouldRestart = true;
        // Read into a local because the search thread may null the field between the check and the
        // cancel.
        final InstrumentSearchCriteria searchCriteria = currentSearchCriteria;
        if (searchCriteria != null) {
            searchCriteria.cancelSearch();
        }
    }

    public void removeAllListeners() {
        autocompleter.removeAllListeners();
    }

    private synchronized String getInputSearch() {
        return inputSearch;
    }

    /**
     * Returns false as soon as a restart is flagged. An interrupt is logged and the remaining
     * sleeps continue.
     */
    private boolean timeWaiter() {
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(50);
                if (shouldRestart) {
                    return false;
                }
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return true;
    }

    private static class SearchComparator implements Comparator<InstrumentWrap> {

        @Override
        public int compare(InstrumentWrap w1, InstrumentWrap w2) {
            final String presentation1 = w1.toPresentationString();
            final String presentation2 = w2.toPresentationString();
            if (presentation1 != null && presentation2 != null) {
                return presentation1.compareTo(presentation2);
            } else if (presentation1 != null) {
                return 1;
            } else if (presentation2 != null) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
