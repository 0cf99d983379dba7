package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class TimeInForcePropertyW extends TimeInForceProperty {

    private final TCAbstractNode node;

    public TimeInForcePropertyW(Lookup lkl, TCAbstractNode node) {
        super(lkl);
        this.node = node;
    }

    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public void setValue(PrivateOrder.TimeInForce timeInForce) {
        PrivateOrder.TimeInForce oldValue = getValue();
        getPrivateOrder().setTimeInForce(timeInForce);
        PrivateOrder.TimeInForce newValue = getValue();

        // Fill or kill and immediate or cancel clear the refresh method. The check uses the
        // requested value and runs before this property's change event fires.
        if (timeInForce == PrivateOrder.TimeInForce.FILL_OR_KILL || timeInForce == PrivateOrder.TimeInForce.IMMEDIATE_OR_CANCEL) {
            node.setPropertyValue(OrderID.REFRESH_METHOD, null);
        }

        node.fireProperty(id, oldValue, newValue);
    }

    /**
     * SESSION is the default. Restoring it goes through setValue, so the event fires as for any
     * other set.
     */
    public boolean supportsDefaultValue() {
        return true;
    }

    public void restoreDefaultValue() {
        setValue(PrivateOrder.TimeInForce.SESSION);
    }

    public boolean isDefaultValue() {
        return getValue() == PrivateOrder.TimeInForce.SESSION;
    }
}
