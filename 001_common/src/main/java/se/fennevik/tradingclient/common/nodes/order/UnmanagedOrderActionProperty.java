package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.UnmanagedOrderAction;

/**
 * Read-only view of the order's unmanaged order action, read from the wrapped order.
 */
public class UnmanagedOrderActionProperty extends OrderProperty<UnmanagedOrderAction> {

    public UnmanagedOrderActionProperty(Lookup lkl) {
        super(OrderID.UNMANAGED_ORDER_ACTION, UnmanagedOrderAction.class, lkl);
    }

    @Override
    public UnmanagedOrderAction getValue() {
        return getWrap().getUnmanagedOrderAction();
    }
}
