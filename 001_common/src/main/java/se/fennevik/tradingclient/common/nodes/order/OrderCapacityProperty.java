package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

/**
 * Read-only order capacity shown as text, where an empty string means none is set.
 */
public class OrderCapacityProperty extends OrderProperty<String> {

    public OrderCapacityProperty(Lookup lkl) {
        super(OrderID.ORDER_CAPACITY, String.class, lkl);
    }

    @Override
    public String getValue() {
        // Shows the enum constant's name, which OrderCapacityPropertyW parses back with valueOf.
        return getWrap().getOrderCapacity() == null ? "" : getWrap().getOrderCapacity().name();
    }
}
