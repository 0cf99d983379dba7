// Stand-in for the maker's library (se.fennevik.fix.messages.enumeration), written from the project's call sites.
package se.fennevik.fix.messages.enumeration;

/** FIX AuctionType of an order. */
public enum AuctionType {
    QodAuto, ILLEGAL_VALUE
}
