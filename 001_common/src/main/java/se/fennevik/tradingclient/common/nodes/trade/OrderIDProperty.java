package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

/**
 * Read the orderId property.
 */
public class OrderIDProperty extends LookupProperty<String> {

    /**
     *
     * @param l from which to pick up the {@code String}.
     */
    OrderIDProperty(Lookup l, PropID id) {
        super(id, String.class, l);
    }
    @Override
    public String getValue() {
        // Order id of the TradeSide in the lookup. The id passed in only names the property for
        // that side.
        return getLookup().lookup(PrivateTrade.TradeSide.class).getOrderId();
    }
}
