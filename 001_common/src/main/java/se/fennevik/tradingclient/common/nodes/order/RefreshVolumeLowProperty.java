/*
 * Read-only low refresh volume of the wrapped order, formatted as a volume.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

public class RefreshVolumeLowProperty extends OrderVolProperty{
    public RefreshVolumeLowProperty(Lookup lkl) {
		super(OrderID.REFRESH_VOLUME_LOW, lkl);
    }

	@Override
	public Long getValue() {
		return getWrap().getRefreshVolumeLow();
	}
}
