// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import java.util.Collection;

/** Reference data (segments, instruments); the parent has one leaf child per public config. */
public interface PublicChannel extends Channel {

    void addPublicChannelListener(PublicChannelListener listener);

    void removePublicChannelListener(PublicChannelListener listener);

    Collection<Channel> getChildChannels();

    boolean isSegmentChannel();
}
