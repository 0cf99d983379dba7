/*
 * Adds a setter to the secondary trade type property that writes to the PrivateTrade in the Lookup
 * and then notifies the owning node.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.PrivateTrade.SecondaryTradeType;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class SecondaryTradeTypePropertyW extends SecondaryTradeTypeProperty {
	private final TCAbstractNode node;

	public SecondaryTradeTypePropertyW(Lookup lookup, TCAbstractNode node) {
		super(lookup);
		this.node = node;
	}

	@Override
	public void setValue(SecondaryTradeType t) {
		// Old and new values are both read through the inherited PrivateTradeWrap getter, so the
		// fired event reports what readers of this property will see.
		SecondaryTradeType oldValue = getValue();
		getLookup().lookup(PrivateTrade.class).setSecondaryTradeType(t);
		SecondaryTradeType newValue = getValue();

		node.fireProperty(this.id, oldValue, newValue);
	}
}
