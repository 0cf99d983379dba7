/*
 * Sends trade reports through the trade entry node, opens the trade list window filtered to
 * MyTodaysTrades, and checks that the trades appear and that selecting rows fills the totals
 * label. Rows are found by trade volume alone, so each report here uses a volume no other report
 * uses. The static helpers are package or public, so other tests can use them too.
 */
package se.fennevik.tradingclient.main.components.table;

import static org.junit.Assert.*;
import static se.fennevik.tradingclient.main.ExchangeFixture.await;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.netbeans.swing.outline.Outline;
import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;
import se.fennevik.tradingclient.common.nodes.trade.TradeNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;
import se.fennevik.tradingclient.main.ExchangeFixture;
import se.fennevik.tradingclient.main.components.trade.TCTradeTable;
import se.fennevik.tradingclient.main.windows.TradeListTopComponent;

/** The trade list window's table, "My Trades Today" and the totals of the selected trades. */
public class TCTradeTableTest {

    /** A trade report; an internal one (this user's own group on both sides) the exchange trades at once. */
    public static void trade(String book, int price, long volume, String counterpartyGroup) throws Exception {
        // Filled in like the trade report panel; the send action runs on the event thread with no
        // event.
        EditOutboxNode n = EditOutboxNode.createInstance(book);
        n.setPropertyValue(TradeID.PRICE, price);
        n.setPropertyValue(TradeID.VOLUME, volume);
        n.setPropertyValue(TradeSideID.TRADER_GROUP_ID_COUNTERPARTY, counterpartyGroup);
        SwingUtilities.invokeAndWait(() -> n.getSendAction().actionPerformed(null));
    }

    /** The view row of the trade with the volume, -1 when not shown. */
    static int row(TCTable t, long volume) {
        Outline o = t.outlineView.getOutline();
        for (int r = 0; r < o.getRowCount(); r++) {
            // Each row's node comes from the column with model index 0, and only TradeNode rows
            // are compared.
            Node n = Visualizer.findNode(o.getValueAt(r, t.getColumnWithModelIndex(0)));
            if (n instanceof TradeNode && Long.valueOf(volume).equals(((TradeNode) n).getVolume())) {
                return r;
            }
        }
        return -1;
    }

    static String totalsOf(TCTable t, long... volumes) throws Exception {
        AtomicReference<String> s = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            // The selection is replaced by one single-row interval per volume. Every volume must
            // be shown, since row() gives -1 otherwise.
            t.outlineView.getOutline().clearSelection();
            for (long v : volumes) {
                t.outlineView.getOutline().addRowSelectionInterval(row(t, v), row(t, v));
            }
        });
        Thread.sleep(500); // the table merges selection events for 100 ms
        SwingUtilities.invokeAndWait(() -> s.set(t.sumInfo.getText()));
        return s.get();
    }

    @Test
    public void myTodaysTradesAndTotals() throws Exception {
        NGMConnectionService s = ExchangeFixture.loggedIn();
        trade("ACME", 10000, 8900, "TraderGroup1-1");
        trade("ACME", 12000, 1100, "TraderGroup1-1");
        trade("NORD", 44000, 77, "TraderGroup1-1");
        AtomicReference<TCTable> table = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            TradeListTopComponent tc = new TradeListTopComponent();
            tc.addNotify();
            table.set(tc.getTableInstance());
            // The filter is set in the same event-thread task that attaches the window.
            table.get().setFilter("MyTodaysTrades");
        });
        TCTable t = table.get();
        Field f = TCTable.class.getDeclaredField("currentFilter");
        f.setAccessible(true);
        JLabel filter = (JLabel) f.get(t);
        // A red label would mean the filter text was rejected.
        assertNotEquals(filter.getText(), Color.RED, filter.getForeground());
        await("the three trades shown", () -> row(t, 8900) >= 0 && row(t, 1100) >= 0 && row(t, 77) >= 0);

        // Prices 10000 and 12000 show as 10 and 12: 10 × 8900 + 12 × 1100 = 102200 over a volume
        // of 10000, an average of 10.22.
        assertEquals("Turnover 102200 SEK, volume 10000, average price 10.22 (2 trades)", totalsOf(t, 8900, 1100));
        // NORD is not priced in the same currency as ACME, so no sums are shown.
        assertEquals("No totals: different currencies", totalsOf(t, 8900, 77));

        // a live report waiting for the counterparty is tested against the filter as well
        trade("ACME", 10000, 4600, "TraderGroup2-1");
        // TraderGroup2-1 is not this user's group, so the report waits in the outbox for the
        // counterparty.
        await("the sent report", () -> s.getDataModel().getOutboxTrades().stream().anyMatch(r -> r.getVolume() == 4600));
        for (PrivateTradeWrap r : s.getDataModel().getOutboxTrades()) {
            // Each outbox report is fed to the table's listener as a single ADD on the event
            // thread; only completion without an exception is checked.
            SwingUtilities.invokeAndWait(() -> ((TCTradeTable) t).tradeReportReceived(null, UpdateOp.ADD, r, EventType.SINGLE_RECEIVE));
        }
    }
}
