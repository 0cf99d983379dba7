package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.nodes.Sheet;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.Side;

/**
 * An {@link InboxNode} that operates on a copy of the passed on trade.
 * All the actions on the nodes tree end on the copied trade instead of on the
 * passed original one.
 */
public class EditInboxNode extends InboxNode {

    /**
     * The lookup holds the trade returned by copy() and a new wrap around that same trade, so
     * lookups by either class reach one trade.
     */
    public static EditInboxNode createInstance(InboxNode original) {
        PrivateTrade tradeObj = original.getPrivateTradeWrap().copy();
        PrivateTradeWrap wrap = new PrivateTradeWrap(tradeObj);

        Lookup uppsala = Lookups.fixed(tradeObj, wrap);
        return new EditInboxNode(uppsala);
    }

    protected EditInboxNode(Lookup lookup) {
        super(lookup);
    }

    @Override
    protected Sheet createSheet() {
        Sheet s = super.createSheet();

        PrivateTrade tradeObj = getLookup().lookup(PrivateTrade.class);
        // The added properties edit only the side opposite the counter side, held alone in its own
        // lookup so they find that TradeSide.
        Side mySidee = tradeObj.getCounterSide().opposite();
        PrivateTrade.TradeSide mySide = tradeObj.getSide(mySidee);
        Lookup side = Lookups.fixed(mySide);

        addProperty( s, new AccountPropertyW( side, TradeSideID.ACCOUNT_NEUTRAL, this ) );
        addProperty( s, new TraderIDPropertyW( side, TradeSideID.TRADER_ID_NEUTRAL, this ) );
        addProperty( s, new OrderCapacityPropertyW( side, TradeSideID.ORDER_CAPACITY_REPORTER, this) );
        addProperty( s, new OrderOriginationPropertyW( side, TradeSideID.ORDER_ORIGINATION_REPORTER, this ) );

        return s;
    }
}
