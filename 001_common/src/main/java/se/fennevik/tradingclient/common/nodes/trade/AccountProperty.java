/*
 * Exposes the account of a trade side as a String property. Each getValue reads it again from the
 * PrivateTrade.TradeSide in the Lookup, so nothing is cached.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.LookupProperty;
import se.fennevik.tradingclient.common.nodes.PropID;

/**
 * Property that looks up its value in the provided {@see Lookup} upon each call.
 * 
 */
public class AccountProperty extends LookupProperty<String> {

    AccountProperty(Lookup data, PropID propID) {
        super(propID, String.class, data);
        // Only IDs flagged as account properties are accepted. Any other ID throws before the
        // property can be used.
        if (!propID.isAccountProperty()) {
            throw new IllegalArgumentException("propID must be an account property");
        }
    }

    AccountProperty(Lookup data) {
        this(data, TradeSideID.ACCOUNT_NEUTRAL);
    }

    @Override
    public String getValue() {
        return getLookup().lookup(PrivateTrade.TradeSide.class).getAccount();
    }
}
