/*
 * Specialises the shared account editor for order nodes. It accepts only EditableOrderNode
 * instances and, on top of the parent's binding and event handling, enables user input only while
 * the node's orderbook id is neither null nor "-1".
 */
package se.fennevik.tradingclient.main.components.order;

import java.beans.PropertyChangeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.main.components.TCEditAccount;

@SuppressWarnings("serial")
public class TCEditOrderAccount extends TCEditAccount<EditableOrderNode>
{

	private static final Logger log = LoggerFactory
			.getLogger(TCEditOrderAccount.class.getName());

	public TCEditOrderAccount()
	{
		super(OrderID.ACCOUNT);
	}

	@Override
	protected void bindInterfaceToNode()
	{
		// The parent binds first, and the accessibility call afterwards is applied on top of
		// whatever state that binding set.
		super.bindInterfaceToNode();

		String newOrderbookID = getNode().getOrderbookID();
		changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1"));
	}

	@Override
	public void nodePropertyChange(PropertyChangeEvent event) {
		// Delegates first, so the parent sees every event before the orderbook check runs.
		super.nodePropertyChange(event);

		if (OrderID.ORDERBOOK_ID.is(event)) {
			String newOrderbookID = getNode().getOrderbookID();
			// On a later orderbook change, a null or "-1" id disables input.
			changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1"));
		}
	}

	@Override
	protected boolean isMyNodeClass(final TCAbstractNode node)
	{
		return node instanceof EditableOrderNode;
	}

	@Override
	protected Logger getLog()
	{
		return log;
	}

}
