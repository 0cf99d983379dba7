package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateOrder;

/**
 * Read-only view of when the order refreshes, read from the wrapped order.
 */
public class RefreshWhenProperty extends OrderProperty<PrivateOrder.RefreshWhen> {
    
    public RefreshWhenProperty(Lookup lkl) {
        super(OrderID.REFRESH_WHEN, PrivateOrder.RefreshWhen.class, lkl);
    }

    @Override
    public PrivateOrder.RefreshWhen getValue() {
        return getWrap().getRefreshWhen();
    }

}
