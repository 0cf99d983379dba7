/*
 * Sends quotes through EditableQuoteNode's send action and finds them by key among the children of
 * the quote list node. The tests then run the modify, related-trades, cancel-selected and
 * cancel-all actions on those rows. The TopNodeService is looked up once after login and shared by
 * every test and by the helpers quote and row. Results reach the list asynchronously, so each
 * expected change is awaited.
 */
package se.fennevik.tradingclient.main.components.actions;

import static org.junit.Assert.*;
import static se.fennevik.tradingclient.main.ExchangeFixture.await;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

import se.fennevik.cf.scs.RequestType;
import se.fennevik.marketmodel.Side;
import se.fennevik.fix.messages.enumeration.QuoteCancelType;
import se.fennevik.fix.messages.enumeration.QuoteResponseLevel;
import se.fennevik.tradingclient.common.nodes.TopNodeService;
import se.fennevik.tradingclient.common.nodes.actions.QuoteActionManager;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.common.nodes.quote.QuoteID;
import se.fennevik.tradingclient.common.nodes.quote.QuoteNode;
import se.fennevik.tradingclient.main.ExchangeFixture;
import se.fennevik.tradingclient.main.components.util.AndFilter;
import se.fennevik.tradingclient.main.components.util.TableFilter;

/** Quotes sent, listed, modified, deleted and cancelled through the quote nodes and actions. */
public class QuoteActionsTest {

    private static TopNodeService nodes;

    @BeforeClass
    public static void login() throws Exception {
        ExchangeFixture.loggedIn();
        nodes = Lookup.getDefault().lookup(TopNodeService.class);
    }

    /** Sends a two-sided quote as the quote panel's Send button does; returns its row in the quote list. */
    static QuoteNode quote(String book, int buy, int sell, long volume) throws Exception {
        EditableQuoteNode n = EditableQuoteNode.createNewEditableInstance(book);
        n.setPropertyValue(QuoteID.BUY_PRICE, buy);
        n.setPropertyValue(QuoteID.SELL_PRICE, sell);
        n.setPropertyValue(QuoteID.TOTAL_BUY_VOLUME, volume);
        n.setPropertyValue(QuoteID.TOTAL_SELL_VOLUME, volume);
        // The send action must already be enabled with both prices and volumes set, or the test
        // fails before sending.
        assertTrue(n.getSendAction().isEnabled());
        SwingUtilities.invokeAndWait(() -> n.getSendAction().actionPerformed(null));
        // The editable node's quote key names the child row, and await holds until that child
        // exists.
        String key = n.getQuoteKey().toString();
        await("the row of " + key, () -> row(key) != null);
        return row(key);
    }

    static QuoteNode row(String key) {
        // findChild returns null while no row has this key; the helper's wait and the deletion
        // checks both depend on that.
        return (QuoteNode) ((Node) nodes.getAllQuotes()).getChildren().findChild(key);
    }

    /** A new quote gets its row; a modify sent for that row shows in the same row. */
    @Test
    public void newQuoteIsListedAndItsRowFollowsAModify() throws Exception {
        QuoteNode row = quote("BOLT", 50000, 50500, 10);
        assertEquals(Integer.valueOf(50500), row.getSellPrice());
        EditableQuoteNode modify = EditableQuoteNode.createModifyInstance(row);
        // Only the ask changes. The row found earlier is expected to show the new value, so no new
        // lookup is made.
        modify.setPropertyValue(QuoteID.SELL_PRICE, 51000);
        SwingUtilities.invokeAndWait(() -> modify.getSendAction().actionPerformed(null));
        await("the new ask in the row", () -> Integer.valueOf(51000).equals(row.getSellPrice()));
    }

    /** Send rules of the quote editor, tick rounding, response level; new from one orderbook only. */
    @Test
    public void quoteEditorRules() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Creating a quote from an orderbook is enabled for a single instrument node;
            // selecting two disables it.
            assertTrue(new NewQuoteFromOrderbookAction().createContextAwareInstance(
                    Lookups.singleton(nodes.getInstrumentNode("ACME"))).isEnabled());
            assertFalse(new NewQuoteFromOrderbookAction().createContextAwareInstance(
                    Lookups.fixed(nodes.getInstrumentNode("ACME"), nodes.getInstrumentNode("BOLT"))).isEnabled());
        });
        EditableQuoteNode n = EditableQuoteNode.createNewEditableInstance("ACME");
        n.setPropertyValue(QuoteID.TOTAL_BUY_VOLUME, 100L);
        n.setPropertyValue(QuoteID.TOTAL_SELL_VOLUME, 100L);
        Action send = n.getSendAction();
        // Volumes alone do not enable sending while both prices are 0.
        assertFalse("both prices 0", send.isEnabled());
        n.setPropertyValue(QuoteID.BUY_PRICE, 10020);
        // Prices are in thousandths: 10020 means 10.020 and is moved onto a multiple of 50, the
        // 0.05 tick.
        assertEquals("on the 0.05 tick above 10", 0, n.getBuyPrice() % 50);
        assertTrue("one priced side is enough", send.isEnabled());
        n.setPropertyValue(QuoteID.TOTAL_BUY_VOLUME, 150L);
        // Volume 100 allowed sending and 150 does not, so the enabled state is rechecked after
        // each change.
        assertFalse("not a multiple of the round lot 100", send.isEnabled());

        Action none = n.getAction(EditableQuoteNode.QUOTE_RESPONSE_LEVEL_ACK_NO_ACTION);
        // The response-level actions behave as exclusive choices: picking no acknowledgement
        // selects it and deselects "ack all".
        none.actionPerformed(null);
        assertEquals(QuoteResponseLevel.NoAcknowledgement, n.getQuoteResponseLevel());
        assertEquals(Boolean.TRUE, none.getValue(Action.SELECTED_KEY));
        assertEquals(Boolean.FALSE, n.getAction(EditableQuoteNode.QUOTE_RESPONSE_LEVEL_ACK_ALL_ACTION).getValue(Action.SELECTED_KEY));
    }

    /** Related trades of a traded quote open a trade window whose filter finds the trade. */
    @Test
    public void relatedTradesOfAQuote() throws Exception {
        QuoteNode q = quote("GOV10", 99000, 101000, 1000);
        EditableOrderNode buy = EditableOrderNode.createInstance(Side.BUY, "GOV10");
        // A buy at the quote's ask of 101000 for the full 1000 fills the quote's sell side, which
        // the next wait checks.
        buy.setPropertyValue(OrderID.PRICE, 101000);
        buy.setPropertyValue(OrderID.ORDER_VOLUME, 1000L);
        SwingUtilities.invokeAndWait(() -> buy.getSendAction().actionPerformed(null));
        await("the quote traded", () -> Long.valueOf(1000).equals(q.getTradedSellVolume()));

        String filter = OrderContextActionsTest.filterOfNewTradeWindow(
                new RelatedQuoteTradesAction().createContextAwareInstance(Lookups.singleton(q)));
        // A quote's trades are filtered on one combined buy/sell quote-ID column holding its quote
        // ID.
        assertEquals("'Buy/Sell Quote ID':" + q.getQuoteId(), filter);
        Node trades = (Node) nodes.getConfirmedTrades();
        // The filter text is parsed against the confirmed trades' template node and applied to
        // each trade row; the wait ends when any row is accepted.
        TableFilter f = AndFilter.parse(filter, nodes.getConfirmedTrades().getTemplateNode());
        await("the trade found by the filter", () -> {
            for (Node t : trades.getChildren().getNodes(true)) {
                if (f.accept(t)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Delete the selected quotes from the context menu. */
    @Test
    public void deleteSelectedQuotes() throws Exception {
        QuoteNode a = quote("BOLT", 49000, 52000, 10);
        QuoteNode b = quote("BOLT", 48000, 53000, 20);
        // Both rows go into one context lookup, so a single action deletes both.
        Action delete = new CancelSelectedQuotesAction().createContextAwareInstance(Lookups.fixed(a, b));
        assertTrue(delete.isEnabled());
        SwingUtilities.invokeAndWait(() -> delete.actionPerformed(null));
        // A row's node name serves as its key in row.
        await("both rows gone", () -> row(a.getName()) == null && row(b.getName()) == null);
        try {
            // Without a context the action must throw UnsupportedOperationException, or the test
            // fails.
            new CancelSelectedQuotesAction().actionPerformed(null);
            fail("context menu only");
        } catch (UnsupportedOperationException expected) {
        }
    }

    /** Cancel all quotes of one security, as the cancel-all dialog does on OK; others stay. */
    @Test
    public void cancelAllQuotesOfOneSecurity() throws Exception {
        QuoteNode bolt = quote("BOLT", 47000, 54000, 10);
        QuoteNode acme = quote("ACME", 5000, 6000, 100);
        // The dummy node carries only an orderbook and a cancel type; with RequestType.DELETE in
        // the lookup it drives the delete-all action.
        EditableQuoteNode all = EditableQuoteNode.createDummyEditableInstance();
        all.setOrderbookID("BOLT");
        all.setQuoteCancelType(QuoteCancelType.CancelForASecurity);
        Action cancel = QuoteActionManager.getInstance().getDeleteAllAction()
                .createContextAwareInstance(Lookups.fixed(all, RequestType.DELETE));
        assertTrue(cancel.isEnabled());
        SwingUtilities.invokeAndWait(() -> cancel.actionPerformed(null));
        // CancelForASecurity with orderbook "BOLT" removes the BOLT quote and must leave the ACME
        // row.
        await("the BOLT row gone", () -> row(bolt.getName()) == null);
        assertNotNull(row(acme.getName()));

        // The same node, switched to CancelAllQuotes, then removes the ACME quote too.
        all.setQuoteCancelType(QuoteCancelType.CancelAllQuotes);
        Action cancelAll = QuoteActionManager.getInstance().getDeleteAllAction()
                .createContextAwareInstance(Lookups.fixed(all, RequestType.DELETE));
        SwingUtilities.invokeAndWait(() -> cancelAll.actionPerformed(null));
        await("the ACME row gone", () -> row(acme.getName()) == null);
    }
}
