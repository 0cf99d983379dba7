/*
 * Exposes the order's origination as read-only text, giving the enum constant's name from the wrap
 * or an empty string when none is set.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

public class OrderOriginationProperty extends OrderProperty<String> {

    public OrderOriginationProperty(Lookup lkl) {
        super(OrderID.ORDER_ORIGINATION, String.class, lkl);
    }

    @Override
    public String getValue() {
        return getWrap().getOrderOrigination() == null ? "" : getWrap().getOrderOrigination().name();
    }

}
