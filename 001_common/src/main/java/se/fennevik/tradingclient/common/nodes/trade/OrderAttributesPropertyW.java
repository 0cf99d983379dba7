/*
 * Writable form of the order-attribute property. setValue replaces the trade side's whole
 * attribute map with one built from the given set, then tells the node about the change with the
 * sets read before and after. Attributes absent from the new set are therefore dropped.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import java.util.EnumMap;
import java.util.Set;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.OrderAttributeType;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class OrderAttributesPropertyW extends OrderAttributeProperty {
    private final TCAbstractNode node;
    /**
     * Value stored against every chosen attribute in the map passed to the trade side.
     */
    private final String CHECKING_VALUE = "Y";

    public OrderAttributesPropertyW(Lookup lookup, TradeSideID propID, TCAbstractNode node) {
        super(lookup, propID);
        this.node = node;
    }

    @Override
    public void setValue(Set<OrderAttributeType> newAttributes) {
        // EnumMap keeps its entries in enum declaration order regardless of the input set's order.
        EnumMap<OrderAttributeType, String> map =
                new EnumMap<OrderAttributeType, String>(OrderAttributeType.class);
        if (!newAttributes.isEmpty()) {
            for (OrderAttributeType s : newAttributes) {
                map.put(s, CHECKING_VALUE);
            }
        }
        Set<OrderAttributeType> oldValue = getValue();
        getLookup().lookup(PrivateTrade.TradeSide.class).setOrderAttributes(map);
        Set<OrderAttributeType> newValue = getValue();
        // Both values are fresh copies from getValue, so listeners see two distinct sets.
        node.fireProperty(id, oldValue, newValue);
    }

    public boolean supportsDefaultValue() {
        return false;
    }
}
