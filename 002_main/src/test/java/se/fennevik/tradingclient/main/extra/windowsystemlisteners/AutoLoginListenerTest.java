/*
 * Logs out every channel, then calls the listener's afterLoad once with the preference off and
 * once with it on, checking the connection service after each call. The finally block removes the
 * preference and logs in again for the other tests.
 */
package se.fennevik.tradingclient.main.extra.windowsystemlisteners;

import static org.junit.Assert.assertTrue;

import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.Test;

import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.tradingclient.main.ExchangeFixture;
import se.fennevik.tradingclient.main.settings.SettingsUtil;

/**
 * Auto-login at start: once the window system has loaded, all channels log in when the
 * preference "autologin.all" is set, none otherwise.
 */
public class AutoLoginListenerTest {

    @Test
    public void logsInAllChannelsOnlyWhenPreferenceSet() throws Exception {
        NGMConnectionService s = ExchangeFixture.loggedIn();
        Preferences p = SettingsUtil.getChannelPref();
        try {
            s.logoutAllAndWait();
            p.putBoolean("autologin.all", false);
            new AutoLoginListener().afterLoad(null);
            // Nothing is expected to happen here, so there is no event to await. The test sleeps,
            // then flushes the EDT before checking that the service is still disconnected.
            Thread.sleep(500);
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(s.isDisconnected());

            p.putBoolean("autologin.all", true);
            new AutoLoginListener().afterLoad(null);
            // Auto-login counts as done once the private channel is synchronized and the public
            // channel is no longer disconnected.
            ExchangeFixture.await("the auto-login", () -> s.getPrivateChannel().isSynchronized(false)
                    && !s.getPublicChannel().isDisconnected());
        } finally {
            p.remove("autologin.all");
            ExchangeFixture.loggedIn();
            ExchangeFixture.await("the login", () -> s.getGlobalChannel().isSynchronized(false));
        }
    }
}
