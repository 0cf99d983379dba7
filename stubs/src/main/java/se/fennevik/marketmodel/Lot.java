// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

/** Lot classification of a trade side. */
public enum Lot {
    ROUND, ODD, MIXED, UNKNOWN
}
