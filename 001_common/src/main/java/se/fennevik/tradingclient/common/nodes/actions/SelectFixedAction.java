/*
 * Radio-style toggle that sets an editable order's refresh method to FIXED when its ItemSelectable
 * widget fires, and keeps the widget's selected state in step with the node. The constructor fills
 * the inherited name, description and selected flag before initializeActionConstants, and
 * propertyChange recomputes the flag on each REFRESH_METHOD event, including writes made by the
 * random action on the same node.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import org.openide.util.NbBundle;

import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;

public class SelectFixedAction extends EditableOrderNodeActionAdapter {

    public SelectFixedAction(TCAbstractNode node) {
        super(node);
        ACTION_NAME = NbBundle.getMessage(getClass(), "SelectFixedAction.name");
        ACTION_SHORT_DESCRIPTION = NbBundle.getMessage(getClass(), "SelectFixedAction.shortDescription");
        // Starts selected only if the node already uses FIXED; a null refresh method leaves it
        // unselected.
        ACTION_SELECTED_KEY = PrivateOrder.RefreshMethod.FIXED == getRefreshMethod();
        initializeActionConstants(ACTION_NAME, ACTION_SHORT_DESCRIPTION, ACTION_SELECTED_KEY);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof ItemSelectable) {
            ItemSelectable ie = ((ItemSelectable) e.getSource());
            Object[] selected = ie.getSelectedObjects();
            // getSelectedObjects returns null when the widget is not selected, so deselecting
            // writes nothing and only selecting writes FIXED.
            if (selected != null) {
                node.setPropertyValue(OrderID.REFRESH_METHOD, PrivateOrder.RefreshMethod.FIXED);
            }
        } else {
            // Any other event source is rejected with an exception rather than treated as a
            // selection.
            throw new UnsupportedOperationException(
                    "Select Fixed action triggered by non supported source component"
                            + ","
                            + " source widget must implement ItemSelectable"
            );
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (OrderID.REFRESH_METHOD.is(event)) {
            PrivateOrder.RefreshMethod rm = getRefreshMethod();
            // "SwingSelectedKey" is the value of Action.SELECTED_KEY, so toggle buttons bound to
            // this action update their selected state from it.
            putValue("SwingSelectedKey", PrivateOrder.RefreshMethod.FIXED == rm);
        }
    }
}
