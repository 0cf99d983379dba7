// Stand-in for the maker's library (se.fennevik.cf.fms.service), written from the project's call sites.
package se.fennevik.cf.fms.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import se.fennevik.marketmodel.SecurityIdSource;

/** A text search over instruments; cancelSearch() stops a search running on another thread. */
public class InstrumentSearchCriteria {

    private String searchText = "";
    private boolean byISIN;
    private boolean byInstrumentId;
    private boolean bySymbolStarts;
    private boolean bySymbolContains;
    private volatile boolean cancelled;

    public void setSearchText(String text) {
        this.searchText = text == null ? "" : text;
    }

    public void setSearchByISIN(boolean b) {
        byISIN = b;
    }

    public void setSearchByInstrumentId(boolean b) {
        byInstrumentId = b;
    }

    public void setSearchBySymbolStarts(boolean b) {
        bySymbolStarts = b;
    }

    public void setSearchBySymbolContains(boolean b) {
        bySymbolContains = b;
    }

    public void cancelSearch() {
        cancelled = true;
    }

    /**
     * Runs the search (case-insensitive): instruments whose ISIN, id or symbol starts with the
     * text, then others whose id or symbol contains it. Null when cancelled.
     */
    public InstrumentSearchResult search(Iterable<InstrumentWrap> instruments) {
        String text = searchText.toUpperCase(Locale.ROOT);
        List<InstrumentWrap> starts = new ArrayList<>();
        List<InstrumentWrap> contains = new ArrayList<>();
        for (InstrumentWrap w : instruments) {
            if (cancelled) {
                return null;
            }
            String id = up(w.getId());
            String symbol = up(w.getAltIds().get(SecurityIdSource.EXCHANGE_SYMBOL));
            if ((byISIN && up(w.getAltIds().get(SecurityIdSource.ISIN)).startsWith(text))
                    || (byInstrumentId && id.startsWith(text)) || (bySymbolStarts && symbol.startsWith(text))) {
                starts.add(w);
            } else if ((byInstrumentId && id.contains(text)) || (bySymbolContains && symbol.contains(text))) {
                contains.add(w);
            }
        }
        return cancelled ? null : new InstrumentSearchResult(starts, contains);
    }

    private static String up(String s) {
        return s == null ? "\u0000" : s.toUpperCase(Locale.ROOT);
    }
}
