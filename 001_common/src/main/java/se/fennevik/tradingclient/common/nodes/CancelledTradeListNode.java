/*
 * A filtered view of a TradeListNode whose children come from ProxyChildren. It listens on the
 * private channel and rebuilds its children when the model is cleared or when a trade is modified
 * into the cancelled state; order, quote and trade-report events are ignored.
 */
package se.fennevik.tradingclient.common.nodes;

import org.openide.nodes.FilterNode;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.PrivateChannelListener;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.TCUtilities;

class CancelledTradeListNode extends FilterNode implements TableTopNode, PrivateChannelListener {

    CancelledTradeListNode(TradeListNode original) {
        // If no private channel is available at construction, no listener is registered and the
        // node never refilters by itself.
        super(original, new ProxyChildren(original));

        PrivateChannel pc = TCUtilities.getPrivateChannel();
        if (pc != null) {
            pc.addPrivateChannelListener(this);
        }
    }
    
    @Override
    public TCAbstractNode getTemplateNode() {
        return ((TradeListNode)getOriginal()).getTemplateNode();
    }
    
    private void refilter() {
        // Setting the same original again with true replaces the children as well, so
        // ProxyChildren works out afresh which trades to show.
        changeOriginal(getOriginal(), true);
    }
    
    @Override
    public void modelCleared(PrivateChannel pc) {
        refilter();
    }

    @Override
    public final void orderReceived(PrivateChannel pc, UpdateOp uo, PrivateOrderWrap order, EventType et) {}

    @Override
    public final void tradeReceived(PrivateChannel pc, UpdateOp uo, PrivateTradeWrap ptw, EventType et) {
        // Only the last event of a batch counts, and only a MODIFY that leaves the trade
        // CANCELLED. Trades arriving through other operations do not trigger a refilter.
        if (et.isLast()) {
            if (uo == UpdateOp.MODIFY) {
                if (ptw.getTradeState() == PrivateTrade.TradeState.CANCELLED) {
                    refilter();
                }
            }
        }
    }

    @Override
    public String toString() {
        return "CancelledTradeListNode";
    }

    @Override
    public final void tradeReportReceived(PrivateChannel pc, UpdateOp uo, PrivateTradeWrap tradeWrap, EventType et) {}

    @Override
    public final void quoteReceived(PrivateChannel pc, UpdateOp uo, PrivateQuoteWrap quoteWrap, EventType et) {}
}
