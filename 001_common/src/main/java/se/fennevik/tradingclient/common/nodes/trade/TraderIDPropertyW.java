/*
 * Writes the trader id as the TradeSide's sub id after stripping non-ASCII characters, and reports
 * the change to the owning node.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade.TradeSide;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.util.StringUtil;

public class TraderIDPropertyW extends TraderIDProperty {

	private final TCAbstractNode n;

	TraderIDPropertyW(Lookup data, PropID id, TCAbstractNode n) {
		super(data, id);
		this.n = n;
	}

	@Override
	public boolean canWrite() {
		return false;
	}

	@Override
	public void setValue(String id) {
		id = StringUtil.removeNonASCII(id);
		String oldVal = getValue();
		getLookup().lookup(TradeSide.class).setSubId(id);
		// Re-read after the write so the event carries the value the trade side actually stored.
		String newVal = getValue();
		n.fireProperty(this.id, oldVal, newVal);
	}
}
