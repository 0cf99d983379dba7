package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.OrderStatus;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class StatusPropertyW extends StatusProperty {

    private final TCAbstractNode node;

    public StatusPropertyW(Lookup lkl, TCAbstractNode node) {
        super(lkl);
        this.node = node;
    }

    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public void setValue(OrderStatus status) {
        // Old and new values are read from the order around the set, so listeners see the stored
        // result.
        OrderStatus oldValue = getValue();
        getPrivateOrder().setStatus(status);
        OrderStatus newValue = getValue();
        node.fireProperty(id, oldValue, newValue);
    }
    
    @Override
    public boolean supportsDefaultValue() {
        return true;
    }

    @Override
    public void restoreDefaultValue() {
        setValue(OrderStatus.NEW);
    }

    @Override
    public boolean isDefaultValue() {
        return getValue() == OrderStatus.NEW;
    }
}
