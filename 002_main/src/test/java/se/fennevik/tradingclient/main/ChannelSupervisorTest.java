/*
 * Checks ChannelSupervisor's status line element and its log formatter. The element is a container
 * of ChannelStatusLabel lamps, compared as a list of channel ids. Replacing the public channel
 * settings on the logged-in service must add and remove lamps, and the original settings are put
 * back afterwards. MyFormatter is fed a message with a stray brace, a message with a parameter and
 * a null message.
 */
package se.fennevik.tradingclient.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.SCSChannelConfig;
import se.fennevik.tradingclient.common.util.ChannelStatusLabel;
import se.fennevik.tradingclient.main.settings.SettingsUtil;

/**
 * Channel lamps in the status bar: one per leaf channel, rebuilt when the public channel
 * settings change.
 */
public class ChannelSupervisorTest {

    @Test
    public void oneLampPerLeafChannelFollowingPublicSettings() throws Exception {
        NGMConnectionService s = ExchangeFixture.loggedIn();
        // The private channel and the single default public channel give two lamps, in this order.
        Container lamps = (Container) new ChannelSupervisor().getStatusLineElement();
        assertEquals("[Private, Public-1]", ids(lamps));

        List<SCSChannelConfig> pubs = SettingsUtil.getPublicConfig();
        SCSChannelConfig p = pubs.get(0);
        List<SCSChannelConfig> two = new ArrayList<>(pubs);
        // The new config copies Public-1 except for its id, Public-2, and an SSL bind port one
        // higher.
        two.add(new SCSChannelConfig("Public-2", p.getAddresses(), p.getLocalName(), p.getRemoteName(), p.getUser(),
                p.getPassword(), false, "Public-2", false, p.getSSLBindPort() + 1));
        try {
            s.resetPublicSettings(two);
            assertEquals("[Private, Public-1, Public-2]", ids(lamps));
        } finally {
            // Restoring the settings is followed by loggedIn(), which waits until every leaf
            // channel is logged in and synchronized again before other tests use the service.
            s.resetPublicSettings(pubs);
            ExchangeFixture.loggedIn();
        }
        assertEquals("[Private, Public-1]", ids(lamps));
    }

    /** A channel's log line keeps a message's braces and quotes; one without a message is still written. */
    @Test
    public void logLinesOfAnyMessage() {
        ChannelSupervisor.MyFormatter f = new ChannelSupervisor.MyFormatter();
        String line = f.format(new LogRecord(Level.INFO, "Reject: can't parse {x"));
        // "{x" is not a valid MessageFormat pattern, yet the line must contain it exactly as
        // written, followed by " [".
        assertTrue(line, line.contains("[INFO] Reject: can't parse {x ["));
        LogRecord r = new LogRecord(Level.INFO, "Order {0} sent");
        r.setParameters(new Object[] {"O-1"});
        assertTrue(f.format(r).contains("Order O-1 sent"));
        // A record without a message is written as the text "null".
        assertTrue(f.format(new LogRecord(Level.WARNING, null)).contains("[WARNING] null ["));
    }

    /**
     * Each child is cast to ChannelStatusLabel, so any other component in the container fails the
     * test with a ClassCastException.
     */
    private static String ids(Container lamps) {
        List<String> ids = new ArrayList<>();
        for (Component c : lamps.getComponents()) {
            ids.add(((ChannelStatusLabel) c).getChannelID());
        }
        return ids.toString();
    }
}
