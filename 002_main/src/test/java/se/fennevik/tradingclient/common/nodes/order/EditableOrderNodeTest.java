/*
 * Drives EditableOrderNode the way the order entry form does: each property is set on its own, the
 * node's send action is checked and fired on the Swing event thread, and the resulting private
 * order is found in the logged-in service's data model by its account. The first test sends a new
 * sell order and then changes it through a modify-mode node built from the received order. The
 * second test checks which combinations of price, volume and order type leave the send action
 * enabled.
 */
package se.fennevik.tradingclient.common.nodes.order;

import static org.junit.Assert.*;
import static se.fennevik.tradingclient.main.ExchangeFixture.await;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.marketmodel.OrderStatus;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.main.ExchangeFixture;

/** The order entry form's node: a new order and a modify round-trip through the exchange stand-in. */
public class EditableOrderNodeTest {

    /**
     * Set once by login before any test runs; order() reads this service's data model.
     */
    private static NGMConnectionService service;

    @BeforeClass
    public static void login() throws Exception {
        service = ExchangeFixture.loggedIn();
    }

    /**
     * Returns any order with this account, or null while none has arrived. The account acts as the
     * key, so each test should use an account that no other order in the session carries.
     */
    static PrivateOrderWrap order(String account) {
        return service.getDataModel().getOrders().stream().filter(o -> account.equals(o.getAccount())).findAny().orElse(null);
    }

    /**
     * A disabled action fails the test here instead of doing nothing. invokeAndWait runs the
     * action on the event thread and returns only after it has finished, so the caller's await
     * starts after the request has gone out.
     */
    static void send(Action a) throws Exception {
        assertTrue("send enabled", a.isEnabled());
        SwingUtilities.invokeAndWait(() -> a.actionPerformed(null));
    }

    @Test
    public void newOrderIsSentAndModified() throws Exception {
        EditableOrderNode n = EditableOrderNode.createInstance(Side.SELL, "ACME");
        n.setPropertyValue(OrderID.PRICE, 90500);
        n.setPropertyValue(OrderID.ORDER_VOLUME, 300L);
        n.setPropertyValue(OrderID.ACCOUNT, "ORD22");
        assertEquals("Sell", n.getSendAction().getValue(Action.NAME));
        assertEquals("no time before the exchange's", "", n.getProperty(OrderID.TIMESTAMP).stringValue());
        send(n.getSendAction());
        // The order reaches the data model asynchronously, so await polls until it appears or the
        // time runs out.
        await("the new order", () -> order("ORD22") != null);
        PrivateOrderWrap o = order("ORD22");
        assertEquals(OrderStatus.NEW, o.getStatus());
        assertEquals(Side.SELL, o.getSide());
        assertEquals(Integer.valueOf(90500), o.getPrice());
        assertEquals(Long.valueOf(300), o.getAvailVolume());

        // The modify node is built from a node that wraps the received order, so it carries that
        // order's id, which the send action's name shows.
        EditableOrderNode m = EditableOrderNode.createModifyInstance(OrderNode.createInstance(o));
        assertTrue(m.isModifyMode());
        assertEquals("Modify " + o.getOrderId(), m.getSendAction().getValue(Action.NAME));
        m.setPropertyValue(OrderID.PRICE, 91000);
        m.setPropertyValue(OrderID.ORDER_VOLUME, 200L);
        send(m.getSendAction());
        // order("ORD22") is looked up again on each poll and is not held from before the modify.
        await("the modified order", () -> order("ORD22").getPrice() == 91000);
        // The same order id after the change shows that the order was modified in place and not
        // replaced by a new one.
        assertEquals(o.getOrderId(), order("ORD22").getOrderId());
        assertEquals(Long.valueOf(200), order("ORD22").getAvailVolume());
    }

    @Test
    public void priceTickAndVolumeLotRules() throws Exception {
        EditableOrderNode n = EditableOrderNode.createInstance(Side.BUY, "ACME");
        Action send = n.getSendAction();
        n.setPropertyValue(OrderID.ORDER_VOLUME, 100L);
        assertFalse("a limit order without price", send.isEnabled());
        n.setPropertyValue(OrderID.PRICE, 10530);
        // Rounding happens when the property is set, so getPrice already returns the tick price:
        // 10530 gives 10550 and 9997 gives 10000.
        assertEquals("off-tick prices go to the nearest tick", Integer.valueOf(10550), n.getPrice());
        n.setPropertyValue(OrderID.PRICE, 9997);
        assertEquals(Integer.valueOf(10000), n.getPrice());
        assertTrue(send.isEnabled());
        n.setPropertyValue(OrderID.ORDER_VOLUME, 150L);
        // ACME's round lot is 100 (InstrumentListTest asserts this), so 150 disables sending and
        // 200 enables it again.
        assertFalse("volume not a lot multiple", send.isEnabled());
        n.setPropertyValue(OrderID.ORDER_VOLUME, 200L);
        assertTrue(send.isEnabled());
        // A zero price on a limit order disables sending, as a missing price did.
        n.setPropertyValue(OrderID.PRICE, 0);
        assertFalse(send.isEnabled());
        n.setPropertyValue(OrderID.ORDER_TYPE, PrivateOrder.OrderType.MARKET);
        n.setPropertyValue(OrderID.PRICE, 10000);
        n.setPropertyValue(OrderID.PRICE, 0); // the form locks a market order's price at 0
        assertTrue("a market order needs no price", send.isEnabled());
    }
}
