/*
 * Checks that the order list window adds, updates and removes rows as own orders are sent,
 * modified and deleted through the exchange fixture. The window is built on the EDT, and its
 * explorer root is the list whose children are the rows. Each step sends through the same actions
 * the client uses and then awaits the change, because the updates arrive on the private channel.
 * row finds a row by order id and gives null when there is none, so the same lookup serves to wait
 * for a row to appear or to disappear.
 */
package se.fennevik.tradingclient.main.windows;

import static org.junit.Assert.*;
import static se.fennevik.tradingclient.main.ExchangeFixture.await;

import javax.swing.SwingUtilities;

import org.junit.Test;
import org.openide.nodes.Node;
import org.openide.util.lookup.Lookups;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.nodes.actions.OrderActionManager;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;
import se.fennevik.tradingclient.main.ExchangeFixture;

/** The order list window follows the private channel: new, modified and deleted orders. */
public class OrderListTopComponentTest {

    static Node row(Node list, String orderId) {
        // Every child is cast to OrderNode, so any other kind of row would throw here.
        for (Node n : list.getChildren().getNodes(true)) {
            if (orderId.equals(((OrderNode) n).getOrderID())) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void rowsFollowTheOrders() throws Exception {
        NGMConnectionService service = ExchangeFixture.loggedIn();
        OrderListTopComponent[] tc = new OrderListTopComponent[1];
        SwingUtilities.invokeAndWait(() -> {
            tc[0] = OrderListTopComponent.createInstance();
            // The window is never shown, so addNotify is called directly.
            tc[0].addNotify();
        });
        Node list = tc[0].getExplorerManager().getRootContext();

        EditableOrderNode n = EditableOrderNode.createInstance(Side.BUY, "GOV10");
        n.setPropertyValue(OrderID.PRICE, 97000);
        n.setPropertyValue(OrderID.ORDER_VOLUME, 2000L);
        // The account LIST30 is how the test finds this order in the data model before it knows
        // the order id.
        n.setPropertyValue(OrderID.ACCOUNT, "LIST30");
        SwingUtilities.invokeAndWait(() -> n.getSendAction().actionPerformed(null));
        await("the order", () -> service.getDataModel().getOrders().stream().anyMatch(o -> "LIST30".equals(o.getAccount())));
        // The order id is read from the model's wrap; the row lookups below use it.
        PrivateOrderWrap o = service.getDataModel().getOrders().stream().filter(x -> "LIST30".equals(x.getAccount())).findAny().get();
        await("its row", () -> row(list, o.getOrderId()) != null);

        // The modify node is built from the row's own node, so it carries the order being changed;
        // only the price changes, from 97000 to 97500.
        EditableOrderNode m = EditableOrderNode.createModifyInstance((OrderNode) row(list, o.getOrderId()));
        m.setPropertyValue(OrderID.PRICE, 97500);
        SwingUtilities.invokeAndWait(() -> m.getSendAction().actionPerformed(null));
        // The same row must now show the new price through the wrap in its lookup.
        await("the row's new price", () -> Integer.valueOf(97500).equals(row(list, o.getOrderId()).getLookup()
                .lookup(PrivateOrderWrap.class).getPrice()));

        // The delete action runs on the row alone, given to it through a single-item lookup as its
        // context.
        OrderActionManager.getDeleteAction().createContextAwareInstance(Lookups.singleton(row(list, o.getOrderId()))).actionPerformed(null);
        await("the row gone", () -> row(list, o.getOrderId()) == null);
    }
}
