/*
 * Places a sell of 5 and a buy of 2 on "NORD" at one price so that they trade 2, leaving the sell
 * live and the buy filled. The test then checks the related-trades filter and which context
 * actions enable. The static service is assigned by the test and read by find, so it must be set
 * before place or order runs.
 */
package se.fennevik.tradingclient.main.components.actions;

import static org.junit.Assert.*;
import static se.fennevik.tradingclient.main.ExchangeFixture.await;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.openide.util.lookup.Lookups;
import org.openide.windows.TopComponent;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;
import se.fennevik.tradingclient.main.ExchangeFixture;
import se.fennevik.tradingclient.main.windows.TradeListTopComponent;

/** Context actions of an order row: related trades, modify, new order from its orderbook. */
public class OrderContextActionsTest {

    private static NGMConnectionService service;

    static PrivateOrderWrap order(String account) throws Exception {
        // Waits until an order with this account shows up, live or deleted, then looks it up once
        // more to return it.
        await(account, () -> find(account) != null);
        return find(account);
    }

    static PrivateOrderWrap find(String account) {
        for (PrivateOrderWrap o : service.getDataModel().getOrders()) {
            if (account.equals(o.getAccount())) {
                return o;
            }
        }
        // A filled order may leave the live list, so deleted orders are searched too; null means
        // neither list has the account.
        List<String> deleted = new ArrayList<>();
        service.getDataModel().getDeletedOrderIDs(deleted);
        for (String id : deleted) {
            if (account.equals(service.getDataModel().getDeletedOrder(id).getAccount())) {
                return service.getDataModel().getDeletedOrder(id);
            }
        }
        return null;
    }

    static void place(Side side, long volume, String account) throws Exception {
        EditableOrderNode n = EditableOrderNode.createInstance(side, "NORD");
        // Both orders use price 44000, so the later buy meets the resting sell.
        n.setPropertyValue(OrderID.PRICE, 44000);
        n.setPropertyValue(OrderID.ORDER_VOLUME, volume);
        n.setPropertyValue(OrderID.ACCOUNT, account);
        // The send action runs on the Swing event thread; invokeAndWait returns only after it has
        // run.
        SwingUtilities.invokeAndWait(() -> n.getSendAction().actionPerformed(null));
    }

    /** The filter of the trade window the action opens (it becomes the activated window). */
    static String filterOfNewTradeWindow(Action related) throws Exception {
        // Comparing the activated window before and after shows that the action activated a
        // different one. The cast fails if that window is not a TradeListTopComponent.
        TopComponent before = TopComponent.getRegistry().getActivated();
        SwingUtilities.invokeAndWait(() -> related.actionPerformed(null));
        TopComponent tc = TopComponent.getRegistry().getActivated();
        assertNotSame(before, tc);
        Properties p = new Properties();
        ((TradeListTopComponent) tc).getTableInstance().writeSettings(p, "t");
        return p.getProperty("t.filterText");
    }

    @Test
    public void relatedTradesModifyAndNewFromOrderbook() throws Exception {
        service = ExchangeFixture.loggedIn();
        place(Side.SELL, 5, "REL-S");
        place(Side.BUY, 2, "REL-B");
        OrderNode sell = OrderNode.createInstance(order("REL-S"));
        OrderNode buy = OrderNode.createInstance(order("REL-B"));
        // A traded volume of 2 means the buy's whole volume matched.
        await("the trade", () -> Long.valueOf(2).equals(sell.getPropertyValue(OrderID.TRADED_VOLUME, Long.class)));

        RelatedTradesAction related = new RelatedTradesAction();
        // One order gives a filter on its side's order-ID column; two orders give their IDs
        // separated by a space.
        assertEquals("'Sell Order ID':" + sell.getOrderID(),
                filterOfNewTradeWindow(related.createContextAwareInstance(Lookups.singleton(sell))));
        assertEquals(sell.getOrderID() + " " + buy.getOrderID(),
                filterOfNewTradeWindow(related.createContextAwareInstance(Lookups.fixed(sell, buy))));

        SwingUtilities.invokeAndWait(() -> {
            assertTrue(new ModifyOrderAction().createContextAwareInstance(Lookups.singleton(sell)).isEnabled());
            assertFalse("a filled order is dead", new ModifyOrderAction().createContextAwareInstance(Lookups.singleton(buy)).isEnabled());
            assertTrue(new NewFromOrderbookNode().createContextAwareInstance(Lookups.singleton(sell)).isEnabled());
            assertFalse(new NewFromOrderbookNode().createContextAwareInstance(Lookups.fixed(sell, buy)).isEnabled());
        });
    }
}
