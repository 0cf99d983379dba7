/*
 * Logs in once, then checks the market tree from TopNodeService and the InstrumentList component.
 * The helpers names and child read children with getNodes(true), which asks for the complete child
 * list and not just what is already created. The tests cover the tree's segments, instruments and
 * properties, typing an id when there is no public data, and a search that rebuilds the list's
 * root with only the hits.
 */
package se.fennevik.tradingclient.main.components;

import static org.junit.Assert.*;
import static se.fennevik.tradingclient.main.ExchangeFixture.await;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.nodes.Node;
import org.openide.util.Lookup;

import se.fennevik.tradingclient.common.nodes.TopNodeService;
import se.fennevik.tradingclient.common.nodes.market.InstrID;
import se.fennevik.tradingclient.common.nodes.market.InstrumentNode;
import se.fennevik.tradingclient.main.ExchangeFixture;

/** Choosing an instrument: the market tree, the instrument list and its search. */
public class InstrumentListTest {

    @BeforeClass
    public static void login() throws Exception {
        ExchangeFixture.loggedIn();
    }

    /**
     * Returns the display names in child order.
     */
    static List<String> names(Node parent) {
        List<String> l = new ArrayList<>();
        for (Node n : parent.getChildren().getNodes(true)) {
            l.add(n.getDisplayName());
        }
        return l;
    }

    /**
     * Returns the first child with this display name, or null.
     */
    static Node child(Node parent, String displayName) {
        for (Node n : parent.getChildren().getNodes(true)) {
            if (displayName.equals(n.getDisplayName())) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void marketTreeShowsSegmentsInstrumentsAndTheirProperties() throws Exception {
        Node market = Lookup.getDefault().lookup(TopNodeService.class).getNGMTopNode();
        // Segments, and the equities below them, are expected in exactly this order.
        assertEquals(List.of("Bonds", "Certificates", "Equities"), names(market));
        Node equities = child(market, "Equities");
        assertEquals(List.of("ACME", "BOLT", "NORD"), names(equities));
        InstrumentNode acme = (InstrumentNode) child(equities, "ACME");
        assertEquals("SE0000000010", acme.getPropertyValue(InstrID.ISIN, String.class));
        // This round lot of 100 is what makes a volume of 150 invalid in EditableOrderNodeTest.
        assertEquals(Long.valueOf(100), acme.getRoundLotSize());
        assertEquals("SEK", acme.getTradedCurrency());
    }

    @Test
    public void typeAnInstrumentWithoutPublicData() throws Exception {
        // A one-element array lets the lambda running on the event thread hand the created list
        // back to the test thread.
        InstrumentList[] l = new InstrumentList[1];
        List<Object> events = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            l[0] = new InstrumentList();
            l[0].addItemListener(e -> events.add(e.getItem()));
            // addNotify is called by hand because the list is never placed in a window.
            l[0].addNotify();
            assertTrue(l[0].isInDataMode());
            // (choosing from the list needs a screen: its popup list lays itself out)
            // no public data: the id is typed
            l[0].setMode(InstrumentList.Mode.NO_DATA);
            l[0].setInstrumentID("SE0000108656");
            assertEquals("SE0000108656", l[0].getInstrumentID());
            // The id "-1" gives null from getInstrumentID.
            l[0].setInstrumentID("-1");
            assertNull(l[0].getInstrumentID());
        });
        // Setting ids must have fired at least one item event to the listener.
        assertFalse(events.isEmpty());
    }

    @Test
    public void searchLimitsTheListToTheHits() throws Exception {
        InstrumentList[] l = new InstrumentList[1];
        JTextField input = new JTextField();
        SwingUtilities.invokeAndWait(() -> {
            l[0] = new InstrumentList();
            l[0].addNotify();
            input.setText("R");
            // The search finishes later, so the await below polls until it is finished and the
            // list has left searched mode.
            l[0].searchedInputAction(input);
        });
        // With "R", Certificates keeps TURBO and Equities keeps NORD, so the root has two
        // children.
        await("the hits", () -> l[0].isSearchFinished() && !l[0].isInSearchedMode()
                && names(l[0].getExplorerManager().getRootContext()).size() == 2);
        Node root = l[0].getExplorerManager().getRootContext();
        assertEquals(List.of("TURBO"), names(child(root, "Certificates")));
        assertEquals(List.of("NORD"), names(child(root, "Equities")));

        SwingUtilities.invokeAndWait(() -> {
            // "ERI" matches no instrument, so the root ends up with no children.
            input.setText("ERI");
            l[0].searchedInputAction(input);
        });
        await("no hits", () -> l[0].isSearchFinished() && !l[0].isInSearchedMode()
                && names(l[0].getExplorerManager().getRootContext()).isEmpty());
    }
}
