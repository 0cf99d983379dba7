/*
 * Callback that a GUIReadyNotifier runs once the application UI is ready.
 */
package se.fennevik.tradingclient.common.util;

public interface GUIReadyListener {
    void guiReadyAction();
}
