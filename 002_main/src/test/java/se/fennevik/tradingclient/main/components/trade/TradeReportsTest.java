/*
 * Exercises manual trade reports between two logged-in sessions, this user and the counterparty
 * kept in other. Reports are built through EditOutboxNode or sent raw from the counterparty. Each
 * is then followed through the sent, incoming and confirmed lists that TopNodeService exposes,
 * with every row identified only by its volume, so each test uses its own volume. Node actions
 * fire on the event thread with CLICK, and every asynchronous effect is awaited through
 * ExchangeFixture.await.
 */
package se.fennevik.tradingclient.main.components.trade;

import static org.junit.Assert.*;
import static se.fennevik.tradingclient.main.ExchangeFixture.await;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.cf.scs.Requester;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.actions.ManualTradeAcceptToolbar2;
import se.fennevik.tradingclient.common.editors.EditorFactory;
import se.fennevik.tradingclient.common.nodes.TopNodeService;
import se.fennevik.tradingclient.common.nodes.actions.DeleteReportAction;
import se.fennevik.tradingclient.common.nodes.actions.RejectReportAction;
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;
import se.fennevik.tradingclient.main.ExchangeFixture;
import se.fennevik.tradingclient.main.settings.AccountModel;
import se.fennevik.tradingclient.main.settings.TraderGroupIDModel;

/** Manual trade reports between this user and the counterparty (Trader2-1-1). */
public class TradeReportsTest {

    /** Node actions run only with an event (as from a menu item). */
    private static final ActionEvent CLICK = new ActionEvent(TradeReportsTest.class, ActionEvent.ACTION_PERFORMED, "");
    /**
     * The counterparty's session, used to send reports to this user and to inspect its own inbox.
     */
    private static NGMConnectionService other;
    /**
     * Source of the sent, incoming and confirmed report lists.
     */
    private static TopNodeService nodes;

    @BeforeClass
    public static void login() throws Exception {
        ExchangeFixture.loggedIn();
        other = ExchangeFixture.counterparty();
        nodes = Lookup.getDefault().lookup(TopNodeService.class);
        // the editors of the running application create these at start
        AccountModel.getInstance();
        TraderGroupIDModel.getInstance();
    }

    /** A one-party report on ACME (this user buys) filled in as in the trade report panel. */
    static EditOutboxNode report(String counterpartyGroup, long volume, String account) {
        EditOutboxNode n = EditOutboxNode.createInstance("ACME");
        // All reports use the same price, so volume is what tells them apart.
        n.setPropertyValue(TradeID.PRICE, 10000);
        n.setPropertyValue(TradeID.VOLUME, volume);
        // After sending, the reporter account ends up in AccountModel, as the first test checks.
        n.setPropertyValue(TradeSideID.ACCOUNT_REPORTER, account);
        n.setPropertyValue(TradeSideID.TRADER_GROUP_ID_COUNTERPARTY, counterpartyGroup);
        return n;
    }

    /** The counterparty reports a trade where this user (TraderGroup1-1) sells. */
    static void reportFromCounterparty(long volume) throws Exception {
        // Built directly as a trade on the counterparty's side: the counter side is SELL, and the
        // sell side carries this user's group.
        PrivateTrade t = new PrivateTrade();
        t.setOrderBookId("ACME");
        t.setPrice(10000);
        t.setVolume(volume);
        t.setCounterSide(Side.SELL);
        t.setMatchType(PrivateTrade.MatchType.ONE_PARTY_MANUAL);
        t.getSellSide().setTradeSideIds("TraderGroup1-1", "ORG1");
        // NONE ignores the outcome; the tests await the inbox row instead.
        other.getPrivateChannel().createRequester(new PrivateTradeWrap(t), RequestType.NEW, NONE).send();
    }

    /** The row of a list (trade nodes, or the cancelled list's copies of them) with the volume. */
    public static Node row(Node list, long volume) {
        // getNodes(true) asks for the complete child list rather than whatever has been computed
        // so far.
        for (Node n : list.getChildren().getNodes(true)) {
            // Matching on the PrivateTradeWrap in each lookup covers both trade nodes and the
            // cancelled list's copies.
            PrivateTradeWrap t = n.getLookup().lookup(PrivateTradeWrap.class);
            if (t != null && Long.valueOf(volume).equals(t.getVolume())) {
                return n;
            }
        }
        return null;
    }

    static boolean inCounterpartysInbox(long volume) {
        // Reads the counterparty's data model directly rather than any of its views.
        for (String id : other.getDataModel().getInboxTradeIDs()) {
            if (Long.valueOf(volume).equals(other.getDataModel().getInboxTrade(id).getVolume())) {
                return true;
            }
        }
        return false;
    }

    /** A report is sent, listed in both boxes, remembered, then withdrawn. */
    @Test
    public void sentReportIsListedRememberedAndWithdrawn() throws Exception {
        EditOutboxNode n = report("", 4300, "ACC9");
        n.setPropertyValue(TradeID.TRADE_REG_PUBLICATION_REASON, PrivateTrade.TradeRegPublReason.LARGE_IN_SCALE);
        n.setPropertyValue(TradeID.TRADE_REG_PUBLICATION_TYPE, PrivateTrade.TradeRegPublicationType.POST_TRADE_DEFERRAL);
        assertEquals(PrivateTrade.TradeRegPublicationType.POST_TRADE_DEFERRAL,
                n.getPropertyValue(TradeID.TRADE_REG_PUBLICATION_TYPE, PrivateTrade.TradeRegPublicationType.class));
        // With an empty counterparty group the send action stays disabled until a group is filled
        // in.
        assertFalse("no counterparty group", n.getSendAction().isEnabled());
        n.setPropertyValue(TradeSideID.TRADER_GROUP_ID_COUNTERPARTY, "TraderGroup2-1");
        assertTrue(n.getSendAction().isEnabled());
        SwingUtilities.invokeAndWait(() -> n.getSendAction().actionPerformed(null));
        // The sent-reports list, where the outgoing report must appear.
        Node outbox = (Node) nodes.getSentTradeReports();
        await("the outbox row", () -> row(outbox, 4300) != null);
        await("the counterparty's inbox row", () -> inCounterpartysInbox(4300));
        // Sending records both the reporter account and the counterparty group in their models.
        await("the remembered account and group", () -> AccountModel.getInstance().getModel().contains("ACC9")
                && TraderGroupIDModel.getInstance().getModel().contains("TraderGroup2-1"));

        // The delete action is bound to the outbox row and is enabled for it.
        Action delete = SystemAction.get(DeleteReportAction.class).createContextAwareInstance(Lookups.singleton(row(outbox, 4300)));
        assertTrue(delete.isEnabled());
        SwingUtilities.invokeAndWait(() -> delete.actionPerformed(CLICK));
        // Withdrawal removes the report from both this user's outbox and the counterparty's inbox.
        await("the report withdrawn", () -> row(outbox, 4300) == null && !inCounterpartysInbox(4300));
    }

    /** The remembered group ids complete what is typed; non-ASCII input is dropped. */
    @Test
    public void rememberedGroupIdsComplete() throws Exception {
        TraderGroupIDModel.getInstance().addElement("TraderGroup9-9");
        JFormattedTextField f = EditorFactory.createTraderGroupIDTextField(TraderGroupIDModel.getInstance().getModel());
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Typing a prefix completes to the remembered id TraderGroup9-9.
                f.getDocument().insertString(0, "TraderGroup9", null);
                assertEquals("TraderGroup9-9", f.getText());
                f.setText("");
                // A non-ASCII character is refused, so the field stays empty.
                f.getDocument().insertString(0, "\u00c5", null);
                assertEquals("", f.getText());
            } catch (javax.swing.text.BadLocationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** A received report is accepted with the "Open Inbox" toolbar button. */
    @Test
    public void receivedReportIsAcceptedFromTheToolbar() throws Exception {
        // The toolbar exists before the report arrives, so it has to pick up the new inbox entry
        // on its own.
        ManualTradeAcceptToolbar2 inbox = new ManualTradeAcceptToolbar2();
        reportFromCounterparty(4400);
        await("the inbox row", () -> row((Node) nodes.getIncomingTradeReports(), 4400) != null);
        await("the toolbar entry", () -> inbox.getFirstEnabledAction() != null);
        // The toolbar acts on its first enabled entry, which accepts the report.
        SwingUtilities.invokeAndWait(() -> inbox.actionPerformed(CLICK));
        // Acceptance moves the report from the incoming list to the confirmed trades.
        await("the accepted trade", () -> row((Node) nodes.getConfirmedTrades(), 4400) != null
                && row((Node) nodes.getIncomingTradeReports(), 4400) == null);
    }

    /** A received report is declined. */
    @Test
    public void receivedReportIsDeclined() throws Exception {
        reportFromCounterparty(4500);
        Node inbox = (Node) nodes.getIncomingTradeReports();
        await("the inbox row", () -> row(inbox, 4500) != null);
        // The reject action is bound to the inbox row and must be enabled for it.
        Action decline = SystemAction.get(RejectReportAction.class).createContextAwareInstance(Lookups.singleton(row(inbox, 4500)));
        assertTrue(decline.isEnabled());
        SwingUtilities.invokeAndWait(() -> decline.actionPerformed(CLICK));
        await("the report gone", () -> row(inbox, 4500) == null);
        Thread.sleep(1000); // an accepted report would have traded by now
        assertNull("declined, not traded", row((Node) nodes.getConfirmedTrades(), 4500));
    }

    /**
     * Every method is empty, so the sent, success and failure outcomes of raw requests are
     * ignored.
     */
    public static final RequestCallback NONE = new RequestCallback() {
        @Override
        public void requestSent(Requester r, Requester.Status s) {
        }

        @Override
        public void requestSuccessful(Requester r, Requester.Status s, long t) {
        }

        @Override
        public void requestFailed(Requester r, Requester.Status s, int c, String v, long t) {
        }
    };
}
