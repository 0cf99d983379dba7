package se.fennevik.tradingclient.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.prefs.Preferences;

import org.openide.util.Lookup;

import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.tradingclient.main.settings.SettingsUtil;

/**
 * Test helper: one exchange stand-in per test JVM, started the way the README starts it, and the
 * program's own connection service (the registered TCConnectionServiceImpl) pointed at it.
 */
public final class ExchangeFixture {

    private static Process exchange;
    private static int port;

    private ExchangeFixture() {
    }

    /** Starts the exchange stand-in once and points every channel's default settings at it. */
    public static synchronized int exchangePort() throws Exception {
        if (exchange == null) {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            exchange = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                    "se.fennevik.exchange.ExchangeMain", String.valueOf(port)).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(exchange::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(exchange.getInputStream()));
            for (String l = out.readLine(); l != null && !l.startsWith("Listening"); l = out.readLine()) {
            }
            Thread drain = new Thread(() -> out.lines().forEach(l -> { }));
            drain.setDaemon(true);
            drain.start();
            SettingsUtil.setupDefaultPreferences();
            Preferences p = SettingsUtil.getChannelPref();
            for (String id : p.get("channels", "").split(",")) {
                p.put(id + ".hosts", "127.0.0.1:" + port);
            }
        }
        return port;
    }

    /** The registered connection service, logged in on every leaf channel and synchronized. */
    public static NGMConnectionService loggedIn() throws Exception {
        exchangePort();
        NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
        for (String id : service.getAllChannelIDs()) {
            Channel c = service.getChannel(id);
            if (c.isLeafChannel() && c.isDisconnected()) {
                c.requestLogin();
            }
        }
        long end = System.currentTimeMillis() + 20000;
        while (!service.getGlobalChannel().isSynchronized(false)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("Channels not ready: " + service.getGlobalChannel().getStatus());
            }
            Thread.sleep(50);
        }
        return service;
    }

    /** Waits up to 10 s for the condition (the exchange answers and the channels deliver asynchronously). */
    public static void await(String what, java.util.function.BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Stops (true) or resumes (false) the exchange stand-in's process, so that requests stay unanswered. */
    public static void pause(boolean stop) throws Exception {
        exchangePort();
        new ProcessBuilder("kill", stop ? "-STOP" : "-CONT", String.valueOf(exchange.pid())).start().waitFor();
    }

    /** Gives the exchange stand-in an operator command on its standard input, e.g. "cancel T-7". */
    public static void operator(String command) throws Exception {
        exchangePort();
        exchange.getOutputStream().write((command + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        exchange.getOutputStream().flush();
    }

    private static NGMConnectionService counterparty;

    /** A second connection service (private channel only) logged in as the other participant, Trader2-1-1. */
    public static synchronized NGMConnectionService counterparty() throws Exception {
        if (counterparty == null) {
            exchangePort();
            se.fennevik.cf.scs.SCSChannelConfig p = SettingsUtil.getPrivateConfig();
            counterparty = new se.fennevik.cf.scs.CFConnectionService(new java.util.Properties(),
                    new se.fennevik.cf.scs.SCSChannelConfig(p.getId(), p.getAddresses(), "TraderGroup2-1", p.getRemoteName(),
                            "Trader2-1-1", "secret2", false, p.getId(), false, p.getSSLBindPort()),
                    java.util.Collections.emptyList());
            counterparty.getPrivateChannel().requestLogin();
            await("the counterparty's login", () -> counterparty.getPrivateChannel().isSynchronized(true));
        }
        return counterparty;
    }
}
