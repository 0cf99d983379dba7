/*
 * Read-only property telling whether quote validation is enabled on the quote wrap in the lookup.
 * Its writable subclass adds setting and a default of false.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.tradingclient.common.nodes.LookupWrapProperty;

public class QuoteValidationSupportProperty extends LookupWrapProperty<Boolean, PrivateQuoteWrap> {

    /*
     * Package private constructor
     */
    QuoteValidationSupportProperty(Lookup lookup) {
        super(QuoteID.VALIDATION_SUPPORT, Boolean.class, PrivateQuoteWrap.class, lookup);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Boolean getValue() {
        return getWrap().isQuoteValidation();
    }
}
