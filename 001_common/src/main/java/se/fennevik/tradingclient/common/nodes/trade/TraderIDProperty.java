/*
 * Read-only trader-id property that returns the sub id of the TradeSide in its lookup.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade.TradeSide;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

public class TraderIDProperty extends LookupProperty<String> {

	TraderIDProperty(Lookup lkl, PropID id) {
		super(id, String.class, lkl);
	}
	
	@Override
	public String getValue() {
		return getLookup().lookup(TradeSide.class).getSubId();
	}
}
