/*
 * Sell side of the quote editor. It passes its label and the sell price and sell volume property
 * IDs to TCEditQuoteSide, and supplies the node's sell price edit node and total sell volume node.
 */
package se.fennevik.tradingclient.main.components.quote;

import org.openide.util.NbBundle;

import se.fennevik.tradingclient.common.nodes.PriceEditNode;
import se.fennevik.tradingclient.common.nodes.VolumeNode;
import se.fennevik.tradingclient.common.nodes.quote.QuoteID;

public class TCEditQuoteSellSide extends TCEditQuoteSide {

  public TCEditQuoteSellSide() {
    // The IDs are passed in the order price, total volume, available volume, traded volume.
    super(NbBundle.getMessage(TCEditQuoteSellSide.class, "TCEditQuoteSellSide.label.text"), QuoteID.SELL_PRICE, QuoteID.TOTAL_SELL_VOLUME, QuoteID.AVAILABLE_SELL_VOLUME, QuoteID.TRADED_SELL_VOLUME);
  }

  @Override
  protected PriceEditNode getPriceEditNode() {
    return getNode().getSellPriceEditNode();
  }

  @Override
  protected VolumeNode getVolumeNode() {
    return getNode().getTotalSellVolumeNode();
  }

}
