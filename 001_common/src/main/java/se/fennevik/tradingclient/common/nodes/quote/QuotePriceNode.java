package se.fennevik.tradingclient.common.nodes.quote;

import se.fennevik.marketmodel.PriceType;
import se.fennevik.marketmodel.TickRule;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.PriceNode;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

/**
 * Price node for buy and sell sides, the underlying data source is not defined here and must be provided by the subtype.
 */
abstract class QuotePriceNode<T extends QuoteNode> implements PriceNode {
  private final T node;
  private final PropID pricePropId;

  QuotePriceNode(final T node, final PropID pricePropId) {
    this.node = node;
    this.pricePropId = pricePropId;
  }

  protected T getQuoteNode() {
    return node;
  }

  @Override
  public PropID getPricePropID() {
    return pricePropId;
  }

  /**
   * fetch the next price tick above (upOrDown == 0) or below the current price
   *
   * @return the neighbouring tick, or DEFAULT_PRICE_TICK if none is known
   */
  @Override
  public Integer getNextPriceTick(int upOrDown) {
    Integer price = getPrice();
    String orderbookID = getOrderbookID();
    Integer tick;
    // Any nonzero upOrDown steps down to the previous tick.
    if (upOrDown == 0) {
      tick = TCUtilities.getNextTick(orderbookID, price);
    } else {
      tick = TCUtilities.getPrevTick(orderbookID, price);
    }
    return (tick != null) ? tick : QuoteNode.DEFAULT_PRICE_TICK;
  }

  @Override
  public String getOrderbookID() {
    return node.getOrderbookID();
  }

  @Override
  public TickRule getCurrentTickRule() {
    TickRule rule = null;
    Integer price = getPrice();
    // With no price there is no matching rule, and null is returned.
    if (price != null) {
      rule = TCUtilities.getMatchingRule(getOrderbookID(), price);
    }
    return rule;
  }

  @Override
  public PropID getPriceTypePropID() {
    // Both buy and sell sides share the node's single price type property.
    return QuoteID.PRICE_TYPE;
  }

  @Override
  public PriceType getPriceType() {
    return node.getPriceType();
  }

  @Override
  public Integer roundPrice(Integer price) {
    // The price must be non-null to unbox. Zero is returned as is, without rounding to the
    // orderbook's ticks.
    int value = price;
    if (value != 0) {
      value = TCUtilities.roundPrice(getOrderbookID(), value);
    }
    return value;
  }

  /*
   * (non-Javadoc)
   * @see se.fennevik.tradingclient.common.nodes.PriceNode#getNode()
   */
  @Override
  public TCAbstractNode getNode() {
    return getQuoteNode();
  }
}
