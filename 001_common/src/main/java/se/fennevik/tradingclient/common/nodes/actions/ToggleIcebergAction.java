/*
 * Checkbox action that turns an editable order into an iceberg order by setting a refresh method,
 * and back by clearing it. Its selected flag tracks whether the node has any refresh method, and
 * it is disabled while time in force is FILL_OR_KILL or IMMEDIATE_OR_CANCEL; propertyChange keeps
 * both current after construction.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import org.openide.util.NbBundle;

import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;

public class ToggleIcebergAction extends EditableOrderNodeActionAdapter {
	
	public ToggleIcebergAction(TCAbstractNode node) {
		super(node);
		ACTION_NAME = NbBundle.getMessage(getClass(), "ToggleIcebergAction.name");
		ACTION_SHORT_DESCRIPTION = NbBundle.getMessage(getClass(), "ToggleIcebergAction.shortDescription");
		// Any non-null refresh method, FIXED or RANDOM included, counts as iceberg.
		ACTION_SELECTED_KEY = getRefreshMethod()!=null;
		initializeActionConstants(ACTION_NAME, ACTION_SHORT_DESCRIPTION, ACTION_SELECTED_KEY);
		putValue("LongDescription", "Iceberg Order, defines the volume displayed in the market");
		updateEnabled();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Swing has already flipped the selected value when this runs, so it holds the new
		// checkbox state; a null value would fail on unboxing.
		Boolean selected = (Boolean) getValue("SwingSelectedKey");
		if (selected) {
			// Switching on always starts from INITIAL; the fixed and random actions choose a
			// specific method afterwards.
			node.setPropertyValue(OrderID.REFRESH_METHOD, PrivateOrder.RefreshMethod.INITIAL);
		} else {
			node.setPropertyValue(OrderID.REFRESH_METHOD, null);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (OrderID.REFRESH_METHOD.is(event)) {
			PrivateOrder.RefreshMethod rm = getRefreshMethod();
			putValue("SwingSelectedKey", rm!=null);
		}
		if (OrderID.TIME_IN_FORCE.is(event)) {
			updateEnabled();
		}
	}
	
	private void updateEnabled() {
		PrivateOrder.TimeInForce tif = getTimeInForce();
		// Example: IMMEDIATE_OR_CANCEL disables the toggle, while a null time in force enables it;
		// disabling leaves any existing refresh method in place.
		setEnabled( !(tif == PrivateOrder.TimeInForce.FILL_OR_KILL || tif == PrivateOrder.TimeInForce.IMMEDIATE_OR_CANCEL));
	}

	private PrivateOrder.TimeInForce getTimeInForce() {
		return node.<PrivateOrder.TimeInForce>getPropertyValue(OrderID.TIME_IN_FORCE);
	}

}
