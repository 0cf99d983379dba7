/*
 * Presents a quote's id as a String property keyed by QUOTE_ID, read from the quote wrap supplied
 * through the Lookup.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.tradingclient.common.nodes.LookupWrapProperty;

public class QuoteIDProperty extends LookupWrapProperty<String, PrivateQuoteWrap> {

    public QuoteIDProperty(Lookup lkl) {
        super(QuoteID.QUOTE_ID, String.class, PrivateQuoteWrap.class, lkl);
    }

    @Override
    public String getValue() {
        String quoteId = getWrap().getQuoteId();
        // A null id from the wrap is replaced by an empty string, so this getter never returns
        // null.
        return quoteId != null ? quoteId : "";
    }
}
