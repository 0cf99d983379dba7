package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.marketmodel.PriceType;
import se.fennevik.marketmodel.TickRule;
import se.fennevik.tradingclient.common.nodes.CommonOrderbookIDPropertyW;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

/**
 * The OrderbookID property.
 * <p>
 * This is a combination of four things so changing it is not trivial ...
 * <pre>
 * 1) This components' getValue()/setValue() calls,
 * 2) NodeProperty for orderbookdisplayname,
 * 3) NodeProperty for tickrule,
 * 4) NodeProperty for tradeCurrency,
 * </pre>
 */
public class OrderbookIDPropertyW extends CommonOrderbookIDPropertyW {

    /**
     * This reference is needed to make node.firePropertyChange() calls from within
     * this component, that's needed when the component is not a NodeProperty.
     */
    final EditOutboxNode node;

    OrderbookIDPropertyW (Lookup lkl, EditOutboxNode node) {
        super(TradeID.ORDERBOOK_ID, String.class, lkl);
        this.node = node;
    }

    @Override
    public String getValue() {
        return getLookup().lookup(PrivateTradeWrap.class).getOrderBookId();
    }

    @Override
    public void setValue(String id) {
        // Every value that depends on the orderbook is captured before the change, because
        // afterwards the node returns only the new orderbook's values.
        String oldDisplayName = node.getOrderbookDisplayName();
        String oldTC = node.getTradedCurrency();
        Long oldLotSize = node.getRoundLotSize();
        TickRule oldTickRule = node.getCurrentTickRule();
        PriceType oldPriceType = node.getPriceType();
        String oldSegment = getPropertyValueOrNull(node, TradeID.SEGMENT_DISPLAY_NAME);
        String oldID = node.getOrderbookID();

        // This single write changes tick rule, currency, lot size, price type, display name and
        // segment together.
        node.getPrivateTrade().setOrderBookId(id);

        String newID = node.getOrderbookID();
        TickRule newTickRule = node.getCurrentTickRule();
        Long newLotSize = node.getRoundLotSize();
        String newTC = node.getTradedCurrency();
        String newDisplayName = node.getOrderbookDisplayName();
        PriceType newPriceType = node.getPriceType();
        String newSegment = getPropertyValueOrNull(node, TradeID.SEGMENT_DISPLAY_NAME);
        Long tradedVol = node.getVolume();

        // raise the volume to the round lot size of the new orderbook
        if (newLotSize != null && tradedVol != null && tradedVol < newLotSize) {
            node.setPropertyValue(TradeID.VOLUME, newLotSize);
        }

        // Events go out only after the write and the volume adjustment, orderbook id first, so
        // listeners read a node that is already consistent.
        fireProperty((TradeID) this.id, oldID, newID);
        fireProperty(TradeID.TICK_RULE, oldTickRule, newTickRule);
        fireProperty(TradeID.TRADED_CURRENCY, oldTC, newTC);
        fireProperty(TradeID.ROUND_LOT_SIZE, oldLotSize, newLotSize);
        fireProperty(TradeID.PRICE_TYPE, oldPriceType, newPriceType);
        fireProperty(TradeID.ORDERBOOK_DISPLAY_NAME, oldDisplayName, newDisplayName);
        // A segment change is fired only when an old segment existed.
        if (oldSegment != null) {
            fireProperty(TradeID.SEGMENT_DISPLAY_NAME, oldSegment, newSegment);
        }
    }


    @Override
    protected TCAbstractNode getNode() {
        return node;
    }
}
