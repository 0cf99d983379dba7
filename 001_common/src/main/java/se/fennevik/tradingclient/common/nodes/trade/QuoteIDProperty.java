/*
 * Reads the quote id from the TradeSide in the given Lookup on each getValue call; the PropID
 * comes from the caller, so the same class can serve different columns.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade.TradeSide;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

public class QuoteIDProperty extends LookupProperty<String> {

	QuoteIDProperty(Lookup lkl, PropID name) {
		super(name, String.class, lkl);
	}

	@Override
	public String getValue() {
		TradeSide tradeSide = getLookup().lookup(TradeSide.class);
		String qid = tradeSide.getQuoteId();
		return qid;
	}
}
