/*
 * Shows true when the trading rules with defaults of the instrument in the lookup list
 * OrderProtection among their market order rules, and false otherwise.
 */
package se.fennevik.tradingclient.common.nodes.market;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.marketmodel.MarketOrderRule;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

public class OrderProtectionProperty extends LookupProperty<Boolean> {

    public OrderProtectionProperty(Lookup l) {
        super(InstrID.ORDER_PROTECTION, Boolean.class, l);
    }

    @Override
    public Boolean getValue() {
        // The lookup must hold an InstrumentWrap, as the result is used without a null check.
        InstrumentWrap inst = getLookup().lookup(InstrumentWrap.class);
        return inst.getTradingRulesWrapWithDefaults().getMarketOrderRules()
                .contains(MarketOrderRule.OrderProtection);
    }
}
