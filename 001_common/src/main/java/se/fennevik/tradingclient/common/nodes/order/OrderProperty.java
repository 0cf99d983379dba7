/*
 * Base class for order sheet properties: each holds an OrderID, a value type and the node's
 * lookup, and finds the PrivateOrder or its wrap in that lookup again on every call, getting null
 * when it is absent.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

abstract class OrderProperty<T> extends LookupProperty<T> {

    OrderProperty(OrderID id, Class<T> type, Lookup lookup) {
        super(id, type, lookup);
    }

    final PrivateOrder getPrivateOrder() {
        return getLookup().lookup(PrivateOrder.class);
    }

    final PrivateOrderWrap getWrap() {
        return getLookup().lookup(PrivateOrderWrap.class);
    }

}
