/*
 * Reads the owner sub ID straight from the PrivateOrderWrap in the lookup on each call, rather
 * than through the OrderProperty base that the sibling ID properties use.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

/**
 * Property holding the subId of the order.
*/

public class OwnerSubIDProperty extends LookupProperty<String> {
    OwnerSubIDProperty(Lookup l) {
		super(OrderID.OWNER_SUB_ID, String.class, l);
    }

	@Override
	public String getValue() {
		return getLookup().lookup(PrivateOrderWrap.class).getOwnerSubId();
    }
}
