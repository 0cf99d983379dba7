package se.fennevik.tradingclient.common.nodes.order;

import java.text.ParseException;

import org.openide.util.Lookup;

import se.fennevik.tradingclient.common.editors.DateDisplayCache;
import se.fennevik.tradingclient.common.util.Util;

public class TimeStampProperty extends OrderProperty<Long> {

    public TimeStampProperty(Lookup lkl) {
        super(OrderID.TIMESTAMP, Long.class, lkl);

    }

    @Override
    public Long getValue() {
        return getWrap().getTimestamp();
    }

    @Override
    public String stringValue() {
        // Formats one thousandth of the stored value; integer division drops the remainder, e.g.
        // 1234567 becomes 1234. A null timestamp throws NullPointerException when unboxed.
        return DateDisplayCache.format(getValue() / 1000);
    }

    @Override
    public boolean isDate() {
        return true;
    }

    @Override
    public boolean isParseStringSupported() {
        return true;
    }
    
    @Override
    public Long parseString(String str) throws ParseException {
        // Typed text is turned back into a Long by Util.parseDateString, which may throw
        // ParseException.
        return Util.parseDateString(str);
    }
}
