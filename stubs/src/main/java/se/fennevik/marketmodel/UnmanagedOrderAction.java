// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

/** What the exchange does with an order when its session is lost. */
public enum UnmanagedOrderAction {
    NONE, SUSPEND, CANCEL
}
