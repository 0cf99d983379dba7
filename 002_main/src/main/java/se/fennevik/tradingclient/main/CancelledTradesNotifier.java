/*
 * Turns a batch of cancelled trades, which an event coalescer delivers as one list, into a single
 * high-priority notification. The notification's action opens a trade list window filtered to the
 * cancelled state. The receiver builds the title from the bundle using the count and a singular or
 * plural noun. It then passes a new OpenTradesWindowAction, holding the same list, to
 * NotifySupervisor.notify.
 */
package se.fennevik.tradingclient.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.openide.awt.NotificationDisplayer;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;
import se.fennevik.tradingclient.common.util.EventColeaser;
import se.fennevik.tradingclient.main.windows.TradeListTopComponent;

class CancelledTradesNotifier implements EventColeaser.CollectedEventsReceiver<PrivateTradeWrap> {
    
    /**
     * Loaded once for the class; the true flag lets ImageUtilities pick a localized variant of the
     * resource if one exists.
     */
    private static final Icon TRADE_CANCELLED = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/main/resources/trade_deleted.png", true);

    @Override
    public void eventsReceived(List<PrivateTradeWrap> cancelledTrades) {
        // An empty batch posts nothing. With 3 trades the title arguments are 3 and "Trades"; with
        // 1 trade they are 1 and "Trade".
        if (!cancelledTrades.isEmpty()) {
            String title = NbBundle.getMessage(CancelledTradesNotifier.class, "CancelledTradesNotifier.NotifySupervisor.title", cancelledTrades.size(), cancelledTrades.size() > 1 ? "Trades" : "Trade");
            NotifySupervisor.notify(title
                    , TRADE_CANCELLED
                    , NbBundle.getMessage(CancelledTradesNotifier.class, "CancelledTradesNotifier.NotifySupervisor.msg")
                    , new OpenTradesWindowAction(cancelledTrades)
                    , NotificationDisplayer.Priority.HIGH);
        }
    }
    
    private static class OpenTradesWindowAction implements ActionListener {

        private final Collection<PrivateTradeWrap> trades;
        
        public OpenTradesWindowAction(Collection<PrivateTradeWrap> trades) {
            // Keeps the caller's list reference, because the action runs only when the user clicks
            // the notification, which may be much later.
            this.trades = trades;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            Set<String> tradeIds = new HashSet<>();
            for (PrivateTradeWrap trade : trades) {
                tradeIds.add(trade.getTradeId());
            }
            // The expression is the trade-state column name, then ":=", then the CANCELLED state;
            // the new window is opened from this expression alone.
            String filterExpression = TradeID.TRADE_STATE.tableName + ":=" + PrivateTrade.TradeState.CANCELLED;
            TradeListTopComponent.openNewFilteredWindow(filterExpression);
        }
    }
}
