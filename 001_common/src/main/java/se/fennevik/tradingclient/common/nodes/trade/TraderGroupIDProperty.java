/*
 * Read-only property holding the trader group id of the TradeSide in its lookup. The PropID given
 * to the constructor tells which side's property this is.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade.TradeSide;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

public class TraderGroupIDProperty extends LookupProperty<String> {

	TraderGroupIDProperty(Lookup l, PropID id) {
		super(id, String.class, l);
	}
	
	@Override
	public String getValue() {
		return getLookup().lookup(TradeSide.class).getTraderGroupId();
	}

	@Override
	public String stringValue() {
		String str = getValue();
		// A missing group id is shown as an empty string rather than null.
		if (str == null) {
			return "";
		} else {
			return str;
		}
	}
}
