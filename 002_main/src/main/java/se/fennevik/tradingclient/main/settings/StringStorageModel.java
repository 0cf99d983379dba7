/*
 * Keeps an ordered, duplicate free list of strings and backs it with a preferences node, storing
 * entry i under the key name+i. The constructor loads the stored list and, when an
 * NGMConnectionService is found, listens on its private channel. Each order, quote or trade report
 * reply passes through the subclass's extractor; the result is added on the event thread, and the
 * whole list is stored only when the string was new. Views see every change through the list model
 * events.
 */
package se.fennevik.tradingclient.main.settings;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;

import org.openide.util.Lookup;
import org.slf4j.Logger;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.PrivateChannelListener;

/**
 * A list of strings kept in a preferences node, one key per string (name + index). The string a
 * subclass extracts from the reply to one of this client's own order, quote or trade report
 * requests is added and stored, so values used once are offered again.
 */
public abstract class StringStorageModel extends AbstractListModel<String> {

    private final String name;
    private final List<String> model = new ArrayList<>();

    StringStorageModel(String name) {
        this.name = name;
        // load() runs from this constructor, before subclass fields are initialized. getPrefNode()
        // and getLog() must therefore work without subclass instance state.
        load();
        // Without the service no listener is added, and the list changes only through addElement
        // and removeElement.
        NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
        if (service != null) {
            service.getPrivateChannel().addPrivateChannelListener(new ReplyListener());
        }
    }

    /**
     * The result may be null or empty; addElement then ignores it.
     */
    abstract String exctractString(MarketModelWrap object);

    abstract Logger getLog();

    abstract Preferences getPrefNode();

    /**
     * Replaces the list with the stored strings.
     */
    public final void load() {
        // Old rows are removed and announced before reloading, so views drop them first.
        int size = model.size();
        model.clear();
        if (size > 0) {
            fireIntervalRemoved(this, 0, size - 1);
        }
        Preferences pref = getPrefNode();
        // Keys are read from index 0 up to the first missing one. With name0, name1 and name3
        // stored, only two strings load.
        for (int i = 0; pref.get(name + i, null) != null; i++) {
            model.add(pref.get(name + i, null));
        }
        if (!model.isEmpty()) {
            fireIntervalAdded(this, 0, model.size() - 1);
        }
        getLog().debug("Loaded {} strings of {}", model.size(), name);
    }

    public void store() {
        Preferences pref = getPrefNode();
        try {
            // Every old key is removed first, so a list that shrank leaves no stale higher index
            // for load() to read back.
            for (String key : pref.keys()) {
                if (key.startsWith(name)) {
                    pref.remove(key);
                }
            }
        } catch (BackingStoreException e) {
            getLog().warn("Failed to clear stored strings of " + name, e);
        }
        // The list is rewritten as an unbroken sequence from 0, matching the stop at the first gap
        // in load().
        for (int i = 0; i < model.size(); i++) {
            pref.put(name + i, model.get(i));
        }
    }

    /**
     * Returns false for null, empty and already listed strings.
     */
    public boolean addElement(String s) {
        // The equality check keeps entries unique. A rejected string fires no event.
        if (s == null || s.isEmpty() || model.contains(s)) {
            return false;
        }
        model.add(s);
        fireIntervalAdded(this, model.size() - 1, model.size() - 1);
        return true;
    }

    /**
     * Only the first equal entry is removed, and unknown strings are ignored. The stored copy
     * changes only on the next store().
     */
    public void removeElement(String s) {
        int index = model.indexOf(s);
        if (index >= 0) {
            model.remove(index);
            fireIntervalRemoved(this, index, index);
        }
    }

    /**
     * The live list, for the completion of the text fields.
     */
    public List<String> getModel() {
        // Changes made through this list fire no model events.
        return model;
    }

    @Override
    public int getSize() {
        return model.size();
    }

    @Override
    public String getElementAt(int index) {
        return model.get(index);
    }

    /**
     * Channel events arrive off the event thread; the list is changed on it.
     */
    private void replyReceived(final MarketModelWrap wrap, EventType type) {
        // Only replies are used, so other channel events add nothing.
        if (!type.isReply()) {
            return;
        }
        final String s = exctractString(wrap);
        // The channel thread only extracts the string. The list and its events are changed on the
        // event thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // The whole list is written only when the string was new.
                if (addElement(s)) {
                    store();
                }
            }
        });
    }

    private class ReplyListener implements PrivateChannelListener {

        @Override
        public void orderReceived(PrivateChannel channel, UpdateOp op, PrivateOrderWrap order, EventType type) {
            replyReceived(order, type);
        }

        @Override
        public void quoteReceived(PrivateChannel channel, UpdateOp op, PrivateQuoteWrap quote, EventType type) {
            replyReceived(quote, type);
        }

        /**
         * Trades carry nothing to record.
         */
        @Override
        public void tradeReceived(PrivateChannel channel, UpdateOp op, PrivateTradeWrap trade, EventType type) {
        }

        @Override
        public void tradeReportReceived(PrivateChannel channel, UpdateOp op, PrivateTradeWrap report, EventType type) {
            replyReceived(report, type);
        }

        /**
         * Clearing the channel model leaves the stored strings in place.
         */
        @Override
        public void modelCleared(PrivateChannel channel) {
        }
    }
}
