/*
 * Writable order type property that changes the type on the PrivateOrder in the lookup. It
 * notifies the owning node with the type read before and after the change. LIMIT counts as the
 * default type.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class OrderTypePropertyW extends OrderTypeProperty{
	
	private final TCAbstractNode node;

	public OrderTypePropertyW(Lookup lkl, TCAbstractNode node) {
		super(lkl);
		this.node = node;
	}

	
	
	/**
	 * Reports the property as not writable. setValue still changes the order when it is called
	 * directly, as restoreDefaultValue does.
	 */
	@Override
	public boolean canWrite() {
		return false;
	}



	@Override
	public void setValue(PrivateOrder.OrderType orderType) {
		PrivateOrder order = getPrivateOrder();
		PrivateOrder.OrderType oldValue = getValue();
		order.setOrderType(orderType);
		PrivateOrder.OrderType newValue = getValue();
		node.fireProperty(id, oldValue, newValue);
	}

	@Override
	public boolean supportsDefaultValue(){
	    return true;
	}

	@Override
	public void restoreDefaultValue() {
	    setValue(PrivateOrder.OrderType.LIMIT);
	}

	@Override
	public boolean isDefaultValue() {
	    return getValue() == PrivateOrder.OrderType.LIMIT;
	}

}
