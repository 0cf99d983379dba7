/*
 * Exposes an order's available volume as a volume property, read from the wrap on every call.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

public class AvilableVolumeProperty extends OrderVolProperty {
    
    public AvilableVolumeProperty(Lookup lkl) {
        super(OrderID.AVAILABLE_VOLUME, lkl);
    }

    @Override
    public Long getValue() {
        return getWrap().getAvailVolume();
    }
}
