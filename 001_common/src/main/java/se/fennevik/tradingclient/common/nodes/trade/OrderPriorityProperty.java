package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

/**
 * Read the orderPriority property.
 */
public class OrderPriorityProperty extends LookupProperty<Long> {

    /**
     *
     * @param l from which to pick up the {@code OrderPriority}.
     * @param name of which to pick up the {@code OrderPriority}.
     */
    OrderPriorityProperty(Lookup l, PropID name) {
        super(name, Long.class, l);
    }

    @Override
    public Long getValue() {
        // Priority comes as a Long from the TradeSide in the lookup. The id passed in only names
        // the property.
        return getLookup().lookup(PrivateTrade.TradeSide.class).getOrderPriority();
    }
}
