// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Listener and log handling shared by leaf and composite channels. An event of a channel goes to
 * its own listeners, then to the listeners of each parent; the parents then tell their listeners
 * childChannelStateChanged.
 */
abstract class AbstractChannel implements Channel {

    private static final Logger JUL = Logger.getLogger(AbstractChannel.class.getName());
    final String id;
    final CFConnectionService service;
    CompositeChannel parent;
    final List<ChannelListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Handler> logHandlers = new CopyOnWriteArrayList<>();
    private final Logger log;

    AbstractChannel(String id, CFConnectionService service) {
        this.id = id;
        this.service = service;
        this.log = Logger.getLogger("se.fennevik.cf.scs.Channel." + id);
    }

    /** Runs a listener call; a failing listener is logged and does not stop the others. */
    static void safe(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException | AssertionError e) {
            JUL.log(Level.WARNING, "Listener failed", e);
        }
    }

    /** Tells this channel's listeners, the parents' listeners and (for leaves) the service listeners. */
    void fire(Consumer<ChannelListener> event) {
        for (ChannelListener l : listeners) {
            safe(() -> event.accept(l));
        }
        for (CompositeChannel p = parent; p != null; p = p.parent) {
            for (ChannelListener l : p.listeners) {
                safe(() -> event.accept(l));
            }
        }
        if (isLeafChannel()) {
            for (ServiceListener l : service.serviceListeners) {
                safe(() -> event.accept(l));
            }
        }
        for (CompositeChannel p = parent; p != null; p = p.parent) {
            CompositeChannel c = p;
            for (ChannelListener l : c.listeners) {
                safe(() -> l.childChannelStateChanged(c));
            }
            for (ServiceListener l : service.serviceListeners) {
                safe(() -> l.childChannelStateChanged(c));
            }
        }
    }

    /**
     * After a leaf's login ended (ready or failed): a parent whose own login was asked for and has no
     * child logging in any more tells the service listeners channelReady(parent) when some child is
     * ready; its isConnected() then says whether all children connected.
     */
    void loginDone() {
        for (CompositeChannel p = parent; p != null; p = p.parent) {
            CompositeChannel c = p;
            synchronized (c) {
                ChannelState s = c.getState();
                if (!c.loginPending || s.isConnecting() || s.isLoading()) {
                    continue;
                }
                c.loginPending = false;
                if (!s.isCompleted()) {
                    continue;
                }
            }
            for (ServiceListener l : service.serviceListeners) {
                safe(() -> l.channelReady(c));
            }
        }
    }

    /** Writes to the channel's log handlers; the pattern must be a valid MessageFormat pattern. */
    void log(Level level, String pattern, Object... params) {
        LogRecord r = new LogRecord(level, pattern);
        r.setParameters(params);
        r.setLoggerName(log.getName());
        for (Handler h : logHandlers) {
            h.publish(r);
        }
        log.log(r);
    }

    @Override
    public String getChannelID() {
        return id;
    }

    @Override
    public void addChannelListener(ChannelListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeChannelListener(ChannelListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addLogHandler(Handler handler) {
        logHandlers.add(handler);
    }

    @Override
    public void removeLogHandler(Handler handler) {
        logHandlers.remove(handler);
    }

    @Override
    public void requestLogin() {
        requestLogin(null);
    }

    @Override
    public boolean isConnected() {
        return getState().isConnected();
    }

    @Override
    public boolean isConnecting() {
        return getState().isConnecting();
    }

    @Override
    public boolean isLoading() {
        return getState().isLoading();
    }

    @Override
    public boolean isDisconnected() {
        return getState().isDisconnected();
    }

    @Override
    public String toString() {
        return id + " " + getState();
    }
}
