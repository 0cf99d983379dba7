/*
 * Attaches a RequestNotifyer to requests built from EditableOrderNode and follows two outcomes. A
 * request the exchange refuses ends FAILED, and its reason appears on the shared status line. A
 * request sent while the exchange process is suspended is listed in the timeout dialog once the
 * timeout task runs, and it still succeeds after the process resumes.
 */
package se.fennevik.tradingclient.common.util;

import static org.junit.Assert.*;
import static se.fennevik.tradingclient.main.ExchangeFixture.await;

import java.lang.reflect.Field;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;
import org.openide.awt.StatusDisplayer;

import se.fennevik.cf.scs.RequestType;
import se.fennevik.cf.scs.Requester;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.main.ExchangeFixture;

/** Progress of a request: the exchange's refusal, and a request left unanswered. */
public class RequestNotifyerTest {

    /** The error texts stay 5-20 s on the shared status line; other tests read it. */
    @After
    public void clearStatus() {
        // clear(0) removes the message at once instead of after its display time.
        StatusDisplayer.getDefault().setStatusText("", TCUtilities.TMP_ERROR).clear(0);
    }

    /**
     * Builds a NEW buy request without sending it, so the caller can attach the notifyer before
     * any reply can arrive.
     */
    static Requester request(String instrument, int price, long volume) {
        EditableOrderNode n = EditableOrderNode.createInstance(Side.BUY, instrument);
        n.setPropertyValue(OrderID.ORDER_VOLUME, volume);
        n.setPrice(price); // past the form's tick rounding
        return n.createRequest(RequestType.NEW);
    }

    @Test
    public void refusedAndUnansweredRequests() throws Exception {
        ExchangeFixture.loggedIn();
        // setPrice leaves 10530 off the tick, so the exchange receives it as it is and refuses it.
        Requester refused = request("ACME", 10530, 100);
        new RequestNotifyer(refused, "Sending");
        refused.send();
        await("the refusal", () -> refused.getStatus() == Requester.Status.FAILED);
        await("the failure text", () -> StatusDisplayer.getDefault().getStatusText().startsWith(
                "Request " + TCUtilities.getShortDecription(refused) + "Failed:Price 10530 is off the tick table"));

        Requester pending = request("NORD", 30000, 1);
        RequestNotifyer notifyer = new RequestNotifyer(pending, "Sending");
        // While the process is stopped the request stays unanswered. The finally block resumes the
        // process even if sending throws, so it does not stay frozen for later tests.
        ExchangeFixture.pause(true);
        try {
            pending.send();
            // Running the task directly skips the 60 s wait.
            notifyer.new TimedoutTask().run(); // what the timer runs after 60 s
        } finally {
            ExchangeFixture.pause(false);
        }
        // An empty invokeAndWait returns only after everything queued on the event thread before
        // it has run, so the dialog is read after those updates.
        SwingUtilities.invokeAndWait(() -> { });
        // timeoutPanel is private, so it is read by reflection. Any child component means at least
        // one request is listed.
        Field panel = TimeoutDialog.class.getDeclaredField("timeoutPanel");
        panel.setAccessible(true);
        assertTrue("the request is listed as not replied",
                ((JPanel) panel.get(TimeoutDialog.getInstance())).getComponentCount() > 0);
        // Once resumed, the exchange answers the held request late, and its status still turns
        // SUCCESSFUL.
        await("the late reply", () -> pending.getStatus() == Requester.Status.SUCCESSFUL);
    }
}
