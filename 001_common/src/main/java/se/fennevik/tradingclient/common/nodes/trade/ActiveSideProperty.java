/*
 * Reports the trade's active side as a Side property, asking the PrivateTradeWrap in the Lookup on
 * every getValue call instead of caching it.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

public class ActiveSideProperty extends LookupProperty<Side> {

    ActiveSideProperty(Lookup data) {
        super(TradeID.ACTIVE_SIDE, Side.class, data);
    }

    @Override
    public Side getValue() {
        return getLookup().lookup(PrivateTradeWrap.class).getActiveSide();
    }
}
