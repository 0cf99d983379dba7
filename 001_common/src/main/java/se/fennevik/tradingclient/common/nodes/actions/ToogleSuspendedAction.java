/*
 * Checkbox action that marks an editable order as suspended or back to new by writing the node's
 * STATUS property. Its selected flag is read from the PrivateOrderWrap in the node's Lookup rather
 * than from the property itself, and propertyChange refreshes it on each STATUS event.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import org.openide.util.NbBundle;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.marketmodel.OrderStatus;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;

public class ToogleSuspendedAction extends EditableOrderNodeActionAdapter {

    public ToogleSuspendedAction(TCAbstractNode node) {
        super(node);
        ACTION_NAME = NbBundle.getMessage(getClass(), "ToogleSuspend.name");
        ACTION_SHORT_DESCRIPTION = NbBundle.getMessage(getClass(), "ToogleSuspend.shortDescription");
        // The initial flag already needs the PrivateOrderWrap, so the node's Lookup must hold one
        // when this action is built.
        ACTION_SELECTED_KEY = (getStatus() == OrderStatus.SUSPENDED);
        initializeActionConstants(ACTION_NAME, ACTION_SHORT_DESCRIPTION, ACTION_SELECTED_KEY);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Swing has already flipped the selected value when this runs, so it is the new checkbox
        // state.
        Boolean selected = (Boolean) getValue("SwingSelectedKey");
        if (selected) {
            node.setPropertyValue(OrderID.STATUS, OrderStatus.SUSPENDED);
        } else {
            // Unchecking always writes NEW, not whatever status the order had before it was
            // suspended.
            node.setPropertyValue(OrderID.STATUS, OrderStatus.NEW);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (OrderID.STATUS.is(event)) {
            putValue("SwingSelectedKey", getStatus() == OrderStatus.SUSPENDED);
        }
    }

    public final OrderStatus getStatus() {
        // Without a PrivateOrderWrap in the Lookup, pow is null and the next line throws
        // NullPointerException.
        PrivateOrderWrap pow = node.getLookup().lookup(PrivateOrderWrap.class);
        return pow.getStatus();
    }
}
