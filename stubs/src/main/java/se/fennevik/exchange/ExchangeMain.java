// Stand-in for the exchange: a small in-memory exchange the client's connection layer stand-in
// talks to over loopback TCP (optionally TLS), with operator commands on standard input.
package se.fennevik.exchange;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Usage: {@code ExchangeMain <port> [<tlsPort> <keystore> <storepass>]}. Users come from
 * users.txt, reference data from refdata.txt (both beside this class).
 */
public final class ExchangeMain {

    private ExchangeMain() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1 && args.length != 4) {
            System.err.println("Usage: ExchangeMain <port> [<tlsPort> <keystore> <storepass>]");
            System.exit(2);
        }
        Exchange ex = new Exchange();
        InetAddress lo = InetAddress.getLoopbackAddress();
        listen(ex, new ServerSocket(Integer.parseInt(args[0]), 50, lo));
        if (args.length == 4) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(args[2])) {
                ks.load(in, args[3].toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, args[3].toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            listen(ex, ctx.getServerSocketFactory().createServerSocket(Integer.parseInt(args[1]), 50, lo));
        }
        System.out.println("Exchange stand-in: " + ex.instruments.size() + " instruments, users " + ex.users.keySet()
                + ". Commands: cancel <tradeId> | phase <instrumentId> <" + java.util.Arrays.toString(
                se.fennevik.marketmodel.TradingPhase.values()) + "> | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String l; (l = in.readLine()) != null;) {
            String[] f = l.trim().split("\\s+");
            if (f[0].equals("cancel") && f.length == 2) {
                System.out.println(ex.cancelTrade(f[1]));
            } else if (f[0].equals("phase") && f.length == 3) {
                try {
                    System.out.println(ex.phase(f[1], f[2]));
                } catch (IllegalArgumentException e) {
                    System.out.println("Unknown phase " + f[2]);
                }
            } else if (f[0].equals("quit")) {
                System.exit(0);
            } else if (!f[0].isEmpty()) {
                System.out.println("Commands: cancel <tradeId> | phase <instrumentId> <phase> | quit");
            }
        }
        // standard input closed (started in the background): keep serving
        Thread.currentThread().join();
    }

    private static void listen(Exchange ex, ServerSocket server) {
        System.out.println("Listening on " + server.getLocalSocketAddress() + (server instanceof javax.net.ssl.SSLServerSocket ? " (TLS)" : ""));
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread st = new Thread(new Session(ex, s), "Session " + s.getRemoteSocketAddress());
                    st.setDaemon(true);
                    st.start();
                } catch (IOException e) {
                    System.out.println("Accept failed: " + e);
                }
            }
        }, "Accept " + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    /** One client connection (a private or a public channel). */
    static final class Session implements Runnable {

        private final Exchange ex;
        private final Socket socket;
        private ObjectOutputStream out;
        String user;
        String participant;
        String traderGroup;
        boolean publicSession;

        Session(Exchange ex, Socket socket) {
            this.ex = ex;
            this.socket = socket;
        }

        synchronized void send(Msg m) {
            try {
                out.writeObject(m);
                out.reset();
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        private void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
        }

        @Override
        public void run() {
            try {
                out = new ObjectOutputStream(socket.getOutputStream());
                out.flush();
                ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
                Msg login = (Msg) in.readObject();
                if (login.kind != Msg.Kind.LOGIN) {
                    return;
                }
                if (!ex.login(this, login)) {
                    System.out.println("Login refused for " + login.text);
                    return;
                }
                System.out.println("Login " + user + " (" + participant + ", " + (publicSession ? "public" : "private") + ")");
                while (true) {
                    Msg m = (Msg) in.readObject();
                    if (m.kind == Msg.Kind.LOGOUT) {
                        ex.logout(this);
                        Msg bye = new Msg(Msg.Kind.LOGOUT);
                        bye.text = "Logged out";
                        send(bye);
                        break;
                    } else if (m.kind == Msg.Kind.REQUEST) {
                        send(ex.request(this, m));
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                // connection gone
            } finally {
                ex.logout(this);
                if (user != null) {
                    System.out.println("Session of " + user + " ended");
                }
                close();
            }
        }
    }
}
