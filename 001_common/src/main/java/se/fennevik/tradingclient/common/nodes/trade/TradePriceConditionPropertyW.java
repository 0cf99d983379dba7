/*
 * Writable variant of the price condition property: setValue writes through the PrivateTrade in
 * the lookup, then tells the owning node about the change.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class TradePriceConditionPropertyW extends TradePriceConditionProperty {
	
	private final TCAbstractNode node;

	public TradePriceConditionPropertyW(Lookup lookup, TCAbstractNode node) {
		super(lookup);
		this.node = node;
	}

	@Override
	public void setValue(PrivateTrade.TradePriceCondition t) {
		// Old and new values are both read with getValue, so the fired event carries what the
		// property reports before and after the write.
		PrivateTrade.TradePriceCondition oldValue = getValue();
		getLookup().lookup(PrivateTrade.class).setTradePriceCondition(t);
		PrivateTrade.TradePriceCondition newValue = getValue();

		this.node.fireProperty(this.id, oldValue, newValue);
	}
}
