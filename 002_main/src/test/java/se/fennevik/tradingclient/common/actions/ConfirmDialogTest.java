/*
 * Covers both paths of the order confirmation. With the ORDER_NEW confirm key switched off,
 * TCUtilities.showConfirmDialog returns false and leaves the request unsent, so sending is up to
 * the caller. With a dialog, no request is sent until the send button fires; after that, the test
 * waits for each request's own outcome and for the button to turn into an enabled OK.
 */
package se.fennevik.tradingclient.common.actions;

import static org.junit.Assert.*;
import static se.fennevik.tradingclient.main.ExchangeFixture.await;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.openide.util.Lookup;

import se.fennevik.cf.scs.RequestType;
import se.fennevik.cf.scs.Requester;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.main.ExchangeFixture;

/** "Are you sure?": nothing is sent before the send button, then each request's outcome is shown. */
public class ConfirmDialogTest {

    /**
     * Builds a new sell request for BOLT; it stays CREATED until its send method runs.
     */
    static Requester request(int price, long volume) {
        EditableOrderNode n = EditableOrderNode.createInstance(Side.SELL, "BOLT");
        n.setPropertyValue(OrderID.ORDER_VOLUME, volume);
        n.setPrice(price);
        return n.createRequest(RequestType.NEW);
    }

    @Test
    public void sendsOnlyWhenConfirmed() throws Exception {
        ExchangeFixture.loggedIn();
        ConfirmManager cm = Lookup.getDefault().lookup(ConfirmManager.class);
        cm.setConfirmKey(ConfirmManager.ConfirmKey.ORDER_NEW, false);
        Requester off = request(77000, 10);
        assertFalse("no dialog: the caller sends", TCUtilities.showConfirmDialog(off::send, List.of(off), "New Order",
                ConfirmManager.ConfirmKey.ORDER_NEW, null));
        assertEquals(Requester.Status.CREATED, off.getStatus());

        // The two requests differ only in volume, and the later wait expects the first to succeed
        // and the second to fail.
        Requester ok = request(77000, 10), refused = request(77000, 15);
        List<Requester> reqs = List.of(ok, refused);
        ConfirmDialog.Config c = new ConfirmDialog.Config();
        c.setSendText("New Order");
        ConfirmDialog d = new ConfirmDialog(c, reqs, () -> reqs.forEach(Requester::send));
        // The send button is read from the private field b1 by reflection, so renaming that field
        // breaks this test.
        Field f = ConfirmDialog.class.getDeclaredField("b1");
        f.setAccessible(true);
        JButton send = (JButton) f.get(d);
        assertEquals("New Order", send.getText());
        assertEquals(Requester.Status.CREATED, ok.getStatus());
        // The click runs on the event thread, as a real button press would.
        SwingUtilities.invokeAndWait(() -> d.actionPerformed(new ActionEvent(send, 0, "send")));
        await("both answers", () -> ok.getStatus() == Requester.Status.SUCCESSFUL && refused.getStatus() == Requester.Status.FAILED);
        // The empty task runs only after every event queued before it, so the dialog's answer
        // updates are processed before the last wait.
        SwingUtilities.invokeAndWait(() -> { });
        await("the dialog done", () -> send.isEnabled() && "OK".equals(send.getText()));
    }
}
