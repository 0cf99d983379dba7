// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

public enum OrderStatus {
    NEW, PARTIALLY_FILLED, SUSPENDED, FILLED, REJECTED, CANCELED, EXPIRED;

    /** Live in the book. */
    public boolean isActive() {
        return this == NEW || this == PARTIALLY_FILLED;
    }

    /** Finished: can no longer change. */
    public boolean isDead() {
        return this == FILLED || this == REJECTED || this == CANCELED || this == EXPIRED;
    }

    public boolean isSuspended() {
        return this == SUSPENDED;
    }
}
