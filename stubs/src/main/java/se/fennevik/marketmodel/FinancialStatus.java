// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

public enum FinancialStatus {
    BUYBACK, CIRCUIT_BREAKER_DYNAMIC, CIRCUIT_BREAKER_STATIC, DISTRIBUTION, KNOCK_OUT, KNOCK_OUT_BUYBACK,
    KNOCK_OUT_SOFT, ORDER_PROTECTION_AUCTION, UNDER_OBSERVATION
}
