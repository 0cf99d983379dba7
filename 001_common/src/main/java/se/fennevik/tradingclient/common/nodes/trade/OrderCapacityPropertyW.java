package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.OrderCapacity;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

/**
 * Order capacity property.
 */
public class OrderCapacityPropertyW extends OrderCapacityProperty {

    private final TCAbstractNode node;

    /**
     *
     * @param lookup from which to pick up the {@code OrderCapacity}.
     */
    public OrderCapacityPropertyW(Lookup lookup, TCAbstractNode node) {
        // Uses the fixed ORDER_CAPACITY id. The three-argument constructor is for side-specific
        // ids.
        super(lookup);
        this.node = node;
    }

    /**
     *
     * @param data from which to pick up the {@code OrderCapacity}.
     * @param propID to distinguish between my and counter side orderCapacity
     */
    OrderCapacityPropertyW(Lookup data, TradeSideID propID, TCAbstractNode node) {
        super(data, propID);
        this.node = node;
    }

    @Override
    public void setValue(OrderCapacity t) {
        // Reading before and after the write makes the node's change event carry the stored value,
        // under this property's own id.
        OrderCapacity oldValue = getValue();
        getLookup().lookup(PrivateTrade.TradeSide.class).setOrderCapacity(t);
        OrderCapacity newValue = getValue();
        node.fireProperty(super.id, oldValue, newValue);
    }
}
