package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.fix.messages.enumeration.AuctionType;

/**
 * Read-only auction type of the order; null when none is set.
 */
public class OrderAuctionTypeProperty extends OrderProperty<AuctionType> {

    public OrderAuctionTypeProperty(Lookup lkl) {
        super(OrderID.AUCTION_TYPE, AuctionType.class, lkl);
    }

    @Override
    public AuctionType getValue() {
        return getWrap().getAuctionType();
    }
}
