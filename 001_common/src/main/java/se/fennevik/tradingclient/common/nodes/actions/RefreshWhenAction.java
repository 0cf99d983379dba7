/*
 * Checkbox-style action for one RefreshWhen value of an order node, used as one of a group with
 * one instance per value. It is labelled from its value, starts selected when the node's
 * REFRESH_WHEN equals it, and writes its value into REFRESH_WHEN when selected. Property changes
 * keep it current: a REFRESH_METHOD change enables or disables it depending on whether a method is
 * set, and a REFRESH_WHEN change recomputes its selection.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;

public class RefreshWhenAction extends EditableOrderNodeActionAdapter {

	private static final Logger log = LoggerFactory.getLogger(RefreshWhenAction.class.getName());
	final PrivateOrder.RefreshWhen rw;

	public RefreshWhenAction(TCAbstractNode node, PrivateOrder.RefreshWhen rw) {
		super(node);
		// The REFRESH_WHEN property's own short description is reused so the action describes
		// itself the same way.
		this.ACTION_SHORT_DESCRIPTION = this.node.getProperty(OrderID.REFRESH_WHEN).getShortDescription();
		// rw must be set before the getName call below, which switches on it.
		this.rw = rw;
		initializeActionConstants(	getName(),
									ACTION_SHORT_DESCRIPTION,
									getRefreshWhen() == rw);
		// Starts enabled only if a refresh method is already set. Later REFRESH_METHOD changes
		// update it.
		setEnabled(getRefreshMethod() != null);
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {

		// Enabled exactly when a refresh method is present, so REFRESH_WHEN cannot be chosen
		// without one.
		if (OrderID.REFRESH_METHOD.is(e)) {
			PrivateOrder.RefreshMethod rm = getRefreshMethod();
			if (rm != null) {
				log.trace("Setting CheckboxAction enabled my rw is {}", rw);
				setEnabled(true);
			} else {
				setEnabled(false);
			}
		} else if (OrderID.REFRESH_WHEN.is(e)) {
			log.trace("in REFRESH WHEN Checkbox shoudl set select is {}", rw == e.getNewValue());
			log.trace("newValue is {} = {}", e.getNewValue(),
						getRefreshWhen());
			// Selection is decided from the event's new value by identity, not by re-reading the
			// node; a null new value unselects every instance.
			putValue(Action.SELECTED_KEY, rw == e.getNewValue());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof java.awt.ItemSelectable) {
			ItemSelectable ie = (ItemSelectable) e.getSource();
			Object[] selected = ie.getSelectedObjects();
			// Only selection writes; deselecting leaves REFRESH_WHEN unchanged until another
			// instance is chosen.
			if (selected != null) {
				node.setPropertyValue(OrderID.REFRESH_WHEN, rw);
			}
		} else {
			throw new UnsupportedOperationException("Select Random action triggered by non supported source component, widget must implement ItemSelectable");
		}
	}

	private PrivateOrder.RefreshWhen getRefreshWhen() {
		return (PrivateOrder.RefreshWhen) node.getPropertyValue(OrderID.REFRESH_WHEN);
	}

	private String getName() {
		switch (rw) {
		case IMMEDIATE:
			return NbBundle.getMessage(this.getClass(), "RefreshWhenAction.name.immediate");

		case IMMEDIATE_HIGHER:
			return NbBundle.getMessage(this.getClass(), "RefreshWhenAction.name.immediate_higher");

		// Every value other than IMMEDIATE and IMMEDIATE_HIGHER gets the exhaust label.
		default:
			return NbBundle.getMessage(this.getClass(), "RefreshWhenAction.name.exhaust");
		}
	}
}
