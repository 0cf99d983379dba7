/*
 * Exposes a trade's price condition as a sheet property under TradeID.TRADE_PRICE_CONDITION, read
 * on each call from the PrivateTradeWrap found in the given lookup.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

public class TradePriceConditionProperty extends LookupProperty<PrivateTrade.TradePriceCondition> {
	public TradePriceConditionProperty(Lookup lookup) {
		super(TradeID.TRADE_PRICE_CONDITION, PrivateTrade.TradePriceCondition.class, lookup);
	}

	@Override
	public PrivateTrade.TradePriceCondition getValue() {
		return getLookup().lookup(PrivateTradeWrap.class).getTradePriceCondition();
	}

}
