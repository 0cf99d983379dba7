/*
 * Read-only sheet property for the quote account, taken from the PrivateQuoteWrap found in the
 * given lookup; QuoteAccountPropertyW adds writing.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.tradingclient.common.nodes.LookupWrapProperty;

@SuppressWarnings("serial")
class QuoteAccountProperty extends LookupWrapProperty<String, PrivateQuoteWrap> {

	QuoteAccountProperty(Lookup lkl) {
		super(QuoteID.ACCOUNT, String.class, PrivateQuoteWrap.class, lkl);
	}

	@Override
	public String getValue()	{
		return getWrap().getAccount(); 
	}
}
