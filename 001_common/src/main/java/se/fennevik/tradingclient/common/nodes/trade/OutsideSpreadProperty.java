package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

/**
 * Represents Outside Spread
 * 
 * Should be the opposite to the Wrap property InsideSpread.
 */
public class OutsideSpreadProperty extends LookupProperty<Boolean> {

	OutsideSpreadProperty(Lookup lkl) {
		super(TradeID.OUTSIDE_SPREAD, Boolean.class, lkl);
	}

	@Override
	public Boolean getValue() {
		// Derived, not stored: true exactly when the wrap says the trade is not inside the spread.
		return !getLookup().lookup(PrivateTradeWrap.class).isInsideSpread();
	}

}
