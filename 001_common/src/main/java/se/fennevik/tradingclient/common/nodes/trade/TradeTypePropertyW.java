/*
 * Adds writing to the trade-type property: the type is stored on the PrivateTrade in the lookup
 * and the owning node is notified.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.PrivateTrade.TradeType;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class TradeTypePropertyW extends TradeTypeProperty {

	private final TCAbstractNode n;

	TradeTypePropertyW(Lookup lkl, TradeNode n) {
		super(lkl);
		this.n = n;
	}

	@Override
	public boolean canWrite() {
		return false;
	}

	@Override
	public void setValue(TradeType tt) {
		// The old value is taken before the write and the new one re-read after it, so listeners
		// see the stored before and after values.
		TradeType oldValue = getValue();
		getLookup().lookup(PrivateTrade.class).setTradeType(tt);
		TradeType newValue = getValue();
		n.fireProperty(id, oldValue, newValue);
	}
}
