/*
 * Reports the trade's counter side as a Side property. It reads the side from the PrivateTradeWrap
 * in the Lookup on every getValue call and never caches it.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

public class CounterSideProperty extends LookupProperty<Side> {

    CounterSideProperty(Lookup data) {
        super(TradeID.COUNTER_SIDE, Side.class, data);
    }

    @Override
    public Side getValue() {
        return getLookup().lookup(PrivateTradeWrap.class).getCounterSide();
    }
}
