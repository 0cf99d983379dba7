/*
 * Drives the test-data dialogs of the order and quote panels against a logged-in exchange fixture.
 * The test fills each panel's template node and uses send to type a count and press Send. It then
 * waits until that many copies appear in the data model, told apart by the accounts the panels
 * give them. A count that is not a number must instead put a refusal on the shared status line,
 * which clearStatus empties after the test.
 */
package se.fennevik.tradingclient.main.test;

import static org.junit.Assert.*;
import static se.fennevik.tradingclient.main.ExchangeFixture.await;
import static se.fennevik.tradingclient.main.components.order.TCEditOrderPartsTest.find;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;
import org.openide.awt.StatusDisplayer;
import org.openide.nodes.Node;

import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.common.nodes.quote.QuoteID;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.main.ExchangeFixture;
import se.fennevik.tradingclient.main.components.util.ExplorerManagerPanel;

/** The test-data dialogs of the order and quote panels: N copies of the entered order or quote. */
public class SendTestDataPanelsTest {

    /** The error texts stay 5-20 s on the shared status line; other tests read it. */
    @After
    public void clearStatus() {
        // setStatusText returns the message, and clear(0) removes it at once rather than after its
        // display time.
        StatusDisplayer.getDefault().setStatusText("", TCUtilities.TMP_ERROR).clear(0);
    }

    /** Types the count and presses Send. */
    static void send(JPanel panel, String count) throws Exception {
        // Runs on the EDT and blocks until the click has been handled. The sending itself may
        // still be under way, so callers await the result.
        SwingUtilities.invokeAndWait(() -> {
            // The count field is taken to be a plain text field, not a formatted one, whose
            // current text is one or more word characters. An emptied field would no longer match.
            JTextField n = find(panel, JTextField.class, t -> !(t instanceof JFormattedTextField) && t.getText().matches("\\w+"));
            n.setText(count);
            find(panel, JButton.class, b -> "Send".equals(b.getText())).doClick();
        });
    }

    static Node node(JPanel panel) {
        // The root of the panel's explorer is the order or quote template that Send copies.
        return find(panel, ExplorerManagerPanel.class, p -> true).getExplorerManager().getRootContext();
    }

    @Test
    public void sendTestOrdersAndQuotes() throws Exception {
        NGMConnectionService service = ExchangeFixture.loggedIn();
        JPanel[] p = new JPanel[2];
        SwingUtilities.invokeAndWait(() -> {
            p[0] = new SendTestOrdersPanel();
            p[1] = new SendTestQuotesPanel();
        });
        Node order = node(p[0]);
        ((TCAbstractNode) order).setPropertyValue(OrderID.ORDERBOOK_ID, "BOLT");
        ((TCAbstractNode) order).setPropertyValue(OrderID.PRICE, 3000);
        ((TCAbstractNode) order).setPropertyValue(OrderID.ORDER_VOLUME, 20L);
        // Three copies of the BOLT order at price 3000 and volume 20; the await counts exactly
        // three orders whose account starts with "TestOrder".
        send(p[0], "3");
        await("three test orders", () -> service.getDataModel().getOrders().stream()
                .filter(o -> o.getAccount() != null && o.getAccount().startsWith("TestOrder")).count() == 3);
        // "abc" is refused, and only the status text shows it.
        send(p[0], "abc");
        await("the refusal", () -> "abc is not a valid number".equals(StatusDisplayer.getDefault().getStatusText()));

        TCAbstractNode quote = (TCAbstractNode) node(p[1]);
        quote.setPropertyValue(QuoteID.ORDERBOOK_ID, "NORD");
        quote.setPropertyValue(QuoteID.BUY_PRICE, 2000);
        quote.setPropertyValue(QuoteID.SELL_PRICE, 2500);
        quote.setPropertyValue(QuoteID.TOTAL_BUY_VOLUME, 5L);
        quote.setPropertyValue(QuoteID.TOTAL_SELL_VOLUME, 5L);
        send(p[1], "2");
        // With a count of 2 the await names TestQuote1 as the last quote, and its arrival is taken
        // as the end of the send.
        await("the last test quote", () -> service.getDataModel().getQuotes().stream().anyMatch(q -> "TestQuote1".equals(q.getAccount())));
        send(p[1], "x");
        await("the refusal", () -> "x is not a valid number".equals(StatusDisplayer.getDefault().getStatusText()));
    }
}
