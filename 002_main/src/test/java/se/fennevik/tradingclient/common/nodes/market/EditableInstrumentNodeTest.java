/*
 * Modifies the financial status of the instrument TURBO and checks it through the instrument node.
 * A dummy instance, with nothing chosen, cannot send. A modify instance with no status chosen
 * creates no request and reports a failure code to its listeners. Once a status is set, the send
 * action changes the instrument, and a second modify instance sets it back to REGULAR.
 */
package se.fennevik.tradingclient.common.nodes.market;

import static org.junit.Assert.*;
import static se.fennevik.tradingclient.main.ExchangeFixture.await;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.openide.util.Lookup;

import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.cf.scs.Requester;
import se.fennevik.cf.scs.UserSecurityFinancialStatus;
import se.fennevik.tradingclient.common.nodes.TopNodeService;
import se.fennevik.tradingclient.main.ExchangeFixture;

/** Modifying an instrument's financial status, as the instrument editor sends it. */
public class EditableInstrumentNodeTest {

    @Test
    public void financialStatusIsModified() throws Exception {
        ExchangeFixture.loggedIn();
        // Expects TURBO to start as REGULAR, which the restore at the end of the test relies on.
        InstrumentNode turbo = Lookup.getDefault().lookup(TopNodeService.class).getInstrumentNode("TURBO");
        assertEquals(UserSecurityFinancialStatus.REGULAR, turbo.getUserVisibleFinancialStatus());

        assertFalse("nothing chosen", EditableInstrumentNode.createDummyInstance().getSendAction().isEnabled());
        EditableInstrumentNode edit = EditableInstrumentNode.createModifyInstance(turbo);
        Action send = edit.getSendAction();
        assertEquals("Modify TURBO", send.getValue(Action.NAME));

        List<Integer> failures = new ArrayList<>();
        // Records only the failure codes; the sent and success callbacks are left empty.
        edit.addRequestListener(new RequestCallback() {
            public void requestFailed(Requester r, Requester.Status s, int code, String text, long t) {
                failures.add(code);
            }

            public void requestSent(Requester r, Requester.Status s) {
            }

            public void requestSuccessful(Requester r, Requester.Status s, long t) {
            }
        });
        // With no status chosen, createRequest returns null and reports the single code 903 that
        // is asserted next.
        assertNull(edit.createRequest(RequestType.MODIFY));
        assertEquals("no financial status chosen", List.of(903), failures);

        edit.setFinancialStatusDefinedByUser(UserSecurityFinancialStatus.KNOCK);
        SwingUtilities.invokeAndWait(() -> send.actionPerformed(null));
        // The wait is on the original node, so the change must travel back from the exchange
        // before it passes.
        await("the knock-out", () -> turbo.getUserVisibleFinancialStatus() == UserSecurityFinancialStatus.KNOCK);

        // A fresh modify instance is used to set the status back, so that later tests find TURBO
        // as REGULAR again.
        EditableInstrumentNode back = EditableInstrumentNode.createModifyInstance(turbo);
        back.setFinancialStatusDefinedByUser(UserSecurityFinancialStatus.REGULAR);
        SwingUtilities.invokeAndWait(() -> back.getSendAction().actionPerformed(null));
        await("regular again", () -> turbo.getUserVisibleFinancialStatus() == UserSecurityFinancialStatus.REGULAR);
    }
}
