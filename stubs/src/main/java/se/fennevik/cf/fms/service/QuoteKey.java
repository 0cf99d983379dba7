// Stand-in for the maker's library (se.fennevik.cf.fms.service), written from the project's call sites.
package se.fennevik.cf.fms.service;

import java.io.Serializable;
import java.util.UUID;

/** Identifies a quote (value based; toString is the key text). */
public final class QuoteKey implements Serializable {

    private static final long serialVersionUID = 1L;
    /** Placeholder key of empty forms and renderers. */
    public static final QuoteKey DUMMY_QUOTE_KYE = new QuoteKey("DUMMY");
    private final String key;

    public QuoteKey(String key) {
        this.key = key;
    }

    /** A key no other quote has (unique across clients). */
    public static QuoteKey generateNewQuoteKey() {
        return new QuoteKey(UUID.randomUUID().toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QuoteKey && key.equals(((QuoteKey) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
