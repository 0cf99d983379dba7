/*
 * Sets or clears the order's auction type and tells the node's listeners.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.fix.messages.enumeration.AuctionType;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

/**
 * <code>OrderAuctionTypeProperty</code> that can be written; null clears the auction type.
 */
public class OrderAuctionTypePropertyW extends OrderAuctionTypeProperty {

    private final TCAbstractNode node;

    public OrderAuctionTypePropertyW(Lookup lkl, TCAbstractNode node) {
        super(lkl);
        this.node = node;
    }

    @Override
    public void setValue(AuctionType auctionType) {
        // Taken before the write so the change event carries the earlier type.
        AuctionType oldValue = getValue();
        getPrivateOrder().setAuctionType(auctionType);
        // The new value is read back through getValue rather than taken from the argument.
        node.fireProperty(id, oldValue, getValue());
    }
}
