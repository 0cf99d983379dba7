package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

/**
 * Read-only order id, taken from the wrap on each call.
 */
public class OrderIDProperty extends OrderProperty<String> {

    public OrderIDProperty(Lookup lkl) {
        super(OrderID.ORDER_ID, String.class, lkl);
    }

    @Override
    public String getValue() {
        return getWrap().getOrderId();
    }
}
