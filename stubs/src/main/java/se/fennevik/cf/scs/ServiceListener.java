// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

/** Service-wide events, plus the channel events of every channel. */
public interface ServiceListener extends ChannelListener {

    void fatalError(FatalError error);

    void privateSettingsChanged();

    void publicSettingsChanged();

    void preferencesChanged();

    void synchronizingFromDisk();

    void synchronizationFromDiskSucess(long timeMS);

    void synchronizationFromDiskFailed(String reason);

    void saveToDiskSucess(long time);

    void saveToDiskFailed(String reason);
}
