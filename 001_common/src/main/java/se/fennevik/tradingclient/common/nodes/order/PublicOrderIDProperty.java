/*
 * Read-only property exposing the public order ID of the wrapped order under PUBLIC_ORDER_ID.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

public class PublicOrderIDProperty extends OrderProperty<String>{

	public PublicOrderIDProperty(Lookup lkl) {
		super(OrderID.PUBLIC_ORDER_ID, String.class, lkl);
	}
	@Override
	public String getValue() {
		return getWrap().getPublicId();
	}

}
