/*
 * Reads the owner trader group ID from the PrivateOrderWrap found in the lookup on every call, so
 * it follows whichever wrap the lookup holds. The constructor is package-private.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

/**
 * Property holding the trader group Id of the order
*/

public class OwnerTraderGroupIDProperty extends LookupProperty<String> {
	OwnerTraderGroupIDProperty(Lookup lkl) {
        super(OrderID.OWNER_TRADER_GROUP_ID, String.class, lkl);
    }

    @Override
	public String getValue() {
		return getLookup().lookup(PrivateOrderWrap.class).getOwnerTraderGroupId();
    }
}
