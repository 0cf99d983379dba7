/*
 * Read-only buy price property whose value is the buy price of the PrivateQuoteWrap found in the
 * given lookup; AbstractPriceProperty supplies the rest.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.tradingclient.common.nodes.AbstractPriceProperty;

@SuppressWarnings( "serial" )
public class QuoteBuyPriceProperty extends AbstractPriceProperty<PrivateQuoteWrap> {
	public QuoteBuyPriceProperty( Lookup lookup ) {
		super( QuoteID.BUY_PRICE, PrivateQuoteWrap.class, lookup );
	}

	@Override
	public Integer getValue() {
		return getWrap().getBuyPrice(); 
	}
}
