package se.fennevik.tradingclient.common.nodes.order;

import java.util.HashSet;
import java.util.Set;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.OrderAttributeType;
import se.fennevik.tradingclient.common.util.EnumSplitter;

/**
 * Read-only order attributes of the order. To set them, use
 * {@link se.fennevik.tradingclient.common.nodes.actions.OrderAttributeAction}.
 */
public class OrderAttributeProperty extends OrderProperty<Set<OrderAttributeType>> {

    /**
     * Exists only to get a Class token for the generic Set type, which is HashSet.class at runtime.
     */
    private static final Set<OrderAttributeType> set = new HashSet<OrderAttributeType>();
    private static final Class<Set<OrderAttributeType>> clazz = (Class<Set<OrderAttributeType>>) set.getClass();

    public OrderAttributeProperty(Lookup lkl) {
        super(OrderID.ATTRIBUTES, clazz, lkl);
    }

    @Override
    public Set<OrderAttributeType> getValue() {
        // A new set of the attribute map's keys, so callers may change it without touching the
        // order. The map values are ignored.
        return new HashSet<OrderAttributeType>(getWrap().getOrderAttributes().keySet());
    }

    /**
     * Builds the display label from the attribute's FIX value, not from the enum constant name.
     */
    public static String orderAttributeToString(OrderAttributeType orderAttributeType) {
        return EnumSplitter.getSplitValue(orderAttributeType.getFixValue());
    }
}
