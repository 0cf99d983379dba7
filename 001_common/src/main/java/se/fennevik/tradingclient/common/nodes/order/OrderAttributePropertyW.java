/*
 * Replaces the order's whole attribute map from a set, then fires a property change carrying the
 * attribute sets from before and after.
 */
package se.fennevik.tradingclient.common.nodes.order;

import java.util.EnumMap;
import java.util.Set;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.OrderAttributeType;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

/**
 * <code>OrderAttributeProperty</code> that can be written. Every attribute is stored with the
 * value "Y", as on a trade side.
 */
public class OrderAttributePropertyW extends OrderAttributeProperty {

    private final TCAbstractNode node;

    public OrderAttributePropertyW(Lookup lkl, TCAbstractNode node) {
        super(lkl);
        this.node = node;
    }

    @Override
    public void setValue(Set<OrderAttributeType> attributes) {
        // Every attribute gets the value "Y" in this map, and attributes not in the set are
        // dropped from the order.
        EnumMap<OrderAttributeType, String> map = new EnumMap<OrderAttributeType, String>(OrderAttributeType.class);
        // A null set throws NullPointerException here, before the order is changed.
        for (OrderAttributeType a : attributes) {
            map.put(a, "Y");
        }
        // Read before the write so listeners get the earlier attributes as the old value.
        Set<OrderAttributeType> oldValue = getValue();
        getPrivateOrder().setOrderAttributes(map);
        node.fireProperty(id, oldValue, getValue());
    }
}
