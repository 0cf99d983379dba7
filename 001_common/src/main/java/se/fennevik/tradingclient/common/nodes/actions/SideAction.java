/*
 * Buy or sell toggle for an editable order: each instance holds one Side, writes it to the node's
 * SIDE property when its ItemSelectable widget selects it, and updates its selected flag on every
 * SIDE event. With one instance per side on the same node, selecting one clears the other through
 * that event.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;

public class SideAction extends EditableOrderNodeActionAdapter {
	
	private Side mySide;

	public SideAction(TCAbstractNode node, Side s) {
		super(node);
		this.mySide=s;
		// Any side other than SELL is labelled Buy.
		String name = (s==Side.SELL)?"Sell":"Buy";
		// The description becomes "Sell Order" or "Buy Order", and the flag starts selected only
		// if the node already holds this side.
		initializeActionConstants(name, name+" Order", mySide==node.<Side>getPropertyValue(OrderID.SIDE));
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof ItemSelectable) {
			ItemSelectable ie = ((ItemSelectable)e.getSource());
			Object[] selected = ie.getSelectedObjects();
			
			// A null selection means the widget was deselected, which leaves SIDE unchanged.
			if (selected!=null) {
				node.setPropertyValue(OrderID.SIDE, mySide);
			}
		} else {
			throw new UnsupportedOperationException("SideAction triggered by non supported source component"
					+ ","
					+ " widget must implement ItemSelectable");
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		if (OrderID.SIDE.is(event)) {
			Side  currentSide = node.<Side>getPropertyValue(OrderID.SIDE);
			putValue("SwingSelectedKey", mySide==currentSide);
		}
	}
}
