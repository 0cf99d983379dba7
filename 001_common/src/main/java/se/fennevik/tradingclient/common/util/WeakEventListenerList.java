package se.fennevik.tradingclient.common.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

/**
 * Like javax.swing.event.EventListenerList, but holds its listeners weakly, so a listener that
 * nothing else refers to is dropped.
 */
public class WeakEventListenerList {

    private final List<Entry> entries = new ArrayList<Entry>();

    public synchronized <T extends EventListener> void add(Class<T> type, T listener) {
        entries.add(new Entry(type, listener));
    }

    /**
     * Removes the first entry of the listener under that type.
     */
    public synchronized <T extends EventListener> void remove(Class<T> type, T listener) {
        for (Iterator<Entry> it = entries.iterator(); it.hasNext();) {
            Entry e = it.next();
            if (e.type == type && e.get() == listener) {
                it.remove();
                return;
            }
        }
    }

    /**
     * The live listeners of the type, in the order they were added. Entries whose listener was
     * collected are dropped here.
     */
    public synchronized <T extends EventListener> T[] getListeners(Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Iterator<Entry> it = entries.iterator(); it.hasNext();) {
            Entry e = it.next();
            Object listener = e.get();
            if (listener == null) {
                it.remove();
            } else if (e.type == type) {
                result.add(type.cast(listener));
            }
        }
        return result.toArray((T[]) Array.newInstance(type, result.size()));
    }

    private static final class Entry extends WeakReference<EventListener> {

        final Class<?> type;

        Entry(Class<?> type, EventListener listener) {
            super(listener);
            this.type = type;
        }
    }
}
