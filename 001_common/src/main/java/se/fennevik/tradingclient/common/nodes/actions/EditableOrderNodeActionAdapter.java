/*
 * Serves as a base Swing action bound to one node. The constructor registers the action as a
 * property change listener on that node. Both actionPerformed and propertyChange do nothing, so
 * subclasses override whichever they need.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;

/**
 * Super class for all {@link EditableOrderNode} actions
 */
public class EditableOrderNodeActionAdapter extends AbstractAction implements PropertyChangeListener {

    protected final TCAbstractNode node;
    protected String ACTION_NAME;
    protected String ACTION_SHORT_DESCRIPTION;
    protected Boolean ACTION_SELECTED_KEY;

    public EditableOrderNodeActionAdapter(TCAbstractNode node) {
        this.node = node;
        node.addPropertyChangeListener(this);

    }

    protected void initializeActionConstants(String actionName, String shortDesc, Boolean selected) {
        // The name, tooltip and selected state go into the action's standard AbstractAction keys,
        // which Swing components bound to the action read.
        putValue(NAME, actionName);
        putValue(SHORT_DESCRIPTION, shortDesc);
        putValue(SELECTED_KEY, selected);
    }
    /*
     * Noop implementation
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    }

    /* Noop implementation */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    protected PrivateOrder.RefreshMethod getRefreshMethod() {
        // Reads the node's REFRESH_METHOD property and casts it. A value of another type throws
        // ClassCastException, and a missing value comes back as null.
        return (PrivateOrder.RefreshMethod)node.getPropertyValue(OrderID.REFRESH_METHOD);
    }

}
