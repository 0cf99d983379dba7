/*
 * Shows an instrument's price type, from the trading rules with defaults of the InstrumentWrap in
 * the lookup, as a short symbol.
 */
package se.fennevik.tradingclient.common.nodes.market;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.marketmodel.PriceType;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

public class PriceTypeProperty extends LookupProperty<PriceType> {
 
    public PriceTypeProperty(PropID id, Lookup l) {
        super(id, PriceType.class, l);
    }
    
    @Override
    public String stringValue() {
        try {
            PriceType value = getValue();
            // No instrument gives null, shown as ??? rather than an empty cell.
            if (value == null)
                return "???";
            switch(value) {
                // Per-unit prices show the generic currency sign and percentage prices a percent
                // sign; any other type falls back to its enum text.
                case PER_UNIT:      return "\u00a4";
                case PERCENTAGE:    return "%";
                default:            return value.toString();
            }
        } catch (Exception e) {
            log.debug("Failed to format PriceType, error was " + 
            		e.getMessage(), e);
            return "Error";
        }
    }

    @Override
    public PriceType getValue() {
        InstrumentWrap iWrap = findInstrumentWrap();
        if (iWrap != null)
            return iWrap.getTradingRulesWrapWithDefaults().getPriceType();
        else
            return null;
    }
}
