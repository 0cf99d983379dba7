/*
 * Read-only trade-type property that reads the type from the PrivateTradeWrap in its lookup and
 * shows it as a short label.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.marketmodel.PrivateTrade.TradeType;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

public class TradeTypeProperty extends LookupProperty<TradeType> {

	TradeTypeProperty(Lookup lkl) {
		super(TradeID.TRADE_TYPE, TradeType.class, lkl);
	}

	@Override
	public TradeType getValue() {
		return getLookup().lookup(PrivateTradeWrap.class).getTradeType();
	}

	@Override
    public String stringValue() {
        TradeType tt = getValue();
        // Types other than the two named here, and a null type, all show as "???".
        if (tt == TradeType.REGULAR_TRADE) {
            return "Regular";
        } else if (tt == TradeType.EXCHANGE_GRANTED_TRADE) {
            return "EGT";
        } else {
            return "???";
        }
	}
}
