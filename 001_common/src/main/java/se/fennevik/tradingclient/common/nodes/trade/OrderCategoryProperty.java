package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

/**
 * Read order category. 
 */
public class OrderCategoryProperty extends LookupProperty<PrivateTrade.OrderCategory> {
    /**
     * 
     * @param lookup from which to pick up the {@code OrderCategory}.
     */
    public OrderCategoryProperty (Lookup lookup) {
        super(TradeID.ORDER_CATEGORY, PrivateTrade.OrderCategory.class, lookup);
    }

    @Override
    public PrivateTrade.OrderCategory getValue() {
        // Read from the trade wrap, not a TradeSide, so there is one category per trade rather
        // than per side.
        return getLookup().lookup(PrivateTradeWrap.class).getOrderCategory();
    }
}
