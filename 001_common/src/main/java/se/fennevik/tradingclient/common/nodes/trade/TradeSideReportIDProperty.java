/*
 * Exposes the trade report ID of the PrivateTrade.TradeSide in the lookup as a string property.
 * The one-argument constructor labels it with the neutral identifier, and the other lets a caller
 * choose a side-specific one.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

public class TradeSideReportIDProperty extends LookupProperty<String> {

	TradeSideReportIDProperty(Lookup lookup, TradeSideID name) {
		super(name, String.class, lookup);
	}
	
	TradeSideReportIDProperty(Lookup lookup) {
		this(lookup,TradeSideID.TRADE_REPORT_ID_NEUTRAL);
	}
	
	public String getValue() {
		return getLookup().lookup(PrivateTrade.TradeSide.class).getTradeReportId();
	}
	
}
