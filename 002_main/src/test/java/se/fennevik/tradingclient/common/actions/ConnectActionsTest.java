package se.fennevik.tradingclient.common.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.openide.util.actions.SystemAction;

import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.tradingclient.main.ExchangeFixture;

/**
 * Log in and out from the toolbar's "All" toggle and its drop-down and with Logout
 * All, against the exchange stand-in. Ends logged in, as the fixture leaves it.
 */
public class ConnectActionsTest {

    @Test
    public void toolbarToggleDropDownAndLogoutAll() throws Exception {
        NGMConnectionService s = ExchangeFixture.loggedIn();
        ToggleConnectAllAction all = new ToggleConnectAllAction();
        JPopupMenu menu = (JPopupMenu) ((JComponent) all.getToolbarPresenter()).getClientProperty("dropDownMenu");
        Action priv = ((JMenuItem) menu.getComponent(0)).getAction();
        Action pubLogin = ((JMenuItem) menu.getComponent(2)).getAction();
        Action pubLogout = ((JMenuItem) menu.getComponent(3)).getAction();
        assertEquals("Logout All Channels", all.getValue(Action.NAME));
        assertEquals("Logout Private Channel", priv.getValue(Action.NAME));
        assertEquals("Login Public Channels", pubLogin.getValue(Action.NAME));
        assertFalse(pubLogin.isEnabled());
        assertTrue(pubLogout.isEnabled());

        // Logout All follows the channel events from its creation on
        LogoutAllAction logoutAll = SystemAction.get(LogoutAllAction.class);
        SwingUtilities.invokeAndWait(() -> pubLogout.actionPerformed(null));
        ExchangeFixture.await("the public logout", () -> pubLogin.isEnabled() && !pubLogout.isEnabled());
        assertTrue(s.getPrivateChannel().isConnected());

        ExchangeFixture.await("Logout All enabled", logoutAll::isEnabled);
        SwingUtilities.invokeAndWait(() -> logoutAll.actionPerformed(null));
        ExchangeFixture.await("all logged out", () -> s.isDisconnected() && !logoutAll.isEnabled()
                && "Login All Channels".equals(all.getValue(Action.NAME)));

        // a click while connecting is ignored (the action is disabled until the login ends)
        SwingUtilities.invokeAndWait(() -> {
            all.actionPerformed(null);
            assertFalse(all.isEnabled());
            all.actionPerformed(null);
        });
        ExchangeFixture.await("all logged in", () -> s.getGlobalChannel().isSynchronized(false)
                && "Logout All Channels".equals(all.getValue(Action.NAME)));
    }
}
