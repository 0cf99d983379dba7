// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A channel made of child channels (the global channel, the public parent channel). */
class CompositeChannel extends AbstractChannel {

    final List<AbstractChannel> children = new CopyOnWriteArrayList<>();

    CompositeChannel(String id, CFConnectionService service) {
        super(id, service);
    }

    void add(AbstractChannel child) {
        child.parent = this;
        children.add(child);
    }

    /** Set while a login asked of this channel has children still logging in (see loginDone). */
    boolean loginPending;

    /** Synchronized: a child ending its login at once waits in loginDone until all children are asked. */
    @Override
    public synchronized void requestLogin(String password) {
        for (AbstractChannel c : children) {
            if (c.isDisconnected()) {
                loginPending = true;
                c.requestLogin(password);
            }
        }
    }

    @Override
    public void requestLogout() {
        children.forEach(Channel::requestLogout);
    }

    @Override
    public void disconnect() {
        children.forEach(Channel::disconnect);
    }

    @Override
    public boolean promptForPassword() {
        for (AbstractChannel c : children) {
            if (c.promptForPassword()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isLeafChannel() {
        return false;
    }

    @Override
    public boolean isPublic() {
        return false;
    }

    /** @param history true: also data synchronized earlier and still held counts */
    @Override
    public boolean isSynchronized(boolean history) {
        for (AbstractChannel c : children) {
            if (!c.isSynchronized(history)) {
                return false;
            }
        }
        return !children.isEmpty();
    }

    /**
     * Disconnected when all children are; connecting/loading while one is; ready when all are
     * ready, ready without sync when some are ready and the others disconnected.
     */
    @Override
    public ChannelState getState() {
        boolean all = !children.isEmpty(), any = false, discon = true;
        for (AbstractChannel c : children) {
            ChannelState s = c.getState();
            if (s.isConnecting() || s.isLoading() || s == ChannelState.DISCONNECTING) {
                return s;
            }
            all &= s == ChannelState.READY;
            any |= s.isCompleted();
            discon &= s.isDisconnected();
        }
        return discon ? ChannelState.DISCONNECTED : all ? ChannelState.READY : any ? ChannelState.READY_NOT_SYNCHRONIZED : ChannelState.DISCONNECTED;
    }

    @Override
    public boolean isConnected() {
        for (AbstractChannel c : children) {
            if (!c.isConnected()) {
                return false;
            }
        }
        return !children.isEmpty();
    }

    @Override
    public String getStatus() {
        int ready = 0;
        for (AbstractChannel c : children) {
            ready += c.getState().isCompleted() ? 1 : 0;
        }
        return getState() + " (" + ready + " of " + children.size() + " channels ready)";
    }

    @Override
    public String[] getFullStatus() {
        List<String> l = new ArrayList<>();
        for (AbstractChannel c : children) {
            for (String s : c.getFullStatus()) {
                l.add(c.isLeafChannel() ? s : c.id + ": " + s);
            }
        }
        return l.toArray(new String[0]);
    }
}
