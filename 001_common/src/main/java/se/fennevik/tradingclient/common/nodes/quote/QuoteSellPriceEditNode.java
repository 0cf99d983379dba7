/*
 * Adapts the sell side of an editable quote to the PriceEditNode interface. Generic price editing
 * code reads and writes the quote's sell price through it.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import se.fennevik.tradingclient.common.nodes.PriceEditNode;
import se.fennevik.tradingclient.common.nodes.PropID;

public class QuoteSellPriceEditNode extends QuotePriceNode<EditableQuoteNode> implements PriceEditNode {

    /*
     * Package private constructor
     */
    QuoteSellPriceEditNode(EditableQuoteNode node) {
        super(node, QuoteID.SELL_PRICE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getPrice() {
        return getQuoteNode().getSellPrice();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPrice(Integer price) {
        getQuoteNode().setSellPrice(price);
    }

    @Override
    public PropID getTickRulePropID() {
        // Points price editing at the sell side's tick rule property rather than the buy side's.
        return QuoteID.SELL_TICK_RULE;
    }
}
