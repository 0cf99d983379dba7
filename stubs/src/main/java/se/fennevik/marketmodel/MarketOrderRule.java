// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

/** What market orders an orderbook allows. */
public enum MarketOrderRule {
    AllowInBook, AllowInstant, OrderProtection
}
