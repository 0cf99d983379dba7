/*
 * Writes the trader group id onto the TradeSide in the lookup after stripping non-ASCII
 * characters, then notifies the owning node.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade.TradeSide;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.util.StringUtil;

public class TraderGroupIDPropertyW extends TraderGroupIDProperty {

	private final TCAbstractNode n;

	TraderGroupIDPropertyW(Lookup data, TradeSideID id, TCAbstractNode n) {
		super(data, id);
		this.n = n;
	}


	@Override
	public boolean canWrite() {
		return false;
	}

	@Override
	public void setValue(String id) {
		// A null id skips the cleaning step and is stored as null.
		if (id != null) {
			id = StringUtil.removeNonASCII(id);
		}
		String oldVal = getValue();
		String oldParticipantId = getLookup().lookup(TradeSide.class).getParticipantId();
		// setTradeSideIds sets both ids together, so the current participant id is passed back in
		// to keep it unchanged.
		getLookup().lookup(TradeSide.class).setTradeSideIds(id, oldParticipantId);
		// The new value in the event is the cleaned argument, not a value read back from the trade
		// side.
		n.fireProperty(this.id, oldVal, id);
	}
}
