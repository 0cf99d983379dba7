/*
 * Shows the order type read from the wrap; writing is handed unchanged to the LookupProperty
 * superclass.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateOrder;

public class OrderTypeProperty extends OrderProperty<PrivateOrder.OrderType> {

    public OrderTypeProperty(Lookup lkl) {
        super(OrderID.ORDER_TYPE, PrivateOrder.OrderType.class, lkl);
    }

    @Override
    public PrivateOrder.OrderType getValue() {
        return getWrap().getOrderType();
    }

    @Override
    public void setValue(PrivateOrder.OrderType orderType) {
        super.setValue(orderType);
    }


}
