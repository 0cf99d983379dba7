package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

/**
 * Editable version of OrderCategoryProperty.
 */
public class OrderCategoryPropertyW extends OrderCategoryProperty {

    private final TCAbstractNode node;

    /**
     *
     * @param lookup from which to pick up the {@code OrderCategory}.
     */
    public OrderCategoryPropertyW(Lookup lookup, TCAbstractNode node) {
        super(lookup);
        this.node = node;
    }

    @Override
    public void setValue(PrivateTrade.OrderCategory t) {
        // The new value is read back after the write, so the fired event shows exactly what
        // getValue returns.
        PrivateTrade.OrderCategory oldValue = getValue();
        getLookup().lookup(PrivateTrade.class).setOrderCategory(t);
        PrivateTrade.OrderCategory newValue = getValue();
        node.fireProperty(super.id, oldValue, newValue);
    }
}
