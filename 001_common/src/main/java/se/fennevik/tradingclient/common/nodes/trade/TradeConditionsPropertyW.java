/*
 * Writable trade conditions property: setValue copies the input into an EnumSet, stores it on the
 * PrivateTrade in the Lookup, and fires a change with the values read before and after.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import java.util.EnumSet;
import java.util.Set;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.PrivateTrade.TradeCondition;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class TradeConditionsPropertyW extends TradeConditionsProperty {
	private final TCAbstractNode node;

	public TradeConditionsPropertyW(Lookup lkl, TCAbstractNode node) {
		super(lkl);
		this.node = node;
	}

	@Override
	public void setValue(Set<TradeCondition> input) {
		Set<TradeCondition> oldValue = getValue();
		EnumSet<TradeCondition> newValue = null;

		// EnumSet.copyOf cannot copy an empty collection that is not an EnumSet
		if (input != null && !input.isEmpty()) {
			newValue = EnumSet.copyOf(input);
		} else {
			// Both null and empty input land here, so a cleared selection is stored as an empty
			// EnumSet rather than as null.
			newValue = EnumSet.noneOf(TradeCondition.class);
		}

		getLookup().lookup(PrivateTrade.class).setTradeConditions(newValue);

		Set<TradeCondition> extractedNewValue = getValue();
		node.fireProperty(this.id, oldValue, extractedNewValue);
	}
}
