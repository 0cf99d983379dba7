/*
 * Read-only property returning the trade id string from the PrivateTradeWrap in the Lookup,
 * registered under TradeID.TRADE_ID.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

public class TradeIDProperty extends LookupProperty<String> {

	TradeIDProperty(Lookup lkl) {
		super(TradeID.TRADE_ID, String.class, lkl);
	}

	@Override
	public String getValue() {
		String id = getLookup().lookup(PrivateTradeWrap.class).getTradeId();
		return id;
	}
}
