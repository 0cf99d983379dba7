/*
 * Places three buy orders, each under its own account, then runs the order list's suspend,
 * activate and delete actions on them. Each action is built for a node selection, and the test
 * checks whether it is enabled for that selection. A suspended order can be activated but not
 * suspended again. Deleting several orders removes all of them from the data model. A delete
 * action whose selection has only canceled orders is disabled, and running it anyway shows a
 * refusal on the status line.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import static org.junit.Assert.*;
import static se.fennevik.tradingclient.main.ExchangeFixture.await;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;
import org.openide.awt.StatusDisplayer;
import org.openide.util.lookup.Lookups;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.marketmodel.OrderStatus;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.main.ExchangeFixture;

/** The order list's context actions (suspend, activate, delete) on the selected orders. */
public class OrderActionTest {

    /** The error texts stay 5-20 s on the shared status line; other tests read it. */
    @After
    public void clearStatus() {
        // Clears the message at once (delay 0) rather than letting it stay on the status line.
        StatusDisplayer.getDefault().setStatusText("", TCUtilities.TMP_ERROR).clear(0);
    }

    /**
     * Static because wrap, which placed also uses, needs it; each test sets it before placing
     * orders.
     */
    private static NGMConnectionService service;

    /**
     * Sends the order through the node's own send action on the event thread and waits until the
     * data model holds an order with this account. The accounts are unique, so the returned node
     * is exactly the order just placed.
     */
    static OrderNode placed(String account) throws Exception {
        EditableOrderNode n = EditableOrderNode.createInstance(Side.BUY, "BOLT");
        n.setPropertyValue(OrderID.PRICE, 5000);
        n.setPropertyValue(OrderID.ORDER_VOLUME, 10L);
        n.setPropertyValue(OrderID.ACCOUNT, account);
        SwingUtilities.invokeAndWait(() -> n.getSendAction().actionPerformed(null));
        await(account, () -> wrap(account) != null);
        return OrderNode.createInstance(wrap(account));
    }

    static PrivateOrderWrap wrap(String account) {
        // Returns null once no order has the account, which is how the deletion is detected below.
        return service.getDataModel().getOrders().stream().filter(o -> account.equals(o.getAccount())).findAny().orElse(null);
    }

    static Action on(OrderAction action, OrderNode... nodes) {
        // A fixed lookup of the nodes plays the role of the table selection the action would
        // normally receive.
        return action.createContextAwareInstance(Lookups.fixed((Object[]) nodes));
    }

    @Test
    public void suspendActivateAndDeleteSelectedOrders() throws Exception {
        service = ExchangeFixture.loggedIn();
        OrderNode a = placed("ACT1"), b = placed("ACT2"), c = placed("ACT3");

        assertFalse("only suspended orders are activated", on(OrderActionManager.getActivateAction(), a).isEnabled());
        Action suspend = on(OrderActionManager.getSuspendAction(), a);
        assertTrue(suspend.isEnabled());
        suspend.actionPerformed(null);
        await("suspended", () -> a.getStatus() == OrderStatus.SUSPENDED);
        assertFalse(on(OrderActionManager.getSuspendAction(), a).isEnabled());
        on(OrderActionManager.getActivateAction(), a).actionPerformed(null);
        await("active again", () -> a.getStatus() == OrderStatus.NEW);

        // One action deletes all three selected orders.
        on(OrderActionManager.getDeleteAction(), a, b, c).actionPerformed(null);
        await("deleted", () -> wrap("ACT1") == null && wrap("ACT2") == null && wrap("ACT3") == null);
        // The node still reports the final status of an order that is no longer in the data model.
        assertEquals(OrderStatus.CANCELED, c.getStatus());

        // a and c are both canceled, so the selection holds no valid order.
        Action dead = on(OrderActionManager.getDeleteAction(), a, c);
        assertFalse(dead.isEnabled());
        // Runs even though the action is disabled, so that the refusal message can be checked.
        dead.actionPerformed(null);
        await("the refusal", () -> "Can't send order requests, no valid orders selected for this action"
                .equals(StatusDisplayer.getDefault().getStatusText()));
    }
}
