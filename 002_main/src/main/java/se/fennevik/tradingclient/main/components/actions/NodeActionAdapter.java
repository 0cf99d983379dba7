package se.fennevik.tradingclient.main.components.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * Adapts an Action so it can be attached to a button that will react on an
 * "Selected" Event instead of an "Actionevent". The difference between these is
 * that the Selected event is also fired when a rightclick has been made on a
 * button, instead of losing it self.
 * 
 * 
 */
@SuppressWarnings("serial")
public class NodeActionAdapter implements Action, ItemListener {
    /**
     * Every Action property, enabled flag and listener is forwarded to this delegate. The adapter
     * keeps only the action command it copies from the button.
     */
    private final Action actionDelegate;
    private String actionCommand;

    /**
     * Constructs a NodeActionAdapter using delegate <code>actionDelegate</code>
     * as the ActionListener.
     * 
     * @param actionDelegate
     *            - the underlying actionListener
     */
    public NodeActionAdapter(Action actionDelegate) {
        this.actionDelegate = actionDelegate;
    }

    /**
     * Associates this NodeActionAdapter with an AbstractButton
     * 
     * @param btn
     *            - the AbstractButton on which Action will be attached
     */
    public void attachToButton(AbstractButton btn) {
        // Any earlier adapter's item listener is removed first. Otherwise both adapters would stay
        // registered and each selection would invoke two delegates.
        Action oldAction = btn.getAction();
        if (oldAction instanceof NodeActionAdapter) {
            NodeActionAdapter oldItemListener = (NodeActionAdapter) oldAction;
            btn.removeItemListener(oldItemListener);
        }
        // The button takes its name, icon and enabled state from the delegate through this
        // adapter. Clicks reach the empty actionPerformed below, so the delegate runs only through
        // itemStateChanged.
        btn.setAction(this);
        btn.addItemListener(this);
        // The command is copied once, after setAction. Later changes to the button's command are
        // not seen, and it stays null until this method runs.
        actionCommand = btn.getActionCommand();
    }

    /**
     * Handles Events fired when a button has been selected or a rightclick has
     * been performed.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        // Only selection invokes the delegate, so a toggle button runs it once per select and
        // never on deselect.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // The event keeps the ItemEvent's source and id, so delegates see ITEM_STATE_CHANGED
            // rather than ACTION_PERFORMED.
            ActionEvent actionEvent = new ActionEvent(e.getSource(), e.getID(), actionCommand);
            actionDelegate.actionPerformed(actionEvent);
        }
    }

    /**
     * Returns the actionProperty target of the actionDelegate
     * 
     * @param key
     *            - the action property key
     * @see Action#getValue
     */
    @Override
    public Object getValue(String key) {
        return actionDelegate.getValue(key);
    }

    /**
     * Puts a setting in the actionDelegate actionProperty table.
     * 
     * @param key
     *            - the action property key
     * @param value
     *            - the value of the action property
     * 
     * @see Action#putValue
     */
    @Override
    public void putValue(String key, Object value) {
        actionDelegate.putValue(key, value);
    }

    /**
     * Toggle a setting for the actionDelegate isEnabled.
     * 
     * @param b
     *            - boolean flag setting whether the action is to be enabled
     * @see Action#setEnabled
     */
    @Override
    public void setEnabled(boolean b) {
        actionDelegate.setEnabled(b);
    }

    /**
     * Return isEnabled flag of the actionDelegate.
     * 
     * @see Action#isEnabled
     */
    @Override
    public boolean isEnabled() {
        return actionDelegate.isEnabled();
    }

    /**
     * Adds a PropertyChangeListener to the actionDelegates listener list.
     * 
     * @param listener
     *            - the PropertyChangeListener to be added
     * @see Action#addPropertyChangeListener
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        actionDelegate.addPropertyChangeListener(listener);
    }

    /**
     * Removes a PropertyChangeListener from the actionDelegate listener list.
     * 
     * @param listener
     *            - the PropertyChangeListener to be removed
     * @see Action#removePropertyChangeListener
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        actionDelegate.removePropertyChangeListener(listener);
    }

    // Intentionally empty: the delegate is invoked from itemStateChanged instead.
    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
