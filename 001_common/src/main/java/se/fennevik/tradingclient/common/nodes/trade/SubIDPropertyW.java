/*
 * Writable sub id property: setValue strips non-ASCII characters, stores the result on the
 * TradeSide in the Lookup, and fires a change on the owning node with the values read before and
 * after.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade.TradeSide;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.util.StringUtil;

public class SubIDPropertyW extends SubIDProperty {
	private final TCAbstractNode node;

	SubIDPropertyW(Lookup l, TCAbstractNode node) {
		super(l);
		this.node = node;
	}

	@Override
	public boolean canWrite() {
		return true;
	}

	@Override
	public void setValue(String subID) {
		subID = StringUtil.removeNonASCII(subID);

		String oldVal = getValue();
		getLookup().lookup(TradeSide.class).setSubId(subID);
		String newVal = getValue();

		node.fireProperty(this.id, oldVal, newVal);
	}
}
