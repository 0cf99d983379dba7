/*
 * Exposes the trade state of the PrivateTradeWrap found in the lookup as a property identified by
 * TradeID.TRADE_STATE, and reads it fresh on each getValue call.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

public class TradeStateProperty extends LookupProperty<PrivateTrade.TradeState> {

	TradeStateProperty(Lookup lookup) {
		super(TradeID.TRADE_STATE, PrivateTrade.TradeState.class, lookup);
	}

	public PrivateTrade.TradeState getValue() {
		return getLookup().lookup(PrivateTradeWrap.class).getTradeState();
	}

}
