/*
 * Runs GUIReadyListener callbacks once the NetBeans window system reports its UI ready. Listeners
 * added before then are queued and run from the invokeWhenUIReady runnable. Listeners added later
 * run at once on the caller's thread. One mutex guards both the flag and the list, so no listener
 * can be queued after the drain and then missed.
 */
package se.fennevik.tradingclient.common.util;

import java.util.ArrayList;
import java.util.List;

import org.openide.windows.WindowManager;

public class GUIReadyNotifierImpl implements GUIReadyNotifier {
    private final List<GUIReadyListener> listeners = new ArrayList<GUIReadyListener>();
    boolean guiReady = false;
    private final Object mutex = new Object();
    public GUIReadyNotifierImpl() {
        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
            public void run() {
                synchronized (mutex) {
                    // mark the the gui is ready, any calls of addListener() after this
                    // will be executed immediately after adding.
                    guiReady = true;
                    for (GUIReadyListener listener : listeners) {
                        listener.guiReadyAction();
                    }
                }
            }
        });
    }
    @Override
    public void addListener(GUIReadyListener listener) {
        synchronized (mutex) {
            // The callback runs while the mutex is held, so it must not wait on another thread
            // that needs this notifier.
            if (guiReady) {
                listener.guiReadyAction();
            } else {
                listeners.add(listener);
            }
        }
    }
}
