/*
 * Presents the PrivateTradeWrap reporting time as a date property: getValue rescales the stored
 * number, stringValue formats that result through DateDisplayCache, and parseString turns text
 * back into a Long with Util.parseDateString.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import java.text.ParseException;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.tradingclient.common.editors.DateDisplayCache;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.util.Util;

public class ReportingTimeProperty extends LookupProperty<Long> {

	ReportingTimeProperty(Lookup lkl) {
		super(TradeID.REPORTING_TIME, Long.class, lkl);
	}

	@Override
	public Long getValue() {
		// Integer division by 1000 truncates, so a stored 1999 becomes 1.
		Long result = getLookup().lookup(PrivateTradeWrap.class).getReportingTime() / 1000L;
		return result;
	}

	@Override
	public boolean isDate() {
		return true;
	}

	@Override
	public String stringValue() {
		return DateDisplayCache.format(getValue());
	}

	@Override
	public boolean isParseStringSupported() {
		return true;
	}

	@Override
	public Long parseString(String str) throws ParseException {
		return Util.parseDateString(str);
	}
}
