package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.UnmanagedOrderAction;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class UnmanagedOrderActionPropertyW extends UnmanagedOrderActionProperty {

    private final TCAbstractNode node;

    public UnmanagedOrderActionPropertyW(Lookup lkl, TCAbstractNode node) {
        super(lkl);
        this.node = node;
    }

    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public void setValue(UnmanagedOrderAction uoa) {
        // Values before and after are both read from the order, so the node's event reflects what
        // the order stored.
        UnmanagedOrderAction oldValue = getValue();
        getPrivateOrder().setUnmanagedOrderAction(uoa);
        UnmanagedOrderAction newValue = getValue();
        node.fireProperty(id, oldValue, newValue);
    }
}
