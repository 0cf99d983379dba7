// Stand-in for the maker's library (se.fennevik.cf.fms.service), written from the project's call sites.
package se.fennevik.cf.fms.service;

import java.util.List;

/** Result of an instrument search (mutable lists). */
public class InstrumentSearchResult {

    private final List<InstrumentWrap> startsWith;
    private final List<InstrumentWrap> contains;

    public InstrumentSearchResult(List<InstrumentWrap> startsWith, List<InstrumentWrap> contains) {
        this.startsWith = startsWith;
        this.contains = contains;
    }

    public List<InstrumentWrap> getInstrumentsStartsWithText() {
        return startsWith;
    }

    public List<InstrumentWrap> getInstrumentsContainsText() {
        return contains;
    }
}
