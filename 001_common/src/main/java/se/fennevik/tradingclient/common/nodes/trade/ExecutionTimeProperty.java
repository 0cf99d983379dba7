/*
 * Exposes the execution time of the PrivateTradeWrap in the lookup as a date property under
 * TradeID.EXECUTION_TIME, formatting it for display and parsing typed text through shared date
 * helpers.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import java.text.ParseException;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.tradingclient.common.editors.DateDisplayCache;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.util.Util;

public class ExecutionTimeProperty extends LookupProperty<Long> {

    ExecutionTimeProperty(Lookup lkl) {
	super(TradeID.EXECUTION_TIME, Long.class, lkl);
    }

    @Override
    public final Long getValue() {
	return getLookup().lookup(PrivateTradeWrap.class).getExecutionTime();
    }

    @Override
    public boolean isDate() {
	return true;
    }

    @Override
    public String stringValue() {
	// Divides by 1000 before formatting, so 1,500,000 becomes 1,500.
	return DateDisplayCache.format(getValue() / 1000);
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
