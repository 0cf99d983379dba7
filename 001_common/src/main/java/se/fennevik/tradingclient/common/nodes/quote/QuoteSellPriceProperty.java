/*
 * Read-only sell price property for a quote, taken from the PrivateQuoteWrap found in the lookup.
 * All other property behaviour comes from the shared price property base.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.tradingclient.common.nodes.AbstractPriceProperty;

public class QuoteSellPriceProperty extends AbstractPriceProperty<PrivateQuoteWrap> {

    public QuoteSellPriceProperty(Lookup lookup) {
        super(QuoteID.SELL_PRICE, PrivateQuoteWrap.class, lookup);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getValue() {
        return getWrap().getSellPrice();
    }

}
