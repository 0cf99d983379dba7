/*
 * Radio-style toggle that sets an editable order's refresh method to RANDOM when its
 * ItemSelectable widget fires. It shares the REFRESH_METHOD property with the fixed action, so
 * selecting one rewrites the property and the resulting event clears the other's flag through
 * propertyChange.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import org.openide.util.NbBundle;

import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;

public class SelectRandomAction extends EditableOrderNodeActionAdapter {
    public SelectRandomAction(TCAbstractNode node) {
        super(node);
        ACTION_NAME = NbBundle.getMessage(getClass(), "SelectRandomAction.name");
        ACTION_SHORT_DESCRIPTION = NbBundle.getMessage(getClass(), "SelectRandomAction.shortDescription");
        // Starts selected only if the node already uses RANDOM; null or any other method leaves it
        // unselected.
        ACTION_SELECTED_KEY = PrivateOrder.RefreshMethod.RANDOM == getRefreshMethod();
        initializeActionConstants(ACTION_NAME, ACTION_SHORT_DESCRIPTION, ACTION_SELECTED_KEY);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof ItemSelectable) {
            ItemSelectable ie = ((ItemSelectable) e.getSource());
            Object[] selected = ie.getSelectedObjects();
            // A null selection means the widget was just deselected, in which case the property is
            // left as it is.
            if (selected != null) {
                node.setPropertyValue(OrderID.REFRESH_METHOD, PrivateOrder.RefreshMethod.RANDOM);
            }
        } else {
            // Sources that are not ItemSelectable get an exception instead of a guessed selection.
            throw new UnsupportedOperationException(
                    "Select Random action triggered by non supported source component, "
                            + "widget must implement ItemSelectable");
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (OrderID.REFRESH_METHOD.is(event)) {
            PrivateOrder.RefreshMethod rm = getRefreshMethod();
            // Recomputed from the node rather than from the event, so the flag follows the stored
            // value even if the event carries none.
            putValue("SwingSelectedKey", PrivateOrder.RefreshMethod.RANDOM == rm);
        }
    }


}
