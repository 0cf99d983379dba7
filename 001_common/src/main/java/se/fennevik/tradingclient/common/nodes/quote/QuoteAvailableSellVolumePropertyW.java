/*
 * Writable available sell volume, which reads through the node and overrides setVol to write
 * through setAvailableSellVolume into the EditableQuoteWrap. It reports 0 as the minimum.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

/**
 * Available Sell Volume Writable Property
 */
@SuppressWarnings( "serial" )
public class QuoteAvailableSellVolumePropertyW extends QuoteVolumePropertyW {
	QuoteAvailableSellVolumePropertyW( Lookup lkl, EditableQuoteNode node) {
		super( QuoteID.AVAILABLE_SELL_VOLUME, lkl, node );
	}

	@Override
	public Long getValue() {
		return getNode().getAvailableSellVolume();
	}

	@Override
	protected void setVol(Long newValue) {
		getNode().setAvailableSellVolume(newValue);
	}

	@Override
	public Long getMinimum() {
		return 0L;
	}
}
