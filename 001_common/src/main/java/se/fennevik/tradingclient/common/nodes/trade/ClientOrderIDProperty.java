package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

/**
 * Property that looks up its value in the provided {@see Lookup} upon each call.
 * 
 */
public class ClientOrderIDProperty extends LookupProperty<String> {

    /**
     * The name only picks the property ID; the value always comes from the TradeSide in data.
     */
    ClientOrderIDProperty(Lookup data, TradeSideID name) {
        super(name, String.class, data);
    }

    /**
     * Defaults to the neutral client order ID.
     */
    ClientOrderIDProperty(Lookup data) {
        this(data, TradeSideID.CLIENT_ORDER_ID_NEUTRAL);
    }

    @Override
    public String getValue() {
        return getLookup().lookup(PrivateTrade.TradeSide.class).getClientOrderId();
    }
}
