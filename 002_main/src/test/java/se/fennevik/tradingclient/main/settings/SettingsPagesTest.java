/*
 * Each test builds an Options page controller and calls update to load the stored preferences into
 * its panel. It then edits the Swing components, found by type or by label text, and calls
 * applyChanges. Finally it checks both the preferences and the live objects that read them: the
 * channels, the confirm manager, the order and trade defaults, and the sound player. Picks such as
 * get(0) follow the depth-first component order, so they depend on the panel layout. Most tests
 * restore what they changed in finally blocks, because the user preferences and the logged-in
 * fixture are shared with other tests.
 */
package se.fennevik.tradingclient.main.settings;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXList;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.awt.Actions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

import se.fennevik.cf.fms.service.ChannelConfig;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.SCSChannelConfig;
import se.fennevik.marketmodel.OrderRestriction;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.actions.ConfirmManager;
import se.fennevik.tradingclient.common.actions.ConfirmManager.ConfirmKey;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;
import se.fennevik.tradingclient.common.util.GUIReadyNotifier;
import se.fennevik.tradingclient.common.util.GUIReadyNotifierImpl;
import se.fennevik.tradingclient.main.ExchangeFixture;
import se.fennevik.tradingclient.main.sound.InternalSound;
import se.fennevik.tradingclient.main.sound.SoundPlayer;
import se.fennevik.tradingclient.main.sound.UserDefinedSoundsHolder;

/** The Options pages as the Options dialog drives them: update, edits in the panel, applyChanges. */
public class SettingsPagesTest {

    /**
     * Storing a page refreshes the main window title. Headless there is no main window, so the
     * title handler is made to wait for a GUI that does not come.
     */
    @BeforeClass
    public static void titleHandlerWithoutWindow() throws Exception {
        GUIReadyNotifier n = Lookup.getDefault().lookup(GUIReadyNotifier.class);
        // Pending EDT work runs first, so the flag read next is settled.
        SwingUtilities.invokeAndWait(() -> { });
        Field ready = GUIReadyNotifierImpl.class.getDeclaredField("guiReady");
        ready.setAccessible(true);
        boolean was = ready.getBoolean(n);
        // guiReady is false only while the title handler singleton is created, so the handler
        // waits for a GUI. The old value is then put back for everyone else.
        ready.setBoolean(n, false);
        TitleServerInfoHandler.getInstance();
        ready.setBoolean(n, was);
    }

    /**
     * Depth-first walk: a matching container is added and then searched, so nested matches follow
     * their parent in the list.
     */
    private static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    private static <T extends AbstractButton> T button(Container c, Class<T> type, String text) {
        for (T b : all(c, type)) {
            // Bundle texts may carry a mnemonic ampersand, which the shown button text lacks, so
            // it is cut before comparing.
            if (Actions.cutAmpersand(text).equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static String text(Class<?> c, String key) {
        return NbBundle.getMessage(c, key);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms and fails once 15 s pass without the condition holding.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** Channel pages ask to log out first when connected; the tests log out instead. */
    private static NGMConnectionService loggedOut() throws Exception {
        // Logging in first ensures the service exists, then every channel is logged out.
        NGMConnectionService s = ExchangeFixture.loggedIn();
        s.logoutAllAndWait();
        return s;
    }

    @Test
    public void privateChannelSettingsAreStoredAndUsedByTheChannel() throws Exception {
        NGMConnectionService s = loggedOut();
        int port = ExchangeFixture.exchangePort();
        PrivateChannelController c = new PrivateChannelController();
        c.update();
        JTextArea servers = all(c.getPanel(), JTextArea.class).get(0);
        JPasswordField password = all(c.getPanel(), JPasswordField.class).get(0);
        String oldServers = servers.getText();
        String oldPassword = new String(password.getPassword());
        try {
            // The first server, on port 1, refuses connections, so the channel has to move on to
            // the exchange port.
            servers.setText("127.0.0.1:1\n127.0.0.1:" + port);
            password.setText("wrong");
            c.changed();
            c.applyChanges();
            // The lines are stored comma-joined under "Private.hosts".
            assertEquals("127.0.0.1:1,127.0.0.1:" + port, SettingsUtil.getChannelPref().get("Private.hosts", null));
            Channel priv = s.getPrivateChannel();
            priv.requestLogin();
            waitFor(() -> priv.getStatus().startsWith("Connect failed"));
            // the first server refuses, the second is reached and refuses the new password
            assertTrue(priv.getStatus(), priv.getStatus().contains("INVALID_CREDENTIAL"));
        } finally {
            servers.setText(oldServers);
            password.setText(oldPassword);
            c.changed();
            // Puts the old servers and password back through the same changed and applyChanges
            // path.
            c.applyChanges();
        }
    }

    @Test
    public void serverListIsSplitAtBlanksAndCommasAndABadPortBecomes1234() {
        ChannelSettings cs = new ChannelSettings(false, new PrivateChannelController());
        cs.load(SettingsUtil.getPrivateConfig());
        JTextArea area = all(cs, JTextArea.class).get(0);
        // Entries are split at blanks, tabs, newlines and commas. "h1:9001" is kept, "h2:x" gets
        // port 1234, "noport" is dropped and "h3:80:9" keeps only h3:80.
        area.setText(" h1:9001,h2:x\n\nnoport\th3:80:9 ");
        assertEquals("[h1:9001, h2:1234, h3:80]", cs.asChannelConfig().getAddresses().toString());
        assertTrue(cs.valid());
        area.setText("");
        // An empty server list makes the page invalid.
        assertFalse(cs.valid());
        // servers copied in, as from the private channel, into a panel that has no controller
        ChannelSettings plain = new ChannelSettings();
        // setValues fills the servers directly, without a controller or stored config.
        plain.setValues(Arrays.asList(new ChannelConfig.Address("h1", 9101), new ChannelConfig.Address("h2", 9102)), "u", "p", true);
        assertEquals("[h1:9101, h2:9102]", plain.asChannelConfig().getAddresses().toString());
    }

    @Test
    public void publicChannelsAreAddedRemovedAndDerivedFromThePrivateOne() throws Exception {
        NGMConnectionService s = loggedOut();
        Preferences p = SettingsUtil.getChannelPref();
        // The original channel list is kept so the finally block can trim back to it.
        String channels = p.get("channels", null);
        PublicChannelController c = new PublicChannelController();
        c.update();
        JButton add = button(c.getPanel(), JButton.class, text(PublicChannelPanel.class, "PublicChannelPanel.add.text"));
        JButton remove = button(c.getPanel(), JButton.class, text(PublicChannelPanel.class, "PublicChannelPanel.remove.text"));
        SCSChannelConfig first = SettingsUtil.getPublicConfig().get(0);
        // With only one public channel, remove starts disabled.
        assertFalse(remove.isEnabled());
        try {
            add.doClick();
            assertTrue(remove.isEnabled());
            c.applyChanges();
            // The added channel is appended to the comma list as "Public-2".
            assertEquals(channels + ",Public-2", p.get("channels", null));
            SCSChannelConfig second = SettingsUtil.getPublicConfig().get(1);
            // The new channel takes the first channel's port plus one. Its user is "PUB-2" plus
            // the first user's suffix from its last '-', so "PUB-1-X" would give "PUB-2-X".
            assertEquals(first.getAddresses().get(0).getPort() + 1, second.getAddresses().get(0).getPort());
            String user = first.getUser();
            assertEquals("PUB-2" + user.substring(user.lastIndexOf('-')), second.getUser());
            // applyChanges also pushes the configs to the live public channel, which now has two
            // children.
            assertEquals(2, s.getPublicChannel().getChildChannels().size());

            remove.doClick();
            c.applyChanges();
            assertEquals(channels, p.get("channels", null));
            assertEquals(Collections.singletonList(first.getId()),
                    s.getPublicChannel().getChildChannels().stream().map(Channel::getChannelID).toList());
        } finally {
            // Stores only as many configs as there were channels originally, then resets the live
            // channel to them.
            ChannelConfigUtil.store(ChannelConfigUtil.load(p).subList(0, channels.split(",").length), p);
            s.resetPublicSettings(SettingsUtil.getPublicConfig());
        }
        c.update();
        // Deriving from the private config takes its first port plus 100 and the same user.
        button(c.getPanel(), JButton.class, text(PublicChannelPanel.class, "PublicChannelPanel.deriveFromPrivateBtn.text")).doClick();
        SCSChannelConfig derived = c.getPanel().getConfigs().get(0);
        SCSChannelConfig priv = SettingsUtil.getPrivateConfig();
        assertEquals(priv.getAddresses().get(0).getPort() + 100, derived.getAddresses().get(0).getPort());
        assertEquals(priv.getUser(), derived.getUser());
        // applyChanges is not called, so the derived config is only a panel edit; update reloads
        // the stored settings.
        c.update();
    }

    @Test
    public void confirmationPageIsTheConfirmManagerThatDecidesOnTheDialog() throws Exception {
        ConfirmOptionsPanelController c = ConfirmOptionsPanelController.getDefault();
        // The controller and the looked-up ConfirmManager are the same object, so the page's
        // settings are what decides on the dialog.
        assertSame(Lookup.getDefault().lookup(ConfirmManager.class), c);
        Preferences p = SettingsUtil.getConfirmPref();
        // The unknown key checks that loading skips it and still reads ORDER_NEW.
        p.putBoolean("NO_SUCH_KEY", true);
        p.putBoolean(ConfirmKey.ORDER_NEW.name(), true);
        c.update(); // an unknown stored key does not stop the others from loading
        assertTrue(button(c.getPanel(), javax.swing.JCheckBox.class, ConfirmKey.ORDER_NEW.toString()).isSelected());
        try {
            // The clicks turn ORDER_NEW off and ORDER_DELETE on.
            button(c.getPanel(), javax.swing.JCheckBox.class, ConfirmKey.ORDER_NEW.toString()).doClick();
            button(c.getPanel(), javax.swing.JCheckBox.class, ConfirmKey.ORDER_DELETE.toString()).doClick();
            c.applyChanges();
            assertTrue(c.showDialog(ConfirmKey.ORDER_DELETE));
            assertFalse(c.showDialog(ConfirmKey.ORDER_NEW));
            boolean[] sent = {false};
            // With ORDER_NEW off, showConfirmDialog returns false and does not run the given
            // action itself.
            assertFalse(TCUtilities.showConfirmDialog(ConfirmKey.ORDER_NEW, () -> sent[0] = true, new ArrayList<>(), null));
            assertFalse(sent[0]);
        } finally {
            p.remove("NO_SUCH_KEY");
            c.setConfirmKey(ConfirmKey.ORDER_DELETE, false);
            c.update();
        }
    }

    @Test
    public void accountsAreAddedOnceAndRemoved() throws Exception {
        AccountOptionsPanelController c = new AccountOptionsPanelController();
        c.update();
        AccountPanel panel = c.getPanel();
        JFormattedTextField input = all(panel, JFormattedTextField.class).get(0);
        JButton add = button(panel, JButton.class, text(AccountPanel.class, "AccountPanel.addButton.text"));
        JButton remove = button(panel, JButton.class, text(AccountPanel.class, "AccountPanel.removeButton.text"));
        // "AAT1" is entered twice to check that a duplicate is stored once.
        for (String a : new String[]{"ZZT1", "AAT1", "AAT1"}) {
            input.setText(a);
            add.doClick();
        }
        c.applyChanges();
        List<String> stored = new StringStore().load();
        assertEquals(1, Collections.frequency(stored, "AAT1"));
        assertTrue(stored.contains("ZZT1"));
        JXList list = all(panel, JXList.class).get(0);
        for (String a : new String[]{"ZZT1", "AAT1"}) {
            // Each account is selected in the list before remove is clicked.
            list.setSelectedValue(a, false);
            remove.doClick();
        }
        c.applyChanges();
        stored = new StringStore().load();
        assertFalse(stored.contains("ZZT1") || stored.contains("AAT1"));
    }

    /** The stored account strings, as the account model keeps them. */
    private static class StringStore {

        List<String> load() {
            List<String> l = new ArrayList<>();
            Preferences p = SettingsUtil.getAccountPref();
            // Reads "AccountModel0", "AccountModel1" and so on up to the first missing index, so a
            // gap ends the list.
            for (int i = 0; p.get("AccountModel" + i, null) != null; i++) {
                l.add(p.get("AccountModel" + i, null));
            }
            return l;
        }
    }

    @Test
    public void defaultsFillNewOrdersAndTradeReportsWithoutOverwriting() throws Exception {
        NGMConnectionService s = ExchangeFixture.loggedIn();
        DefaultsOptionsPanelController c = new DefaultsOptionsPanelController();
        c.update();
        DefaultsPanel panel = c.getPanel();
        List<JTextField> texts = all(panel, JTextField.class);
        try {
            // The first text field holds the order account and the second the trade reporter
            // account.
            texts.get(0).setText("DEFACC");
            texts.get(1).setText("REPACC");
            all(panel, JComboBox.class).get(0).setSelectedItem(PrivateOrder.TimeInForce.GOOD_TILL_CANCEL);
            button(panel, javax.swing.JCheckBox.class, OrderRestriction.ISSUER_HOLDING.toString()).doClick();
            button(panel, javax.swing.JRadioButton.class, text(TCEditQuoteValidationReplyOptionPanel.class,
                    "TCEditQuoteValidationReplyOptionPanel.cancelQuote.text")).doClick();
            c.applyChanges();
            // Choosing cancelQuote makes the service stop confirming quote request replies.
            assertFalse(s.getConfirmQuoteRequestReplay());

            EditableOrderNode order = EditableOrderNode.createInstance(Side.BUY, "ACME");
            DefaultsOptionsPanelController.setDefaults(order);
            assertEquals("DEFACC", order.getPropertyValue(OrderID.ACCOUNT, String.class));
            assertEquals(PrivateOrder.TimeInForce.GOOD_TILL_CANCEL, order.getPropertyValue(OrderID.TIME_IN_FORCE, Object.class));
            assertEquals("[ISSUER_HOLDING]", String.valueOf(order.getPropertyValue(OrderID.RESTRICTIONS, Object.class)));

            EditOutboxNode given = EditOutboxNode.createInstance("ACME");
            given.setPropertyValue(TradeSideID.ACCOUNT_REPORTER, "MINE");
            // A reporter account already on the node is kept; only the fresh node gets "REPACC".
            DefaultsOptionsPanelController.setDefaults(given);
            assertEquals("MINE", given.getPropertyValue(TradeSideID.ACCOUNT_REPORTER, String.class));
            EditOutboxNode fresh = EditOutboxNode.createInstance("ACME");
            DefaultsOptionsPanelController.setDefaults(fresh);
            assertEquals("REPACC", fresh.getPropertyValue(TradeSideID.ACCOUNT_REPORTER, String.class));

            texts.get(0).setText("");
            c.applyChanges();
            // Clearing the field removes the key instead of storing an empty value.
            assertNull(SettingsUtil.getOrderPref().get(OrderID.ACCOUNT.name(), null));
        } finally {
            // Empties every field, clears the combos, unticks the restriction and selects
            // acceptQuote again, then applies.
            for (JTextField t : texts) {
                t.setText("");
            }
            for (JComboBox<?> box : all(panel, JComboBox.class)) {
                box.setSelectedItem(null);
            }
            button(panel, javax.swing.JCheckBox.class, OrderRestriction.ISSUER_HOLDING.toString()).setSelected(false);
            button(panel, javax.swing.JRadioButton.class, text(TCEditQuoteValidationReplyOptionPanel.class,
                    "TCEditQuoteValidationReplyOptionPanel.acceptQuote.text")).doClick();
            c.applyChanges();
        }
    }

    @Test
    public void soundOptionsOfferPerEventSoundsAndUserSoundsFollowTheList() throws Exception {
        SoundOptionsPanelController c = new SoundOptionsPanelController();
        c.update();
        List<JComboBox> combos = all(c.getPanel(), JComboBox.class);
        // The first combo is the order sound and the second the trade sound. Each lists only its
        // own speech sound.
        JComboBox order = combos.get(0);
        JComboBox trade = combos.get(1);
        assertFalse(contains(order, InternalSound.TRADE_SPEACH.name()));
        assertFalse(contains(trade, InternalSound.ORDER_SPEACH.name()));
        UserDefinedSoundsHolder.addSound("T-A", "/s/a.wav");
        UserDefinedSoundsHolder.addSound("T-B", "/s/b.wav");
        UserDefinedSoundsHolder.addSound("T-C", "/s/c.wav");
        // A second sound with an existing name is refused with false.
        assertFalse(UserDefinedSoundsHolder.addSound("T-B", "/s/other.wav"));
        try {
            order.setSelectedItem(InternalSound.DING);
            trade.setSelectedItem(UserDefinedSoundsHolder.getSounds().get("T-B"));
            c.applyChanges();
            // The choices stored by applyChanges are read back through SoundPlayer.
            assertSame(InternalSound.DING, SoundPlayer.getSound(SoundPanel.SoundOption.ORDER));
            assertSame(UserDefinedSoundsHolder.getSounds().get("T-B"), SoundPlayer.getSound(SoundPanel.SoundOption.TRADE));

            // removing a user sound renumbers the rest and takes it out of the choices
            UserDefinedSoundsHolder.removeSound(UserDefinedSoundsHolder.getSounds().get("T-B").getNumber());
            Preferences p = SettingsUtil.getSoundPref();
            int a = UserDefinedSoundsHolder.getSounds().get("T-A").getNumber();
            assertEquals("T-C", p.get(UserDefinedSoundsHolder.PREFS_PREFIX_FILE_NAME + (a + 1), null));
            assertEquals("/s/c.wav", p.get(UserDefinedSoundsHolder.PREFS_PREFIX_FILE_PATH + (a + 1), null));
            assertFalse(contains(trade, "T-B"));
            assertTrue(contains(trade, "T-C"));
            c.update();
            // The stored trade choice still names T-B. The panel falls back to NO_SOUND, while
            // SoundPlayer throws IllegalArgumentException for that name.
            assertEquals(InternalSound.NO_SOUND, trade.getSelectedItem());
            try {
                SoundPlayer.getSound(SoundPanel.SoundOption.TRADE);
                fail("a stored sound name that is neither a user nor an internal sound");
            } catch (IllegalArgumentException expected) {
            }
        } finally {
            // Removes the remaining test sounds and both stored choices.
            for (String n : new String[]{"T-A", "T-C"}) {
                UserDefinedSoundsHolder.removeSound(UserDefinedSoundsHolder.getSounds().get(n).getNumber());
            }
            SettingsUtil.getSoundPref().remove(SoundPanel.SoundOption.ORDER.toString());
            SettingsUtil.getSoundPref().remove(SoundPanel.SoundOption.TRADE.toString());
        }
    }

    private static boolean contains(JComboBox<?> box, String name) {
        for (int i = 0; i < box.getItemCount(); i++) {
            // Items are compared by their string form, so enum sounds and user sounds match by
            // name.
            if (String.valueOf(box.getItemAt(i)).equals(name)) {
                return true;
            }
        }
        return false;
    }
}
