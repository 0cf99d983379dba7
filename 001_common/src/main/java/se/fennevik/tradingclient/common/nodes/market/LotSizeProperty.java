/*
 * Shows an instrument's round lot size as a node property, read from the trading rules with
 * defaults of the InstrumentWrap found through the lookup. stringValue formats what getValue
 * returns, and parseString turns edited text back into a Long.
 */
package se.fennevik.tradingclient.common.nodes.market;

import java.text.NumberFormat;
import java.text.ParseException;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.util.Util;

public class LotSizeProperty extends LookupProperty<Long> {

    public LotSizeProperty(PropID id, Lookup l) {
        super(id, Long.class, l);
    }

    @Override
    public String stringValue() {
        // Any exception from reading or formatting is logged at debug level and shown as the text
        // Error instead of reaching the caller.
        try {
            Long value = getValue();
            // With no instrument the value is null, which shows as an empty cell.
            if (value == null)
                return "";
            else
                return NumberFormat.getIntegerInstance().format(value);
        } catch (Exception e) {
            log.debug("Failed to format lot size, error was " + e.getMessage());
            return "Error";
        }
    }

    @Override
    public Long getValue() {
        InstrumentWrap iWrap = findInstrumentWrap();
        if (iWrap != null)
            return iWrap.getTradingRulesWrapWithDefaults().getRoundLotSize();
        else
            return null;
    }
    
    @Override
    public boolean isParseStringSupported(){
    	return true;
    }
    
    /**
     * Accepts a plain long or text grouped as stringValue formats it, such as "1,000"; other
     * text gives a ParseException.
     */
    @Override
    public Long parseString(String text) throws ParseException {
        Long result = null;
        try {
            // Plain digits such as 1000 parse here; grouped text such as 1,000 makes parseLong
            // throw and goes to the grouped parser.
            result = Long.parseLong(text);
        } catch (NumberFormatException pe) {
            result = Util.parseGroupedNumber(text).longValue();
        }
        return result;
    }
}
