/*
 * A checkable node action for one UnmanagedOrderAction value, that is, what happens to the order
 * on connection loss. Its selected state mirrors the node's UNMANAGED_ORDER_ACTION property
 * through propertyChange. Triggering it from a selected widget writes its own value to that
 * property.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.Icon;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.marketmodel.UnmanagedOrderAction;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;

public class UMOAction extends EditableOrderNodeActionAdapter {
	
	private final UnmanagedOrderAction myAction;

	/**
	 * Loaded once and shared by every instance; only the SUSPEND action shows it.
	 */
	private static final Icon SUSPEND_ICON = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/common/resources/suspend.png", false);
	
	public UMOAction(final TCAbstractNode node, UnmanagedOrderAction action) {
		super(node);
		this.myAction = action;
		
		// The action starts selected when the private order's current unmanaged action is this
		// one, so the node's lookup must hold a PrivateOrder.
		initializeActionConstants(
				getName(),
				"On connection loss " + getName(),
				myAction == getPrivateOrder().getUnmanagedOrderAction());
		
		if (myAction == UnmanagedOrderAction.SUSPEND){
			putValue("SmallIcon", SUSPEND_ICON);
		}
		
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof ItemSelectable ){
			ItemSelectable ie = (ItemSelectable) e.getSource();
			Object[] selected = ie.getSelectedObjects();
			// For a check box or similar button, getSelectedObjects is null when it has just been
			// deselected, so deselecting writes nothing.
			if (selected != null ){
				node.setPropertyValue(OrderID.UNMANAGED_ORDER_ACTION, myAction);	
			}
		} else {
			throw new UnsupportedOperationException("Select Unmanaged Order Action triggered by non supported widget, widget must implement ItemSelectable ");
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Other properties are ignored; each instance re-reads the current value so exactly the
		// matching one shows as selected.
		if (OrderID.UNMANAGED_ORDER_ACTION.is(event)){
			
			UnmanagedOrderAction current = (UnmanagedOrderAction) node.getProperty(OrderID.UNMANAGED_ORDER_ACTION).getValue();
			
			putValue(Action.SELECTED_KEY, myAction == current);
		}
	}
	
	private String getName(){
		switch (myAction){
		case NONE: return NbBundle.getMessage(getClass(), "UMOAction.name.none");
		case CANCEL: return NbBundle.getMessage(getClass(), "UMOAction.name.cancel");
		case SUSPEND: return NbBundle.getMessage(getClass(), "UMOAction.name.suspend");
		// Enum values without their own message fall back to the unknown label.
		default: return NbBundle.getMessage(getClass(), "UMOAction.name.unknown");
		}
	}
	
	protected final PrivateOrder getPrivateOrder()
	{
		return node.getLookup().lookup(PrivateOrder.class);
	}

}
