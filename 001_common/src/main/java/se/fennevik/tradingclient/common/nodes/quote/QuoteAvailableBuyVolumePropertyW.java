/*
 * Writable available buy volume, which reads through the node and overrides setVol to write
 * through setAvailableBuyVolume into the EditableQuoteWrap. It reports 0 as the minimum.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

/**
 * Available Buy Volume Writable Property
 */
@SuppressWarnings( "serial" )
public class QuoteAvailableBuyVolumePropertyW extends QuoteVolumePropertyW {
	QuoteAvailableBuyVolumePropertyW( Lookup lkl, EditableQuoteNode node ) {
		super( QuoteID.AVAILABLE_BUY_VOLUME, lkl, node);
	}
	
	@Override
	public Long getValue() {
		return getNode().getAvailableBuyVolume();
	}
	
	@Override
	protected void setVol( Long newValue ) {
		getNode().setAvailableBuyVolume(newValue);
		
	}

	@Override
	public Long getMinimum() {
		return 0L;
	}
}
