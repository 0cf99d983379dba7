/*
 * A sheet property for an editable quote node's orderbook ID that the property sheet may not edit,
 * yet whose setValue switches the orderbook and announces everything that follows from it. It
 * snapshots traded currency, lot size, both tick rules, display name, price type, short
 * description and segment, switches the orderbook on the node, reads them again, lifts any total
 * volume below the new lot size, then fires one change event per value through the node.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import se.fennevik.marketmodel.PriceType;
import se.fennevik.marketmodel.TickRule;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;

/**
 * Orderbook ID is only displayed here, never edited. Changes to Orderbook will change other things therefore we must explicit publish events
 * by reporting property changes
 */
public class QuoteOrderbookIDPropertyW extends TCAbstractProperty<String> {
  /**
   * The node is both the source of every value read here and the channel through which change
   * events reach listeners.
   */
  private final EditableQuoteNode node;

  public QuoteOrderbookIDPropertyW(EditableQuoteNode node) {
    super(QuoteID.ORDERBOOK_ID, String.class);
    this.node = node;
  }

  @Override
  public String getValue() {
    return node.getOrderbookID();
  }

  @Override
  public boolean canWrite() {
    // Only the sheet is kept from editing; code can still call setValue.
    return false;
  }

  protected void fireProperty(final PropID prop, final Object oldValue, final Object newValue) {
    node.fireProperty(prop, oldValue, newValue);
  }

  @Override
  public void setValue(final String newOrderbookID) {
    // These old values are derived from the orderbook, so they must be read before setOrderbookID
    // replaces it.
    String oldTC = node.getTradedCurrency();
    Long oldLotSize = node.getRoundLotSize();
    TickRule oldBuyTickRule = node.getCurrentBuyPriceTickRule();
    TickRule oldSellTickRule = node.getCurrentSellPriceTickRule();
    String oldDisplayName = node.getOrderbookDisplayName();
    PriceType oldPriceType = node.getPriceType();
    String oldNodeSD = node.getShortDescription();
    // The segment is tracked only when the node has that property; without it no segment event is
    // fired.
    boolean hasSegmentProperty = node.hasProperty(QuoteID.SEGMENT_DISPLAY_NAME);
    String oldSegment = null;
    if (hasSegmentProperty) {
      oldSegment = node.getPropertyValue(QuoteID.SEGMENT_DISPLAY_NAME, String.class);
    }
    String oldID = node.getOrderbookID();

    node.setOrderbookID(newOrderbookID);

    String newDisplayName = node.getOrderbookDisplayName();
    String newTC = node.getTradedCurrency();
    Long newLotSize = node.getRoundLotSize();
    TickRule newBuyTickRule = node.getCurrentBuyPriceTickRule();
    TickRule newSellTickRule = node.getCurrentSellPriceTickRule();
    PriceType newPriceType = node.getPriceType();
    String newNodeSD = node.getShortDescription();

    // For example, a new lot size of 100 with a total buy volume of 30 raises the volume to 100; a
    // null lot size leaves volumes alone.
    Long orderVol = node.getTotalBuyVolume();
    if (newLotSize != null && orderVol != null && orderVol < newLotSize) {
      node.setPropertyValue(QuoteID.TOTAL_BUY_VOLUME, newLotSize);
    }

    orderVol = node.getTotalSellVolume();
    if (newLotSize != null && orderVol != null && orderVol < newLotSize) {
      node.setPropertyValue(QuoteID.TOTAL_SELL_VOLUME, newLotSize);
    }

    // Events fire only after the switch and volume changes, so any listener reading the node sees
    // the new orderbook's values throughout.
    fireProperty(QuoteID.ORDERBOOK_ID, oldID, newOrderbookID);
    fireProperty(QuoteID.BUY_TICK_RULE, oldBuyTickRule, newBuyTickRule);
    fireProperty(QuoteID.SELL_TICK_RULE, oldSellTickRule, newSellTickRule);
    fireProperty(QuoteID.TRADED_CURRENCY, oldTC, newTC);
    fireProperty(QuoteID.ROUND_LOT_SIZE, oldLotSize, newLotSize);
    fireProperty(QuoteID.PRICE_TYPE, oldPriceType, newPriceType);
    fireProperty(QuoteID.ORDERBOOK_DISPLAY_NAME, oldDisplayName, newDisplayName);
    if (hasSegmentProperty) {
      String newSegment = node.getPropertyValue(QuoteID.SEGMENT_DISPLAY_NAME, String.class);
      fireProperty(QuoteID.SEGMENT_DISPLAY_NAME, oldSegment, newSegment);
    }
    node.fireSDChanged(oldNodeSD, newNodeSD);
  }
}
