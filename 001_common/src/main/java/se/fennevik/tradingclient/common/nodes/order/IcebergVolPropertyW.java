package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.nodes.AbstractVolPropertyW;
import se.fennevik.tradingclient.common.nodes.PropID;

/**
 * Base of the iceberg volume properties (display and refresh volumes) of an edited order. They
 * read the wrap and write the raw order, both taken from the node's lookup.
 */
public abstract class IcebergVolPropertyW extends AbstractVolPropertyW<EditableOrderNode> {

    IcebergVolPropertyW(PropID id, Lookup lkl, PropID maxId, int nullValue, EditableOrderNode node) {
        super(id, lkl, maxId, nullValue, node);
    }

    final PrivateOrderWrap getWrap() {
        return getLookup().lookup(PrivateOrderWrap.class);
    }

    final PrivateOrder getPrivateOrder() {
        return getLookup().lookup(PrivateOrder.class);
    }

    final boolean isRandom() {
        return getPrivateOrder().getRefreshMethod() == PrivateOrder.RefreshMethod.RANDOM;
    }
}
