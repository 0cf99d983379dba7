// Stand-in for the maker's library (se.fennevik.cf.fms.service), written from the project's call sites.
package se.fennevik.cf.fms.service;

/** Something that belongs to an orderbook. */
public interface OrderBookIdProvider {

    String getOrderBookId();
}
