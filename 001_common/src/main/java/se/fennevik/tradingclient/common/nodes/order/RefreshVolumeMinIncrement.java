package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

/**
 * Read-only view of the order's minimum refresh volume increment, read from the wrapped order.
 */
public class RefreshVolumeMinIncrement extends OrderVolProperty {

    public RefreshVolumeMinIncrement(Lookup lkl) {
        super(OrderID.REFRESH_VOLUME_MIN_INCREMENT, lkl);
    }

    @Override
    public Long getValue() {
        return getWrap().getRefreshVolumeMinIncr();
    }
}
