package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.OrderCapacity;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

/**
 * Order capacity property.
 */
public class OrderCapacityProperty extends LookupProperty<OrderCapacity> {

    /**
     *
     * @param lookup from which to pick up the {@code OrderCapacity}.
     */
    public OrderCapacityProperty(Lookup lookup) {
        super(TradeID.ORDER_CAPACITY, OrderCapacity.class, lookup);
    }

    /**
     *
     * @param lookup from which to pick up the {@code OrderCapacity}.
     * @param propID to distinguish between my and counter side orderCapacity
     */
    OrderCapacityProperty(Lookup lookup, PropID propID) {
        // The id only tells my side from the counter side. Both constructors read the value the
        // same way.
        super(propID, OrderCapacity.class, lookup);
    }

    @Override
    public OrderCapacity getValue() {
        // Comes from whichever TradeSide is in the lookup, so the lookup decides which side is
        // shown.
        return getLookup().lookup(PrivateTrade.TradeSide.class).getOrderCapacity();
    }
}
