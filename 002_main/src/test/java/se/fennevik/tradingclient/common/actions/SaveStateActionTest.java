package se.fennevik.tradingclient.common.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Test;
import org.openide.util.actions.SystemAction;

import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.tradingclient.main.ExchangeFixture;

/**
 * Save State: enabled only once the channels are disconnected, then it writes the session
 * state into the cache folder of the user dir. Ends logged in, as the fixture leaves it.
 */
public class SaveStateActionTest {

    @Test
    public void stateIsSavedAfterADisconnectOnly() throws Exception {
        NGMConnectionService s = ExchangeFixture.loggedIn();
        SaveStateAction save = SystemAction.get(SaveStateAction.class);
        File state = new File(System.getProperty("netbeans.user"), "NGMSessionDataCache/state.ser");
        state.delete();
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(save.isEnabled());

        s.logoutAll();
        ExchangeFixture.await("Save State enabled", () -> s.isDisconnected() && save.isEnabled());
        SwingUtilities.invokeAndWait(() -> save.actionPerformed(null));
        ExchangeFixture.await("state saved", () -> state.length() > 0 && save.isEnabled());

        // Off the event thread, as SaveStateDialog calls it before exit: stored when it returns.
        state.delete();
        save.actionPerformed(null);
        assertTrue(state.length() > 0);

        ExchangeFixture.loggedIn();
        ExchangeFixture.await("Save State disabled", () -> !save.isEnabled());
    }
}
