package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

import se.fennevik.tradingclient.common.nodes.IsinIDProperty;

/**
 * ISIN of the edited order's current orderbook. Like the other instrument properties of
 * EditableOrderNode it finds the instrument through the node, so it follows orderbook changes.
 */
public class IsinIDPropertyW extends IsinIDProperty {

    public IsinIDPropertyW(Lookup lkl, EditableOrderNode node) {
        super(OrderID.ISIN, Lookups.singleton(node));
    }
}
