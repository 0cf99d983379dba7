// Stand-in for the maker's library (se.fennevik.fix.messages.enumeration), written from the project's call sites.
package se.fennevik.fix.messages.enumeration;

/** FIX QuoteCancelType (298). */
public enum QuoteCancelType {
    CancelForASecurity, CancelAllQuotes
}
