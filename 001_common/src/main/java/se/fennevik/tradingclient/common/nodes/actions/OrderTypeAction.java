/*
 * Each instance stands for one order type, so several instances act as a radio group over one
 * order node. An instance is labelled from its type and starts selected when the order's current
 * type matches. When its widget is selected it writes that type into ORDER_TYPE. On any ORDER_TYPE
 * change it compares again, so only the instance matching the new type shows as selected.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import org.openide.util.NbBundle;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;

public class OrderTypeAction extends EditableOrderNodeActionAdapter {

	/**
	 * The fixed type this instance stands for, compared by identity with the order's current type.
	 */
	private PrivateOrder.OrderType orderType;

	public OrderTypeAction(TCAbstractNode node, PrivateOrder.OrderType orderType) {
		super(node);
		this.orderType = orderType;
		// getName switches on orderType, so the field must be assigned first, because a switch on
		// a null enum throws NullPointerException.
		initializeActionConstants(	getName(),
									"Order Type " + getName(),
									orderType == getOrderType());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof ItemSelectable) {
			ItemSelectable ie = (ItemSelectable) e.getSource();
			Object[] selected = ie.getSelectedObjects();
			// Only selection writes anything; deselection is left to the sibling that becomes
			// selected, which writes its own type.
			if (selected != null) {
				node.setPropertyValue(OrderID.ORDER_TYPE, orderType);
			}
		} else {
			throw new UnsupportedOperationException("OrderTypeAction triggered by non supported source component, widget must implement ItemSelectable");
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if(OrderID.ORDER_TYPE.is(event)) {
			PrivateOrder.OrderType currentOrderType = getOrderType();
			// "SwingSelectedKey" is the value of Action.SELECTED_KEY; it is true only when this
			// instance's type equals the order's type after the change.
			putValue("SwingSelectedKey", orderType == currentOrderType);
		}
	}

	private String getName() {
		switch (orderType) {
		case LIMIT:
			return NbBundle.getMessage(this.getClass(), "OrderTypeAction.name.limit");

		case MARKET:
			return NbBundle.getMessage(this.getClass(), "OrderTypeAction.name.market");

		// Every type other than LIMIT and MARKET shares this label.
		default:
			return NbBundle.getMessage(this.getClass(), "OrderTypeAction.name.default");
		}
	}
	
	
	private PrivateOrder.OrderType getOrderType() {
		return getPrivateOrderWrap().getOrderType();
	}

	private PrivateOrderWrap getPrivateOrderWrap() {
		return node.getLookup().lookup(PrivateOrderWrap.class);
	}
}
