/*
 * Exposes the trade time of the PrivateTradeWrap in the lookup as a Long flagged as a date. It
 * formats the value for display through DateDisplayCache and parses typed text through
 * Util.parseDateString.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import java.text.ParseException;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.tradingclient.common.editors.DateDisplayCache;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.util.Util;

public class TradeTimeProperty extends LookupProperty<Long> {

	TradeTimeProperty(Lookup lookup) {
		super(TradeID.TRADE_TIME, Long.class, lookup);
	}

	public Long getValue() {
		// Integer division by 1000 drops the remainder, e.g. a raw 1699999 becomes 1699, and the
		// result is autoboxed to Long.
		return getLookup().lookup(PrivateTradeWrap.class).getTradeTime() / 1000;
	}

	public boolean isDate() {
		return true;
	}
	
	@Override
	public String stringValue() {
		// Formats the divided value from getValue, not the raw trade time.
		return DateDisplayCache.format(getValue());
	}
	
	@Override
	public boolean isParseStringSupported() {
		return true;
	}
	
	@Override
	public Long parseString(String text) throws ParseException {
		return Util.parseDateString(text);
	}
}
