/*
 * Read-only property over the set of trade conditions held by the PrivateTradeWrap in the Lookup,
 * shown as text through the set's own toString.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import java.util.HashSet;
import java.util.Set;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.marketmodel.PrivateTrade.TradeCondition;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

public class TradeConditionsProperty extends LookupProperty<Set<TradeCondition>> {
	private static final Set<TradeCondition> set = new HashSet<>();
	/**
	 * The Class token passed to the superclass is HashSet's runtime class, cast to the generic set
	 * type that LookupProperty requires.
	 */
	private static final Class<Set<TradeCondition>> clazz = (Class<Set<TradeCondition>>) set.getClass();

	TradeConditionsProperty(Lookup lkl) {
		super(TradeID.TRADE_CONDITIONS, clazz, lkl);
	}

	@Override
	public Set<TradeCondition> getValue() {
		return getLookup().lookup(PrivateTradeWrap.class).getTradeConditions();
	}

	/** Converting the set of trade conditions to a String */
	@Override
	public String stringValue() {
		Set<TradeCondition> tradeConditions = getValue();
		return tradeConditions.toString();
	}
}
