/*
 * Two logged-in services trade through the exchange: this user's service and a counterparty logged
 * in as another trader. Trades are created with TCTradeTableTest.trade and found by volume in
 * TopNodeService's lists through TradeReportsTest.row. Notifications are caught by a handler on
 * the status line's logger, which records each shown text. One NotifySupervisor is started before
 * the tests. Each test waits for its list row and then for a notification containing an expected
 * word.
 */
package se.fennevik.tradingclient.main;

import static org.junit.Assert.*;
import static se.fennevik.tradingclient.main.ExchangeFixture.await;
import static se.fennevik.tradingclient.main.components.table.TCTradeTableTest.trade;
import static se.fennevik.tradingclient.main.components.trade.TradeReportsTest.NONE;
import static se.fennevik.tradingclient.main.components.trade.TradeReportsTest.row;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.nodes.Node;
import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.tradingclient.common.nodes.TopNodeService;

/** Declined reports and cancelled trades are notified and listed. */
public class NotifySupervisorTest {

    /**
     * This user's service, which owns the outbox, confirmed and cancelled lists.
     */
    private static NGMConnectionService me;
    /**
     * The counterparty's service; it declines reports from the other side.
     */
    private static NGMConnectionService other;
    private static TopNodeService nodes;
    /** Headless, the notification balloons end up in the status line, which logs each text. */
    private static final List<String> shown = new CopyOnWriteArrayList<>();
    private static final Logger statusLog = Logger.getLogger("org.netbeans.core.NbStatusDisplayer");

    @BeforeClass
    public static void start() throws Exception {
        me = ExchangeFixture.loggedIn();
        other = ExchangeFixture.counterparty();
        nodes = Lookup.getDefault().lookup(TopNodeService.class);
        // Lowered to FINE so the status line's records reach the handler added below.
        statusLog.setLevel(Level.FINE);
        statusLog.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                // The shown text is the record's first parameter, not its message.
                shown.add(String.valueOf(r.getParameters()[0]));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // Created and started once for both tests, which share the shown list and so look for
        // different texts.
        new NotifySupervisor().addNotify();
    }

    /**
     * Checks every text recorded so far, including those from earlier tests, and skips nulls; a
     * match anywhere in a text counts.
     */
    static boolean shown(String text) {
        for (String s : shown) {
            if (s != null && s.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The counterparty declines this user's report: a notification and an outbox negative. */
    @Test
    public void declinedReport() throws Exception {
        // The volumes 4600, 4700 and 4800 keep the trades apart, since rows and inbox reports are
        // found by volume.
        trade("ACME", 10000, 4600, "TraderGroup2-1");
        await("the report in the counterparty's inbox", () -> inbox(4600) != null);
        // The counterparty sends a REJECT for the report in its inbox over its private channel.
        other.getPrivateChannel().createRequester(inbox(4600), RequestType.REJECT, NONE).send();
        await("the outbox negative", () -> row((Node) nodes.getOutboxNegatives(), 4600) != null);
        await("the declined notification", () -> shown("declined"));
    }

    /** The exchange cancels a trade: a notification and the cancelled trades list. */
    @Test
    public void cancelledTrade() throws Exception {
        trade("ACME", 10000, 4700, "TraderGroup1-1");
        await("the internal trade", () -> row((Node) nodes.getConfirmedTrades(), 4700) != null);
        // The trade id is read from the confirmed row's lookup and passed to the exchange as an
        // operator command.
        ExchangeFixture.operator("cancel " + row((Node) nodes.getConfirmedTrades(), 4700).getLookup().lookup(PrivateTradeWrap.class).getTradeId());
        await("the cancelled trades list", () -> row((Node) nodes.getCancelledTrades(), 4700) != null);
        await("the cancelled notification", () -> shown("1 Trade cancelled"));
        // A later trade must not remove the cancelled one from the cancelled list.
        trade("ACME", 10000, 4800, "TraderGroup1-1");
        await("a later trade", () -> row((Node) nodes.getConfirmedTrades(), 4800) != null);
        assertNotNull("still listed as cancelled", row((Node) nodes.getCancelledTrades(), 4700));
    }

    /**
     * Returns the first trade in the counterparty's inbox with this volume, or null. Ids without a
     * trade in the model are skipped.
     */
    private static PrivateTradeWrap inbox(long volume) {
        for (String id : other.getDataModel().getInboxTradeIDs()) {
            PrivateTradeWrap t = other.getDataModel().getInboxTrade(id);
            if (t != null && Long.valueOf(volume).equals(t.getVolume())) {
                return t;
            }
        }
        return null;
    }
}
