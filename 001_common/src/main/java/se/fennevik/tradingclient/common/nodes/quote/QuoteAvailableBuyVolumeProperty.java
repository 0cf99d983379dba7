/*
 * Read-only sheet property for the available buy volume of the PrivateQuoteWrap found in the given
 * lookup; AbstractVolumeProperty supplies the rest.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.tradingclient.common.nodes.AbstractVolumeProperty;

@SuppressWarnings("serial")
class QuoteAvailableBuyVolumeProperty extends AbstractVolumeProperty<PrivateQuoteWrap> {
	QuoteAvailableBuyVolumeProperty( Lookup lookup ) {
		super( QuoteID.AVAILABLE_BUY_VOLUME, PrivateQuoteWrap.class, lookup );
	}
	@Override
	public Long getValue() {
		return getWrap().getAvailBuyVolume();
	}
}
