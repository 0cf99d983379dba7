// Stand-in for the maker's connection library (se.fennevik.cf.scs.adaptors), written from the project's call sites.
package se.fennevik.cf.scs.adaptors;

import se.fennevik.cf.scs.FatalError;
import se.fennevik.cf.scs.ServiceListener;

/** ServiceListener doing nothing, for subclassing. */
public class ServiceListenerAdapter extends ChannelListenerAdapter implements ServiceListener {

    @Override
    public void fatalError(FatalError error) {
    }

    @Override
    public void privateSettingsChanged() {
    }

    @Override
    public void publicSettingsChanged() {
    }

    @Override
    public void preferencesChanged() {
    }

    @Override
    public void synchronizingFromDisk() {
    }

    @Override
    public void synchronizationFromDiskSucess(long timeMS) {
    }

    @Override
    public void synchronizationFromDiskFailed(String reason) {
    }

    @Override
    public void saveToDiskSucess(long time) {
    }

    @Override
    public void saveToDiskFailed(String reason) {
    }
}
