/*
 * Gives access to a node's price, orderbook, tick rule and price type, the property ids they are
 * published under, price rounding, and the next tick in the UP or DOWN direction.
 */
package se.fennevik.tradingclient.common.nodes;

import se.fennevik.marketmodel.PriceType;
import se.fennevik.marketmodel.TickRule;

/**
 * Interface for getting properties and price from (sub)nodes.
 */
public interface PriceNode {

    public Integer getNextPriceTick(int upOrDown);
    public static final int UP = 0, DOWN = 1;

    String getOrderbookID();

    Integer getPrice();

    TickRule getCurrentTickRule();

    PropID getPricePropID();

    PropID getTickRulePropID();

    PropID getPriceTypePropID();

    PriceType getPriceType();

    Integer roundPrice(Integer price);

    TCAbstractNode getNode();
}
