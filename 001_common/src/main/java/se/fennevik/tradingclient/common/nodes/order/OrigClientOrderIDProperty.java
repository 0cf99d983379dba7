/*
 * Read-only property exposing the original client order ID of the wrapped order under
 * ORIG_CLIENT_ORDER_ID.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

public class OrigClientOrderIDProperty extends OrderProperty<String>{

	public OrigClientOrderIDProperty(Lookup lkl) {
		super(OrderID.ORIG_CLIENT_ORDER_ID,String.class, lkl);
	}



	@Override
	public String getValue(){
		return getWrap().getOrigClientOrderId();
	}
}
