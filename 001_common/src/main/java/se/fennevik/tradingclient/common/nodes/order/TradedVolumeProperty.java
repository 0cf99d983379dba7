package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

/**
 * Read-only view of the volume already traded on the order.
 */
public class TradedVolumeProperty extends OrderVolProperty {

    public TradedVolumeProperty(Lookup lkl) {
        super(OrderID.TRADED_VOLUME, lkl);
    }

    @Override
    public Long getValue() {
        return getWrap().getTradedVolume();
    }

}
