// Stand-in for the maker's connection library (se.fennevik.cf.ssl), written from the project's call sites.
package se.fennevik.cf.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Listens on a local loopback port and forwards each accepted connection over TLS to the first
 * reachable remote address. Trust comes from the JVM's trust store (javax.net.ssl.trustStore).
 */
public class SSLProxy {

    private static final Logger log = Logger.getLogger("se.fennevik.cf.ssl");
    private final String name;
    private final int bindPort;
    private final List<InetSocketAddress> remotes;
    private final List<SSLProxyListener> listeners;
    private ServerSocket server;

    /** @param listeners live list of listeners (read on each event) */
    public SSLProxy(String name, int bindPort, List<InetSocketAddress> remotes, List<SSLProxyListener> listeners) {
        this.name = name;
        this.bindPort = bindPort;
        this.remotes = remotes;
        this.listeners = listeners;
    }

    public int bindPort() {
        return bindPort;
    }

    /** Binds the local port and starts accepting; IOException when the port cannot be bound. */
    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = new ServerSocket(bindPort, 5, InetAddress.getLoopbackAddress());
        log.log(Level.INFO, "{0} listening on port {1}", new Object[]{this, Integer.toString(bindPort)});
        for (SSLProxyListener l : listeners) {
            l.portBounded(this);
        }
        Thread t = new Thread(this::accept, "SSLProxy-" + name);
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stop() {
        if (server == null) {
            return;
        }
        try {
            server.close();
        } catch (IOException e) {
            // closing anyway
        }
        server = null;
        log.log(Level.INFO, "{0} stopped", this);
        for (SSLProxyListener l : listeners) {
            l.stopped(this);
        }
    }

    private void accept() {
        ServerSocket ss = server;
        while (ss != null && !ss.isClosed()) {
            try {
                Socket local = ss.accept();
                SSLSocket remote = connectRemote();
                String detail = remote.getInetAddress().getHostAddress() + ":" + remote.getPort();
                log.log(Level.INFO, "{0} connected to {1}", new Object[]{this, detail});
                for (SSLProxyListener l : listeners) {
                    l.connected(this, detail);
                }
                pump(local, remote, detail);
                pump(remote, local, null);
            } catch (IOException e) {
                if (!ss.isClosed()) {
                    error(e);
                }
            }
        }
    }

    private SSLSocket connectRemote() throws IOException {
        IOException last = new IOException("No address configured");
        for (InetSocketAddress a : remotes) {
            try {
                Socket plain = new Socket();
                plain.connect(a, 5000);
                SSLSocket s = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                        .createSocket(plain, a.getHostString(), a.getPort(), true);
                for (SSLProxyListener l : listeners) {
                    s.addHandshakeCompletedListener(l);
                }
                s.startHandshake();
                return s;
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }

    private void error(Exception e) {
        log.log(Level.WARNING, "{0} error: {1}", new Object[]{this, String.valueOf(e)});
        for (SSLProxyListener l : listeners) {
            l.error(this, e);
        }
    }

    /** Copies in to out on its own thread; the direction with a detail reports the disconnect. */
    private void pump(Socket in, Socket out, String detail) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[8192];
            try (InputStream is = in.getInputStream(); OutputStream os = out.getOutputStream()) {
                int n;
                while ((n = is.read(buf)) >= 0) {
                    os.write(buf, 0, n);
                    os.flush();
                }
            } catch (IOException e) {
                // connection closed by one side
            } finally {
                try {
                    in.close();
                    out.close();
                } catch (IOException e) {
                    // already closed
                }
                if (detail != null) {
                    log.log(Level.INFO, "{0} disconnected from {1}", new Object[]{this, detail});
                    for (SSLProxyListener l : listeners) {
                        l.disconnected(this, detail);
                    }
                }
            }
        }, "SSLProxy-" + name + "-pump");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public String toString() {
        return "SSLProxy[" + name + ":" + bindPort + "]";
    }
}
