package se.fennevik.tradingclient.main;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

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
        Container lamps = (Container) new ChannelSupervisor().getStatusLineElement();
        assertEquals("[Private, Public-1]", ids(lamps));

        List<SCSChannelConfig> pubs = SettingsUtil.getPublicConfig();
        SCSChannelConfig p = pubs.get(0);
        List<SCSChannelConfig> two = new ArrayList<>(pubs);
        two.add(new SCSChannelConfig("Public-2", p.getAddresses(), p.getLocalName(), p.getRemoteName(), p.getUser(),
                p.getPassword(), false, "Public-2", false, p.getSSLBindPort() + 1));
        try {
            s.resetPublicSettings(two);
            assertEquals("[Private, Public-1, Public-2]", ids(lamps));
        } finally {
            s.resetPublicSettings(pubs);
            ExchangeFixture.loggedIn();
        }
        assertEquals("[Private, Public-1]", ids(lamps));
    }

    private static String ids(Container lamps) {
        List<String> ids = new ArrayList<>();
        for (Component c : lamps.getComponents()) {
            ids.add(((ChannelStatusLabel) c).getChannelID());
        }
        return ids.toString();
    }
}
