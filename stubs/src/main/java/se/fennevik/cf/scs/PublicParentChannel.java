// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The public parent channel: one leaf per public config; its public listeners hear every leaf. */
final class PublicParentChannel extends CompositeChannel implements PublicChannel {

    final List<PublicChannelListener> publicListeners = new CopyOnWriteArrayList<>();

    PublicParentChannel(String id, CFConnectionService service) {
        super(id, service);
    }

    @Override
    public boolean isPublic() {
        return true;
    }

    @Override
    public void addPublicChannelListener(PublicChannelListener listener) {
        publicListeners.add(listener);
    }

    @Override
    public void removePublicChannelListener(PublicChannelListener listener) {
        publicListeners.remove(listener);
    }

    @Override
    public Collection<Channel> getChildChannels() {
        return new ArrayList<Channel>(children);
    }

    @Override
    public boolean isSegmentChannel() {
        return false;
    }
}
