/*
 * Shows an instrument's minimum trade volume as a node property, taken from the trading rules with
 * defaults of the InstrumentWrap in the lookup. stringValue formats getValue's Integer with
 * grouping, and parseString reads edited text back.
 */
package se.fennevik.tradingclient.common.nodes.market;

import java.text.NumberFormat;
import java.text.ParseException;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.util.Util;

public class MinTradeVolumeProperty extends LookupProperty<Integer> {
 
    public MinTradeVolumeProperty(PropID id, Lookup l) {
        super(id, Integer.class, l);
    }
    
    @Override
    public String stringValue() {
        // Any exception while reading or formatting is logged at debug level and shown as Error.
        try {
            Integer value = getValue();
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
    public Integer getValue() {
        // Without an instrument this returns 0, not null, so the cell shows 0 instead of being
        // empty.
        InstrumentWrap iWrap = findInstrumentWrap();
        if (iWrap != null)
            return iWrap.getTradingRulesWrapWithDefaults()
            		.getMinTradeVolume();
        else
            return 0;
    }
    
    @Override
    public boolean isParseStringSupported(){
    	return true;
    }
    
    /**
     * Accepts a plain int or text grouped as stringValue formats it, such as "2,500"; other text
     * gives a ParseException.
     */
    @Override
    public Integer parseString(String text) throws ParseException {
        Integer result = null;
        try {
            // Plain digits such as 2500 parse directly; grouped text such as 2,500 makes parseInt
            // throw and goes to the grouped parser.
            result = Integer.parseInt(text);
        } catch (NumberFormatException pe) {
            result = Util.parseGroupedNumber(text).intValue();
        }
        return result;
    }
}
