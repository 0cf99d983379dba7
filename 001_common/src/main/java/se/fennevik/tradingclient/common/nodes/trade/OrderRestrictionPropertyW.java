/*
 * Writable form of the order-restriction property. setValue copies the given restrictions into a
 * fresh EnumSet, stores it on the trade side from the Lookup, and then notifies the node with the
 * values read before and after the store.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import java.util.EnumSet;
import java.util.Set;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.OrderRestriction;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class OrderRestrictionPropertyW extends OrderRestrictionProperty {
    private final TCAbstractNode node;

    public OrderRestrictionPropertyW(Lookup lookup, TradeSideID propID, TCAbstractNode node) {
        super(lookup, propID);
        this.node = node;
    }

    @Override
    public void setValue(Set<OrderRestriction> orderRestrictions) {
        EnumSet<OrderRestriction> restrictionSet =
                EnumSet.noneOf(OrderRestriction.class);
        // Copying means the trade side never holds the caller's collection, so later changes to
        // the argument do not reach it.
        restrictionSet.addAll(orderRestrictions);

        // Read before setRestrictions so the change event carries the previous value.
        Set<OrderRestriction> oldValue = getValue();
        getLookup().lookup(PrivateTrade.TradeSide.class).setRestrictions(restrictionSet);
        Set<OrderRestriction> newValue = getValue();
        node.fireProperty(id, oldValue, newValue);
    }

    public boolean supportsDefaultValue() {
        return false;
    }
}
