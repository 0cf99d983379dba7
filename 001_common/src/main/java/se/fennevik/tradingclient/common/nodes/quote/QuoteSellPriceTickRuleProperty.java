/*
 * Feeds the sell price of the quote wrap in the lookup into the shared tick rule property logic,
 * registered under the sell tick rule ID.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.tradingclient.common.nodes.AbstractTickRuleProperty;

public class QuoteSellPriceTickRuleProperty extends AbstractTickRuleProperty<PrivateQuoteWrap> {

    /*
     * Package private constructor
     */
    QuoteSellPriceTickRuleProperty(Lookup lookup) {
        super(QuoteID.SELL_TICK_RULE, PrivateQuoteWrap.class, lookup);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Integer getPrice() {
        // This sell price is the only quote-specific input the base class receives.
        return getWrap().getSellPrice();
    }
}
