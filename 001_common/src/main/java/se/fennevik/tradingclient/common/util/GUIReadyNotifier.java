package se.fennevik.tradingclient.common.util;

/**
 * Added listeners get {@link GUIReadyListener#guiReadyAction()}
 * executed when the GUI is ready.
 *
 */
public interface GUIReadyNotifier {
    /**
     * A listener added after the GUI is ready may be run at once.
     */
    void addListener(GUIReadyListener listener);
}
