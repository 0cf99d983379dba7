package se.fennevik.tradingclient.main;

import static org.junit.Assert.*;

import org.junit.Test;

import se.fennevik.cf.scs.NGMConnectionService;

public class FixtureSmokeTest {
    @Test
    public void logsIn() throws Exception {
        NGMConnectionService s = ExchangeFixture.loggedIn();
        assertTrue(s instanceof TCConnectionServiceImpl);
        assertTrue(s.getPrivateChannel().isConnected());
        assertFalse(s.getDataModel().getSegments().isEmpty());
    }
}
