package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.OrderCapacity;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

/**
 * <code>OrderCapacityProperty</code> that can be written.
 */
public class OrderCapacityPropertyW extends OrderCapacityProperty {

    private final TCAbstractNode node;

    public OrderCapacityPropertyW(Lookup lkl, TCAbstractNode node) {
        super(lkl);
        this.node = node;
    }

    @Override
    public void setValue(String value) {
        String oldValue = getValue();
        // Null clears the capacity. Any other value must match a constant name exactly.
        getPrivateOrder().setOrderCapacity(value == null ? null : OrderCapacity.valueOf(value));
        node.fireProperty(id, oldValue, getValue());
    }
}
