/*
 * Orderbook details a node can expose; LookupProperty finds one in a lookup to get the orderbook
 * ID.
 */
package se.fennevik.tradingclient.common.nodes;

public interface OrderbookNode {

    public String getOrderbookID();

    public String getTradedCurrency();

    public String getOrderbookDisplayName();

    public Long getRoundLotSize();

    public Long getRoundLotSizeOrDefault();
}
