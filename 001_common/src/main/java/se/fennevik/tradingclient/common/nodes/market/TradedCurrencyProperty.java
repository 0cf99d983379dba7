/*
 * A read-only property that shows the traded currency from the instrument's trading rules,
 * defaults included.
 */
package se.fennevik.tradingclient.common.nodes.market;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

public class TradedCurrencyProperty extends LookupProperty<String> {

    
    public TradedCurrencyProperty(PropID id, Lookup lkl) {
        super(id, String.class, lkl);
    }

    @Override
    public String getValue(){
        InstrumentWrap iWrap = findInstrumentWrap();
        // With no instrument found, the value is null rather than an error.
        if (iWrap != null){
            return iWrap.getTradingRulesWrapWithDefaults().getTradedCurrency();
        }
        return null;
    }
}
