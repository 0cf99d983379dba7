/*
 * Places the order entry form's parts in a Host that provides an ExplorerManager, whose root
 * context is the edited EditableOrderNode. The test then drives their buttons, combo box, spinner
 * and party-ID field on the Swing event thread. Once the order is sent, each extended field is
 * checked on the order the data model reports. Making a modify node the root afterwards checks
 * that the parts take their state from the sent order.
 */
package se.fennevik.tradingclient.main.components.order;

import static org.junit.Assert.*;
import static se.fennevik.tradingclient.main.ExchangeFixture.await;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Color;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.openide.explorer.ExplorerManager;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.marketmodel.OrderCapacity;
import se.fennevik.marketmodel.OrderOrigination;
import se.fennevik.marketmodel.OrderRestriction;
import se.fennevik.marketmodel.PartyIdSource;
import se.fennevik.marketmodel.PartyIds;
import se.fennevik.marketmodel.PartyRole;
import se.fennevik.marketmodel.PartyRoleQualifier;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.marketmodel.Side;
import se.fennevik.marketmodel.UnmanagedOrderAction;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;
import se.fennevik.tradingclient.main.ExchangeFixture;
import se.fennevik.tradingclient.main.components.util.PartyId.PartyIdComponent;

/** The extended order parameters as the order entry form's parts set them, sent to the exchange. */
public class TCEditOrderPartsTest {

    /** The form's parts in a host that hands them the edited node, as the order entry window does. */
    static class Host extends JPanel implements ExplorerManager.Provider {
        /**
         * Parts placed under Host can find this manager through their ExplorerManager.Provider
         * ancestor.
         */
        final ExplorerManager em = new ExplorerManager();

        @Override
        public ExplorerManager getExplorerManager() {
            return em;
        }
    }

    public static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
        // Searches depth-first in component order: a matching child is returned before its own
        // children are searched, and null means nothing matched.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && p.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T t = find((Container) child, type, p);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static AbstractButton button(Container c, String text) {
        // Matches the button text exactly; if no button matches, the test fails with that text as
        // the message.
        AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()));
        assertNotNull(text, b);
        return b;
    }

    @Test
    public void extendedParametersReachTheExchange() throws Exception {
        NGMConnectionService service = ExchangeFixture.loggedIn();
        EditableOrderNode node = EditableOrderNode.createInstance(Side.BUY, "NORD");
        node.setPropertyValue(OrderID.PRICE, 20000);
        node.setPropertyValue(OrderID.ORDER_VOLUME, 10L);
        node.setPropertyValue(OrderID.ACCOUNT, "EXT24");
        // The preset client ID "5" with qualifier ALGORITHM is what the typed digit below extends.
        node.setPropertyValue(OrderID.PARTY_IDS, PartyIds.shortCodes()
                .add(PartyRole.CLIENT_ID, PartyRoleQualifier.ALGORITHM, "5", PartyIdSource.SHORT_CODE_IDENTIFIER).build());
        Host host = new Host();
        TCEditTIF tif = new TCEditTIF();
        TCEditIceberg ice = new TCEditIceberg();
        TCEditPartyID party = new TCEditPartyID();
        // All parts sit in one panel under host, so button(host, ...) searches every one of them.
        Component[] parts = {tif, ice, party, new TCEditUMOAction(), new TCEditOrderType(), new TCEditOrderCapacity(),
            new TCEditOrderOrigination(), new TCEditOrderRestriction(), new TCEditOrderAttributes()};
        SwingUtilities.invokeAndWait(() -> {
            host.setLayout(new BorderLayout());
            JPanel box = new JPanel();
            for (Component part : parts) {
                box.add(part);
            }
            host.add(box);
            // addNotify is called by hand because the host is never shown in a window; the root
            // context is set after it.
            host.addNotify();
            host.em.setRootContext(node);

            // fill or kill leaves no room for an iceberg; good till date does, and takes an expiry
            JComboBox<?> tifCombo = find(tif, JComboBox.class, c -> true);
            // Fill or kill disables the Iceberg button and good till date enables it again.
            tifCombo.setSelectedItem(PrivateOrder.TimeInForce.FILL_OR_KILL);
            assertFalse(button(ice, "Iceberg").isEnabled());
            tifCombo.setSelectedItem(PrivateOrder.TimeInForce.GOOD_TILL_DATE);
            assertTrue(button(ice, "Iceberg").isEnabled());
            JSpinner expires = find(tif, JSpinner.class, c -> true);
            // getNextValue moves the expiry one spinner step forward; the send checks later that
            // it lies after the current time.
            expires.setValue(expires.getNextValue());
            button(ice, "Iceberg").doClick();
            // A display volume of 2 out of the order volume of 10.
            node.setPropertyValue(OrderID.DISPLAY_VOLUME, 2L);
            button(host, "Cancel").doClick();
            button(host, "Price Stabilization").doClick();
            button(host, "Risk Reduction Order").doClick();
            button(host, "AOTC").doClick();
            button(host, "DEA").doClick();

            JTextField client = find(party, PartyIdComponent.class, c -> true).getjTextInput();
            // a digit typed after the preset id keeps the entry's qualifier
            client.setCaretPosition(1);
            client.replaceSelection("6");
            assertTrue(node.getPartyIDs().toString(), node.getPartyIDs().toString().contains("CLIENT_ID(ALGORITHM)=56 "));
            client.setText("x y");
            // The field turns a colour other than white for the short code "x y".
            assertNotEquals("a bad short code is shown", Color.WHITE, client.getBackground());
            // Only this last value, "777", is expected on the sent order.
            client.setText("777");
        });
        SwingUtilities.invokeAndWait(() -> node.getSendAction().actionPerformed(null));
        await("the order", () -> service.getDataModel().getOrders().stream().anyMatch(o -> "EXT24".equals(o.getAccount())));
        PrivateOrderWrap o = service.getDataModel().getOrders().stream().filter(x -> "EXT24".equals(x.getAccount())).findAny().get();
        assertEquals(PrivateOrder.TimeInForce.GOOD_TILL_DATE, o.getTimeInForce());
        // The expiry is compared with the current time in microseconds (milliseconds × 1000).
        assertTrue(o.getExpireTime() > System.currentTimeMillis() * 1000);
        // The iceberg choice shows as refresh method INITIAL and display volume 2.
        assertEquals(PrivateOrder.RefreshMethod.INITIAL, o.getRefreshMethod());
        assertEquals(Long.valueOf(2), o.getDisplayVolume());
        assertEquals(UnmanagedOrderAction.CANCEL, o.getUnmanagedOrderAction());
        assertTrue(o.getRestrictions().contains(OrderRestriction.ISSUE_PRICE_STABILIZATION));
        assertEquals(1, o.getOrderAttributes().size());
        // After the "AOTC" button was clicked, the sent capacity is expected to be OTHER.
        assertEquals(OrderCapacity.OTHER, o.getOrderCapacity());
        assertEquals(OrderOrigination.DEA, o.getOrderOrigination());
        assertEquals("777", o.getPartyIds().stream().filter(p -> p.getRole() == PartyRole.CLIENT_ID).findAny().get().getId());

        // the parts take the sent order when it is opened for a modify
        EditableOrderNode m = EditableOrderNode.createModifyInstance(OrderNode.createInstance(o));
        // Setting the modify node as root makes the parts show the sent order, so Iceberg is
        // selected.
        SwingUtilities.invokeAndWait(() -> {
            host.em.setRootContext(m);
            assertTrue(button(ice, "Iceberg").isSelected());
            // an exchange update of the modified order leaves the capacity locked
            m.updateNode();
            assertFalse(button(host, "AOTC").isEnabled());
        });
    }
}
