package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.OrderOrigination;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

/**
 * Editable order origination that notifies the node after each change.
 */
public class OrderOriginationPropertyW extends OrderOriginationProperty{

    private final TCAbstractNode node;

    /**
     *
     * @param lookup from which to pick up the {@code OrderOrigination}.
     */
    public OrderOriginationPropertyW(Lookup lookup, TCAbstractNode node) {
        super(lookup);
        this.node = node;
    }

    public OrderOriginationPropertyW(Lookup lookup, TradeSideID propID, TCAbstractNode node) {
        super(lookup, propID);
        this.node = node;
    }

    @Override
    public void setValue(OrderOrigination t) {
        // Values are read around the write so listeners get the stored value, under whichever id
        // this property was built with.
        OrderOrigination oldValue = getValue();
        getLookup().lookup(PrivateTrade.TradeSide.class).setOrderOrigination(t);
        OrderOrigination newValue = getValue();
        node.fireProperty(super.id, oldValue, newValue);
    }
}
