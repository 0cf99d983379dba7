/*
 * Send action for an editable quote that is enabled only when the quote in the lookup can be sent.
 * That needs a valid order book ID, a positive price on at least one side, and on each side a
 * volume that fits its price and is a multiple of the minimum trade volume.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.actions.SendActionDelegate;

/**
 * Editable quotes can be sent, yes.
 */
public class SendQuoteAction extends SendActionDelegate {

    public SendQuoteAction(Lookup context, String name) {
        super(context);

        putValue(NAME, name);
    }

    @Override
    public void updateEnabled() {
        EditableQuoteNode node = getLookup().lookup(EditableQuoteNode.class);
        boolean enable = (node != null) && TCUtilities.isValidInstrumentID(node.getOrderbookID())
                && hasValidPrices(node) && hasValidVolumes(node);
        setEnabled(enable);
    }

    /**
     * Both prices at zero disable sending, while one zero side is accepted.
     */
    private boolean hasValidPrices(EditableQuoteNode node) {
        // a price of 0 is allowed on one side, as long as the other side has a price
        return node.getBuyPrice() > 0 || node.getSellPrice() > 0;
    }

    private boolean hasValidVolumes(EditableQuoteNode node) {
        long minTradeVolume = node.getMinTradeVolume();
        return isValidVolume(node.getBuyPrice(), node.getTotalBuyVolume(), minTradeVolume)
                && isValidVolume(node.getSellPrice(), node.getTotalSellVolume(), minTradeVolume);
    }

    private boolean isValidVolume(int price, long volume, long minTradeVolume) {
        // A zero-price side may have zero volume, while a priced side needs a positive volume. For
        // example, with a minimum of 100, a sell price of 105 and volume 200 passes, but volume
        // 250 fails the divisibility test.
        return ((price == 0) ? volume >= 0 : volume > 0)
                && isVolumeDivisible(minTradeVolume, volume);
    }

    private boolean isVolumeDivisible(long minTradeVolume, long volume) {
        // A zero minimum skips the modulo test, which would otherwise throw ArithmeticException
        // for division by zero.
        if (minTradeVolume == 0) {
            return true;
        } else {
            return (volume % minTradeVolume) == 0;
        }
    }
}
