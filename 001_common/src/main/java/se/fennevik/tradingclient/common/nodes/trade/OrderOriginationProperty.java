package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.OrderOrigination;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

/**
 * Read order origination.
 *
 */
public class OrderOriginationProperty extends LookupProperty<OrderOrigination> {

    /**
     *
     * @param lookup from which to pick up the {@code OrderOrigination}.
     */
    public OrderOriginationProperty(Lookup lookup) {
        // Fixed ORDER_ORIGINATION id for the default property. The two-argument constructor takes
        // a side-specific id instead.
        super(TradeID.ORDER_ORIGINATION, OrderOrigination.class, lookup);
    }

    /**
     *
     * @param lookup from which to pick up the {@code OrderOrigination}.
     * @param propID to distinguish between my and counter side orderOrigination
     */
    OrderOriginationProperty(Lookup lookup, PropID propID) {
        super(propID, OrderOrigination.class, lookup);
    }

    @Override
    public OrderOrigination getValue() {
        // Read from the TradeSide in the lookup, so a side-specific instance needs a lookup
        // holding that side.
        return getLookup().lookup(PrivateTrade.TradeSide.class).getOrderOrigination();
    }
}
