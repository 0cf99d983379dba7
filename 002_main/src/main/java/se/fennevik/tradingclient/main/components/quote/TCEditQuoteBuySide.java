/*
 * Buy-side quote editor. It hands the buy label and the buy price and volume property ids to
 * TCEditQuoteSide and supplies the node's buy price edit node and total buy volume node.
 */
package se.fennevik.tradingclient.main.components.quote;

import org.openide.util.NbBundle;

import se.fennevik.tradingclient.common.nodes.PriceEditNode;
import se.fennevik.tradingclient.common.nodes.VolumeNode;
import se.fennevik.tradingclient.common.nodes.quote.QuoteID;

public class TCEditQuoteBuySide extends TCEditQuoteSide {

    public TCEditQuoteBuySide() {
        super(NbBundle.getMessage(TCEditQuoteBuySide.class, "TCEditQuoteBuySide.label.text"), QuoteID.BUY_PRICE, QuoteID.TOTAL_BUY_VOLUME,
                QuoteID.AVAILABLE_BUY_VOLUME, QuoteID.TRADED_BUY_VOLUME);
    }

    @Override
    protected PriceEditNode getPriceEditNode() {
        return getNode().getBuyPriceEditNode();
    }

    @Override
    protected VolumeNode getVolumeNode() {
        return getNode().getTotalBuyVolumeNode();
    }
}
