/*
 * Shows the order volume read from the wrapped order, formatted and parsed as in OrderVolProperty.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

public class OrderVolumeProperty extends OrderVolProperty{
    public OrderVolumeProperty(Lookup lkl) {
		super(OrderID.ORDER_VOLUME, lkl);
    }

	@Override
	public Long getValue() {
		return getWrap().getOrderVolume();
	}
}
