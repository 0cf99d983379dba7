// Stand-in for the maker's library (se.fennevik.cf.fms.service), written from the project's call sites.
package se.fennevik.cf.fms.service;

/** Estimate of the server clock from the server times seen by a channel. */
public class ServerTime {

    private volatile Long offset;

    /** Records a server time stamp (epoch ms) received now. */
    public void update(long serverTimeMillis) {
        offset = serverTimeMillis - System.currentTimeMillis();
    }

    public boolean isInitialized() {
        return offset != null;
    }

    /** Server time now (epoch ms); the local time while uninitialized. */
    public long currentTime() {
        return System.currentTimeMillis() + currentTimeOffset();
    }

    /** Server minus local clock in ms (0 while uninitialized). */
    public long currentTimeOffset() {
        Long o = offset;
        return o == null ? 0 : o;
    }
}
