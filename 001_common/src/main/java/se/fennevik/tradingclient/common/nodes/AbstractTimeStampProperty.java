/*
 * A timestamp property holding a Long. It is displayed through DateDisplayCache, flagged as a
 * date, and parsed from text with Util.parseDateString.
 */
package se.fennevik.tradingclient.common.nodes;

import java.text.ParseException;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.tradingclient.common.editors.DateDisplayCache;
import se.fennevik.tradingclient.common.util.Util;

public abstract class AbstractTimeStampProperty<W extends MarketModelWrap> extends LookupWrapProperty<Long, W> {

    public AbstractTimeStampProperty(PropID propId, Class<W> type, Lookup lookup) {
        super(propId, Long.class, type, lookup);
    }

    @Override
    public String stringValue() {
        // The stored value is divided by 1000 before formatting, so 5,000,000 is passed on as
        // 5,000.
        return DateDisplayCache.format(getValue().longValue() / 1000L);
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
    public Long parseString(String text) throws ParseException {
        return Util.parseDateString(text);
    }
}
