/*
 * Buy-side price edit node for an EditableQuoteNode: it reads the node's buy price, writes through
 * setBuyPrice into the EditableQuoteWrap, and names BUY_TICK_RULE as the property that holds its
 * tick rule.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import se.fennevik.tradingclient.common.nodes.PriceEditNode;
import se.fennevik.tradingclient.common.nodes.PropID;

class QuoteBuyPriceEditNode extends QuotePriceNode<EditableQuoteNode> implements PriceEditNode {
	QuoteBuyPriceEditNode( EditableQuoteNode node ) {
		super( node, QuoteID.BUY_PRICE );
	}
	
	@Override
	public Integer getPrice() {
		return getQuoteNode().getBuyPrice();
	}
	
	@Override
	public void setPrice( Integer price ) {
		getQuoteNode().setBuyPrice(price);
	}
	
	
	@Override
	public PropID getTickRulePropID() {
		return QuoteID.BUY_TICK_RULE; 
	}
}
