/*
 * Builds new TCConnectionServiceImpl instances from the channel preferences, each after changing
 * one preference that is then restored, and checks what the built service does. The first test
 * logs in only the public channel and lists which known instruments reach the data model under
 * each segment filter. The second logs in with a wrong password and with a host that cannot be
 * resolved, then matches the error records and status texts against the bundle's messages. Each
 * service is disconnected with forceDisconnectAll, and handlers and levels are put back in the
 * finally block.
 */
package se.fennevik.tradingclient.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.junit.Test;
import org.openide.util.NbBundle;

import se.fennevik.cf.scs.Channel;
import se.fennevik.tradingclient.main.settings.SettingsUtil;

/**
 * The connection service built from the settings and its connection events, each
 * service here built from the preferences the way the registered one is.
 */
public class TCConnectionServiceImplTest {

    @Test
    public void instrumentWhiteListFromSegmentFilter() throws Exception {
        ExchangeFixture.exchangePort();
        Preferences p = SettingsUtil.getChannelPref();
        // The old filter defaults to empty, so where none was set, the finally block leaves an
        // empty filter.
        String old = p.get("scs.instrument.filter", "");
        try {
            // ';' or ',' separate segments, blanks are trimmed, an empty filter lets all in
            assertEquals("[ACME, BOLT, NORD, TURBO]", instrumentsWith(p, "EQ; CERT"));
            assertEquals("[GOV10]", instrumentsWith(p, "BOND"));
            assertEquals("[ACME, BOLT, GOV10, NORD, TURBO]", instrumentsWith(p, ""));
            // A filter made only of a separator counts as empty and lets all five instruments in.
            assertEquals("[ACME, BOLT, GOV10, NORD, TURBO]", instrumentsWith(p, ";"));
        } finally {
            p.put("scs.instrument.filter", old);
        }
    }

    /**
     * The filter is set before the service is built, because the built service reflects the
     * preferences read at construction.
     */
    private static String instrumentsWith(Preferences p, String filter) throws Exception {
        p.put("scs.instrument.filter", filter);
        TCConnectionServiceImpl s = new TCConnectionServiceImpl();
        Channel pub = s.getChannel("Public-1");
        pub.requestLogin();
        ExchangeFixture.await("the public login", () -> pub.isSynchronized(false));
        TreeSet<String> ids = new TreeSet<>();
        // Only these five ids are probed. The TreeSet sorts them, so the text compared is stable.
        for (String id : Arrays.asList("ACME", "BOLT", "NORD", "GOV10", "TURBO")) {
            if (s.getDataModel().getInstrument(id) != null) {
                ids.add(id);
            }
        }
        // Disconnects this service so the next one built does not share the exchange with it.
        s.forceDisconnectAll();
        return ids.toString();
    }

    @Test
    public void connectFailureAdviceAndLoginSummary() throws Exception {
        ExchangeFixture.exchangePort();
        List<String> errors = new CopyOnWriteArrayList<>();
        List<String> status = new CopyOnWriteArrayList<>();
        Logger log = Logger.getLogger(TCConnectionServiceImpl.class.getName());
        // the status line logs each text it shows (others' texts of higher importance may hide it)
        Logger statusLog = Logger.getLogger("org.netbeans.core.NbStatusDisplayer");
        // The current level is kept so the finally block can put it back.
        Level level = statusLog.getLevel();
        // errors collects each message from the service's logger. status collects each status line
        // text, which arrives as a record's first parameter.
        Handler h = into(errors, false), sh = into(status, true);
        log.addHandler(h);
        statusLog.setLevel(Level.FINE);
        statusLog.addHandler(sh);
        try {
            // wrong password on the private channel, the public one logs in: some failed
            TCConnectionServiceImpl s = serviceWith("Private.password", "wrong");
            // The global login covers both channels. With only the private one failing, the
            // summary is the some-failed message.
            s.getGlobalChannel().requestLogin();
            String summary = NbBundle.getMessage(TCConnectionServiceImpl.class, "TCConnectionServiceImpl.statusMsg.loginCompleteSomeFailed");
            ExchangeFixture.await("the login summary", () -> status.contains(summary));
            s.forceDisconnectAll();
            // A record passes only if it contains the channel and reason lines and ends with the
            // bundle's advice text.
            assertTrue(errors.toString(), contains(errors, "Priv. Channel:Private\nReason:INVALID_CREDENTIAL\n",
                    NbBundle.getMessage(TCConnectionServiceImpl.class, "TCConnectionServiceImpl.connectFailedReason.invalidCredential")));

            // serviceWith restores the preference right after construction, so only this service
            // uses the host that cannot be resolved.
            s = serviceWith("Private.hosts", "no-such-host.invalid:1");
            s.getPrivateChannel().requestLogin();
            String advice = NbBundle.getMessage(TCConnectionServiceImpl.class, "TCConnectionServiceImpl.connectFailedReason.unresolvedHostName");
            ExchangeFixture.await("the unknown host", () -> contains(errors, "Reason:UNRESOLVED_HOST_NAME\n", advice));
        } finally {
            log.removeHandler(h);
            statusLog.removeHandler(sh);
            statusLog.setLevel(level);
        }
    }

    /** A log handler keeping each record's message, or its first parameter. */
    private static Handler into(List<String> list, boolean firstParameter) {
        return new Handler() {
            @Override
            public void publish(LogRecord r) {
                // Status line records carry the shown text as their first parameter; the service's
                // own records carry it as the message.
                list.add(String.valueOf(firstParameter ? r.getParameters()[0] : r.getMessage()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
    }

    /** A service built while one channel preference has another value. */
    private static TCConnectionServiceImpl serviceWith(String key, String value) {
        Preferences p = SettingsUtil.getChannelPref();
        String old = p.get(key, null);
        p.put(key, value);
        try {
            return new TCConnectionServiceImpl();
        } finally {
            // The preference is restored once the constructor has returned, so the change reaches
            // only this one service.
            p.put(key, old);
        }
    }

    private static boolean contains(List<String> errors, String part, String advice) {
        // Both conditions must hold for the same record.
        return errors.stream().anyMatch(e -> e.contains(part) && e.endsWith(advice));
    }
}
