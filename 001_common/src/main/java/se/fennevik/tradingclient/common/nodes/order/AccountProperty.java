/*
 * Exposes an order's account as a String property, read through getWrap() from the parent
 * OrderProperty on every call.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

@SuppressWarnings("unchecked")
public class AccountProperty extends OrderProperty<String> {

    public AccountProperty(Lookup lkl) {
        super(OrderID.ACCOUNT, String.class, lkl);
    }

    @Override
    public String getValue() {
        return getWrap().getAccount();
    }
}
