// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

public enum TradingPhase {
    PRE_OPEN, OPENING_AUCTION, OPEN, CLOSING_AUCTION, POST_OPEN, CLOSED, HALTED,
    /** An instrument in this phase follows the phase of its market segment. */
    FOLLOW_MARKET_SEGMENT
}
