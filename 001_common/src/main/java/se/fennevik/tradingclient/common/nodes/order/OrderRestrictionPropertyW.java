/*
 * Lets code set an order's restrictions on the PrivateOrder in the node's lookup and then fire a
 * change on the node, while the property sheet always shows it as read-only.
 */
package se.fennevik.tradingclient.common.nodes.order;

import java.util.EnumSet;
import java.util.Set;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.OrderRestriction;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

/**
 * Writable <code>OrderRestriction</code>
 * <br>
 * Restrictions will be set on the PrivateOrder
 */
public class OrderRestrictionPropertyW extends OrderRestrictionProperty {

    private final TCAbstractNode node;

    public OrderRestrictionPropertyW(Lookup lkl, TCAbstractNode node) {
        super(lkl);
        this.node = node;
    }

    @Override
    public boolean canWrite() {   
        return false;
    }

    /** Not editable from the property sheet since canWrite() returns false.
     */
    @Override
    public void setValue(Set newRestrictions) {
        EnumSet set;
        // EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, so the empty
        // case builds an empty set for OrderRestriction directly; a null argument fails at
        // isEmpty.
        if (!newRestrictions.isEmpty()) {
            set = EnumSet.copyOf(newRestrictions);
        } else {
            set = EnumSet.noneOf(OrderRestriction.class);
        }

        // Old and new values are both read back through the wrap, so the event carries what the
        // wrap reports before and after the write.
        Set oldValue = getValue();

        getPrivateOrder().setRestrictions(set);

        Set newValue = getValue();

        node.fireProperty(id, oldValue, newValue);
    }

    @Override
    public boolean supportsDefaultValue() {
        return false;
    }

    private PrivateOrder getPrivateOrder() {
        return getLookup().lookup(PrivateOrder.class);
    }

}
