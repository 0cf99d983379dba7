/*
 * Read-only upper bound of the random refresh volume from the wrapped order, formatted as a
 * volume.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

public class RefreshVolumeHighProperty extends OrderVolProperty{
    public RefreshVolumeHighProperty(Lookup lkl) {
		super(OrderID.REFRESH_VOLUME_HIGH, lkl);
    }

	@Override
	public Long getValue() {
		return getWrap().getRefreshVolumeHigh();
	}
}
