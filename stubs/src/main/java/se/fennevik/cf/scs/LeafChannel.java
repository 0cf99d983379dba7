// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import se.fennevik.cf.fms.common.DisconnectReason;
import se.fennevik.cf.fms.service.ChannelConfig;
import se.fennevik.cf.ssl.SSLProxy;
import se.fennevik.exchange.Msg;

/**
 * One session with the exchange stand-in: connects over TCP (or through a local SSLProxy) to the
 * first reachable address of its config, logs in, loads the snapshot, then applies the events it
 * receives, all on its own reader thread.
 */
abstract class LeafChannel extends AbstractChannel {

    volatile SCSChannelConfig config;
    private volatile ChannelState state = ChannelState.DISCONNECTED;
    private volatile String status = "Disconnected";
    private volatile String server = "";
    private volatile boolean everSynchronized;
    private volatile boolean userLogout;
    private volatile Socket socket;
    private ObjectOutputStream out;
    private SSLProxy proxy;
    private long received;

    LeafChannel(SCSChannelConfig config, CFConnectionService service) {
        super(config.getId(), service);
        this.config = config;
    }

    /** Applies the buffered snapshot (own part of the model cleared first) and tells the listeners. */
    abstract void snapshot(List<Msg> events);

    /** Applies one event received after the snapshot. */
    abstract void event(Msg e);

    /** Own part of the data model dropped. */
    abstract void modelCleared();

    /** The session ended: pending requests get their answer. */
    void ended() {
    }

    /** Answer to a request (private channel). */
    void answer(Msg m) {
    }

    void loggedIn(Msg m) {
    }

    private void setState(ChannelState s, String text) {
        state = s;
        status = text;
    }

    @Override
    public ChannelState getState() {
        return state;
    }

    @Override
    public boolean isLeafChannel() {
        return true;
    }

    @Override
    public boolean isSynchronized(boolean history) {
        return state == ChannelState.READY || (history && everSynchronized);
    }

    @Override
    public boolean promptForPassword() {
        return config.getUseSessionPass();
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public String[] getFullStatus() {
        return new String[]{id + ": " + status, "Server: " + server, "User: " + service.credentials(this).getUser(),
            "Messages received: " + received};
    }

    @Override
    public synchronized void requestLogin(String password) {
        if (!state.isDisconnected()) {
            return;
        }
        setState(ChannelState.CONNECTING, "Connecting");
        userLogout = false;
        String pw = password != null ? password : service.credentials(this).getPassword();
        Thread t = new Thread(() -> run(pw), "Channel " + id);
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void requestLogout() {
        userLogout = true;
        if (!send(new Msg(Msg.Kind.LOGOUT))) {
            disconnect();
        }
    }

    @Override
    public void disconnect() {
        userLogout = true;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    /** Writes a message to the exchange; false when not connected or the write failed. */
    synchronized boolean send(Msg m) {
        if (out == null) {
            return false;
        }
        try {
            out.writeObject(m);
            out.reset();
            out.flush();
            log(Level.FINE, "Sent {0}", m);
            return true;
        } catch (IOException e) {
            log(Level.WARNING, "Send failed: {0}", e.toString());
            return false;
        }
    }

    private void run(String password) {
        fire(l -> l.connecting(this));
        log(Level.INFO, "Connecting, user {0}", service.credentials(this).getUser());
        String template = service.fastTemplate;
        if (template != null && !template.trim().isEmpty()) {
            TcFastConfigLoader fast = new TcFastConfigLoader(template);
            fast.load();
            if (fast.gotError()) {
                service.fatal(new FatalError(FatalError.Type.FAST_TEMPLATE, "FAST template " + template,
                        fast.getErrorType() + ": " + fast.getErrorMessage(), null));
                failed(ChannelListener.ConnectFailedReason.SYSTEM_ERROR, "FAST template not loaded");
                return;
            }
        }
        ChannelListener.ConnectFailedReason reason = ChannelListener.ConnectFailedReason.CONNECTION_REFUSED;
        String detail = "No address configured";
        Socket s = null;
        List<InetSocketAddress> addresses = new ArrayList<>();
        for (ChannelConfig.Address a : config.getAddresses()) {
            addresses.add(new InetSocketAddress(a.getHost(), a.getPort()));
        }
        if (config.getUseSSL()) {
            proxy = service.proxy(this, addresses);
            if (proxy == null) {
                failed(ChannelListener.ConnectFailedReason.SYSTEM_ERROR, "SSL proxy port " + config.getSSLBindPort() + " not bound");
                return;
            }
            addresses = List.of(new InetSocketAddress("127.0.0.1", proxy.bindPort()));
        }
        for (InetSocketAddress a : addresses) {
            if (userLogout) {
                break;
            }
            try {
                if (a.isUnresolved()) {
                    throw new UnknownHostException(a.getHostString());
                }
                s = new Socket();
                s.connect(a, 5000);
                server = a.getHostString() + ":" + a.getPort() + (config.getUseSSL() ? " (SSL proxy)" : "");
                break;
            } catch (UnknownHostException e) {
                reason = ChannelListener.ConnectFailedReason.UNRESOLVED_HOST_NAME;
                detail = "Unknown host " + e.getMessage();
            } catch (ConnectException e) {
                reason = ChannelListener.ConnectFailedReason.CONNECTION_REFUSED;
                detail = a + ": " + e.getMessage();
            } catch (IOException | IllegalArgumentException e) {
                reason = ChannelListener.ConnectFailedReason.BAD_HOST_NAME;
                detail = a + ": " + e;
            }
            s = null;
        }
        if (userLogout) {
            failed(ChannelListener.ConnectFailedReason.LOGIN_INTERRUPTED, "Cancelled by the user");
            return;
        }
        if (s == null) {
            failed(reason, detail);
            return;
        }
        socket = s;
        session(password);
    }

    private void failed(ChannelListener.ConnectFailedReason reason, String detail) {
        log(Level.WARNING, "Connect failed: {0} ({1})", reason, detail);
        closeSocket();
        setState(ChannelState.DISCONNECTED, "Connect failed: " + reason + " (" + detail + ")");
        fire(l -> l.connectFailed(this, reason));
        loginDone();
    }

    private void closeSocket() {
        synchronized (this) {
            out = null;
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // closed anyway
        }
        socket = null;
        if (proxy != null) {
            proxy = null;
            service.release(this);
        }
    }

    private void session(String password) {
        boolean in = false;
        DisconnectReason why = DisconnectReason.CONNECTION_LOST;
        String text = "Connection lost";
        try {
            synchronized (this) {
                out = new ObjectOutputStream(socket.getOutputStream());
            }
            Msg login = new Msg(Msg.Kind.LOGIN);
            login.text = service.credentials(this).getUser();
            login.password = password;
            login.publicSession = isPublic();
            send(login);
            ObjectInputStream input = new ObjectInputStream(socket.getInputStream());
            Msg m = (Msg) input.readObject();
            if (m.kind != Msg.Kind.LOGGED_IN) {
                ChannelListener.ConnectFailedReason r = ChannelListener.ConnectFailedReason.ERROR_REQUESTING_LOGIN;
                try {
                    r = ChannelListener.ConnectFailedReason.valueOf(m.text);
                } catch (RuntimeException e) {
                    // keep ERROR_REQUESTING_LOGIN
                }
                failed(r, String.valueOf(m.detail));
                return;
            }
            in = true;
            service.getServerTime().update(m.time);
            loggedIn(m);
            log(Level.INFO, "Logged in as {0} on {1}", service.credentials(this).getUser(), server);
            setState(ChannelState.LOGGED_IN, "Logged in");
            fire(l -> l.loggedIn(this));
            setState(ChannelState.SYNCHRONIZING, "Synchronizing");
            fire(l -> l.synchronizingFromServer(this));
            List<Msg> snap = new ArrayList<>();
            for (m = (Msg) input.readObject(); m.kind == Msg.Kind.EVENT; m = (Msg) input.readObject()) {
                snap.add(m);
            }
            if (m.kind != Msg.Kind.SNAPSHOT_DONE) {
                throw new IOException("Unexpected " + m.kind + " during the snapshot");
            }
            received += snap.size();
            log(Level.FINE, "Snapshot of {0} objects", snap.size());
            snapshot(snap);
            everSynchronized = true;
            setState(ChannelState.READY, "Ready (synchronized)");
            fire(l -> l.synchronizationFromServerSucess(this));
            fire(l -> l.channelReady(this));
            loginDone();
            while (true) {
                m = (Msg) input.readObject();
                received++;
                log(Level.FINE, "Received {0}", m);
                if (m.kind == Msg.Kind.EVENT) {
                    event(m);
                } else if (m.kind == Msg.Kind.ACCEPTED || m.kind == Msg.Kind.REFUSED) {
                    answer(m);
                } else if (m.kind == Msg.Kind.LOGOUT) {
                    why = userLogout ? DisconnectReason.USER_REQUEST : DisconnectReason.SERVER_LOGOUT;
                    text = m.text;
                    break;
                }
            }
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            service.getDataModel().setState(true);
            if (userLogout) {
                why = DisconnectReason.USER_REQUEST;
                text = "Disconnected by the user";
            } else {
                text = "Connection lost: " + e;
            }
            if (!in) {
                failed(userLogout ? ChannelListener.ConnectFailedReason.LOGIN_INTERRUPTED : ChannelListener.ConnectFailedReason.REMOTE_DISCONNECT, text);
                return;
            }
            if (state == ChannelState.SYNCHRONIZING) {
                String t = text;
                fire(l -> l.synchronizationFromServerFailed(this, t));
            }
        }
        closeSocket();
        ended();
        log(Level.INFO, "Disconnected: {0}", text);
        setState(ChannelState.DISCONNECTED, "Disconnected: " + text);
        String t = text;
        DisconnectReason r = why;
        fire(l -> l.disconnected(this, t, r));
    }
}
