/*
 * Exposes a quote's buy price to the shared tick-rule property logic, registered under
 * BUY_TICK_RULE and read from the quote wrap supplied through the given Lookup.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.tradingclient.common.nodes.AbstractTickRuleProperty;

public class QuoteBuyPriceTickRuleProperty extends AbstractTickRuleProperty<PrivateQuoteWrap> {
    QuoteBuyPriceTickRuleProperty(Lookup lkl) {
        super(QuoteID.BUY_TICK_RULE, PrivateQuoteWrap.class, lkl);
    }

    @Override
    protected Integer getPrice() {
        return getWrap().getBuyPrice();
    }
}
