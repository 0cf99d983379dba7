package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.OrderOrigination;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

/**
 * <code>OrderOriginationProperty</code> that can be written.
 */
public class OrderOriginationPropertyW extends OrderOriginationProperty {

    private final TCAbstractNode node;
    
    public OrderOriginationPropertyW(Lookup lkl, TCAbstractNode node) {
        super(lkl);
        this.node = node;
    }
    
    @Override
    public void setValue(String value) {
        // The change event is fired with the old text after the order is updated.
        String oldValue = getValue();
        // Null or the empty string clears the origination. Any other value must match a constant
        // name exactly, or valueOf throws IllegalArgumentException.
        if (value == null || value.isEmpty()) {
            getPrivateOrder().setOrderOrigination(null);
        } else {
            getPrivateOrder().setOrderOrigination(OrderOrigination.valueOf(value));
        }
        node.fireProperty(id, oldValue, value);
        String pom = node.getPropertyValue(id, String.class);
    }
    
}
