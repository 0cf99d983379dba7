/*
 * Read-only property that fetches the secondary trade type from the PrivateTradeWrap in the Lookup
 * each time it is asked; SecondaryTradeTypePropertyW extends it with a setter.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.marketmodel.PrivateTrade.SecondaryTradeType;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

public class SecondaryTradeTypeProperty extends LookupProperty<SecondaryTradeType> {
	public SecondaryTradeTypeProperty(Lookup lookup) {
		super(TradeID.SECONDARY_TRADE_TYPE, SecondaryTradeType.class, lookup);
	}

	@Override
	public SecondaryTradeType getValue() {
		return getLookup().lookup(PrivateTradeWrap.class).getSecondaryTradeType();
	}
}
