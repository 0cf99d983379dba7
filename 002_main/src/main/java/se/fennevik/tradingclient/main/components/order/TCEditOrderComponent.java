/*
 * Base for the order editor panels: it stores the node handed to it and returns it typed as
 * EditableOrderNode, so subclasses can call order-specific methods without casting.
 */
package se.fennevik.tradingclient.main.components.order;

import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.main.components.TCComponent;

public abstract class TCEditOrderComponent extends TCComponent
{

	private EditableOrderNode editNode;

	@Override
	public EditableOrderNode getNode()
	{
		return editNode;
	}

	@Override
	protected boolean isMyNodeClass(final TCAbstractNode node)
	{
		return node instanceof EditableOrderNode;
	}

	@Override
	protected void setNode(final TCAbstractNode node)
	{
		// The assert only runs with assertions enabled; without them, a node of another type fails
		// at the cast with ClassCastException instead.
		assert node instanceof EditableOrderNode : "Trying to set not supported edit node on EditOrderComponent node was of type "
				+ node.getClass();
		editNode = (EditableOrderNode) node;
	}

}
