/*
 * Exposes an order's display volume as a read-side volume property, fetched from the wrap per
 * call.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

public class DisplayVolumeProperty extends OrderVolProperty {
    
    public DisplayVolumeProperty(Lookup lkl) {
        super(OrderID.DISPLAY_VOLUME, lkl);
    }

    @Override
    public Long getValue() {
        return getWrap().getDisplayVolume();
    }    
}
