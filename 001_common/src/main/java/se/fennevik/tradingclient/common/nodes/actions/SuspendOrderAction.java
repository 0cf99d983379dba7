/*
 * Suspends a live order by filling in the OrderAction hooks: a MODIFY request carrying the order's
 * suspend wrap, identified by the order ID, confirmed under ORDER_SUSPEND and shown with a
 * localized name and a suspend icon. Only code in this package, such as an OrderActionManager, can
 * create it.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.tradingclient.common.actions.ConfirmManager;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;

public class SuspendOrderAction extends OrderAction {

	/**
	 * Package local constructor
	 */
	SuspendOrderAction(OrderActionManager manager) {
		super(manager);
	}
	
	@Override
	protected Logger getLog() {
		// The logger is looked up on each call instead of being held in a static field.
		return LoggerFactory.getLogger(SuspendOrderAction.class.getName());
	}

	@Override
	public String getName() {
		return NbBundle.getMessage(getClass(), "SuspendOrderAction.name");
	}

	@Override
	protected ConfirmManager.ConfirmKey getConfirmKey() {
		return ConfirmManager.ConfirmKey.ORDER_SUSPEND;
	}
	
	@Override
	protected RequestType getRequestType() {
		// Suspension travels as a MODIFY request; what makes it a suspend is the wrap returned by
		// createSuspendOrder.
		return RequestType.MODIFY;
	}
	
	@Override
	protected String getID(OrderNode node) {
		return node.getOrderID();
	}

	@Override
	protected PrivateOrderWrap createSendObject(OrderNode order) {
		return order.createSuspendOrder();
	}
	
	@Override
	protected boolean isOrderEnabled(OrderNode node) {
	    // Editable orders are never enabled here; any other order is enabled only while its status
	    // reports active.
	    if ( node instanceof EditableOrderNode) return false;
		else return node.getStatus().isActive();
	}
	
	@Override
	public String getIconBase() {
		return "se/fennevik/tradingclient/common/resources/suspend.png";
	}

}
