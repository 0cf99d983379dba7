/*
 * Read-only property over the sub id of the TradeSide in the Lookup; the one-argument constructor
 * defaults the PropID to TradeSideID.SUB_ID_NEUTRAL, while the other lets callers pick a different
 * id.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade.TradeSide;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

public class SubIDProperty extends LookupProperty<String> {

	SubIDProperty(Lookup lkl, PropID name) {
		super(name, String.class, lkl);
	}

	SubIDProperty(Lookup l) {
		this(l, TradeSideID.SUB_ID_NEUTRAL);
	}

	@Override
	public String getValue() {
		String subId = getLookup().lookup(TradeSide.class).getSubId();
		return subId;
	}
}
