/*
 * Read-only sheet property for the available sell volume of the PrivateQuoteWrap found in the
 * given lookup; AbstractVolumeProperty supplies the rest.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.tradingclient.common.nodes.AbstractVolumeProperty;

@SuppressWarnings("serial")
class QuoteAvailableSellVolumeProperty extends AbstractVolumeProperty<PrivateQuoteWrap> {
	QuoteAvailableSellVolumeProperty( Lookup lookup ) {
		super(QuoteID.AVAILABLE_SELL_VOLUME, PrivateQuoteWrap.class, lookup );
    }
	@Override
	public Long getValue() {
		return getWrap().getAvailSellVolume();
	}
}
