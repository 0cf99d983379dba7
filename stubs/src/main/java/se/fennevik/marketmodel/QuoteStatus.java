// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

public enum QuoteStatus {
    ACCEPTED, PARTIALLY_FILLED, REMOVED_FROM_MARKET, FILLED, REJECTED, CANCELED, EXPIRED;

    public boolean isActive() {
        return this == ACCEPTED || this == PARTIALLY_FILLED;
    }

    public boolean isDead() {
        return this == FILLED || this == REJECTED || this == CANCELED || this == EXPIRED;
    }
}
