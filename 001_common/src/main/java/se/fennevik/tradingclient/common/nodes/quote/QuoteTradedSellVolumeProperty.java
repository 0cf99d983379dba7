/*
 * Read-only property giving the already traded sell volume of the quote wrap in the lookup.
 * Everything except the value comes from the shared volume property base.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.tradingclient.common.nodes.AbstractVolumeProperty;

public class QuoteTradedSellVolumeProperty extends AbstractVolumeProperty<PrivateQuoteWrap> {

    /*
     * Package private constructor
     */
    QuoteTradedSellVolumeProperty(Lookup lookup) {
        super(QuoteID.TRADED_SELL_VOLUME, PrivateQuoteWrap.class, lookup);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getValue() {
        return getWrap().getTradedSellVolume();
    }

}
