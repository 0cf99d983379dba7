/*
 * Read-only timestamp property reading the timestamp of the quote wrap in the lookup. Everything
 * except the value comes from the shared timestamp property base.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.tradingclient.common.nodes.AbstractTimeStampProperty;

class QuoteTimeStampProperty extends AbstractTimeStampProperty<PrivateQuoteWrap> {

    /*
     * Package private constructor
     */
    QuoteTimeStampProperty(Lookup lookup) {
        super(QuoteID.TIMESTAMP, PrivateQuoteWrap.class, lookup);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getValue() {
        return getWrap().getTimestamp();
    }

}
