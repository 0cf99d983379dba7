/*
 * Supplies node lookups whose market object is swapped for the data model's latest instance each
 * time a channel becomes ready. singleton wraps the object in a Refresher and returns a proxy
 * lookup over it, so replacing the Refresher's delegate changes what clients see. Every Refresher
 * registers in one shared static list. A single listener, attached in the static initializer to
 * both the public and the private channel, walks that list under its lock on channelReady and
 * calls refresh on each entry.
 */
package se.fennevik.tradingclient.common.util;

import java.util.Collection;
import java.util.EventListener;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.ChannelListener;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.adaptors.ChannelListenerAdapter;

public abstract class ClearCacheLookup {

    /**
     * Registry of Refresher instances; additions and the refresh loop both synchronize on this
     * object.
     */
    private final static WeakEventListenerList instances = new WeakEventListenerList();
    private final static Logger log = LoggerFactory.getLogger(ClearCacheLookup.class.getName());

    static {
        // Runs once when the class loads. Without the service no listener is added and no lookup
        // is ever refreshed. Any exception is only logged, so class loading still succeeds.
        try {
            NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
            if (service != null) {
                ChannelListener cl = new MyChannelListener();
                service.getPublicChannel().addChannelListener(cl);
                service.getPrivateChannel().addChannelListener(cl);
            }
        } catch (Exception e) {
            System.err.println("Error in static initializer ClearCacheLookup");
            log.error("Error in static initializer ClearCacheLookup", e);
        }
    }

    /**
     * NodeLookup that will refresh its content from {@link NGMConnectionService#getDataModel()} when a channel
     * becomes ready. Only if refreshObject returns a new object will the Lookup be updated.
     *
     * @param o a market object created by CF
     * @return Lookup intended for use in Nodes that need to refresh there lookup on channel ready.
     */
    public static Lookup singleton(MarketModelWrap o) {
        // Only wraps that carry a source channel are accepted.
        if (o.getSourceChannel() == null) {
            throw new IllegalArgumentException(o.toLogString() + " source channel is null, only use ClearCacheLookup on MarketModelWrap objects created by CF");
        } else {
            // Lookups.proxy asks the Refresher for its lookup on every query, so a delegate
            // replaced in refresh takes effect without rebuilding the proxy.
            return Lookups.proxy(new Refresher(o));    
        }
    }

    private static class Refresher implements Lookup.Provider, EventListener {

        private Lookup delegate;

        public Refresher(Object... objects) {

            synchronized (instances) {
                ClearCacheLookup.instances.add(Refresher.class, this);
            }
            // One object gets a singleton lookup; any other count gets a fixed lookup over all of
            // them.
            if (objects.length == 1) {
                delegate = Lookups.singleton(objects[0]);
            } else {
                delegate = Lookups.fixed(objects);
            }
        }

        public Lookup getLookup() {
            return delegate;
        }

        private void refresh() {
            // Only MarketModelWrap entries are collected and carried into a rebuilt delegate.
            Collection<? extends MarketModelWrap> objects = delegate.lookupAll(MarketModelWrap.class);
            NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
            if (service == null) {
                log.error("No NGMConnection service available, data may be corrupted please restart");
                return;
            }
            MarketModelWrap[] freshList = new MarketModelWrap[objects.size()];
            int i = 0;
            boolean replace = false;
            for (MarketModelWrap wrap : objects) {
                freshList[i++] = wrap;
                if (service != null) {
                    MarketModelWrap latest = service.getDataModel().refreshObject(wrap);

                    // This is an identity test, not equals: the same instance back means the model
                    // still holds this object, and its slot keeps it.
                    if (latest == wrap) //no change
                    {
                        continue;
                    }

                    // A null from the model means the object is gone. This Refresher then leaves
                    // the registry, so later channelReady events skip it, and the old wrap stays
                    // in its slot. The channelReady caller holds the registry lock at this point.
                    if (latest == null) {
                        log.warn("NodeLookup is still refering to instance of {} [{}] but this object no longer exist in CF model. Node using this lookup should have been deleted propably this a GC problem due to weak references?. ", wrap.getClass(), wrap.toLogString());
                        ClearCacheLookup.instances.remove(Refresher.class, this);
                        continue;                        
                    }
                    replace = true;
                    // i was already incremented for this wrap, so i - 1 is its slot. For wraps A
                    // and B where the model returns A and B2, the array becomes [A, B2] and
                    // replace is set.
                    freshList[i - 1] = latest;
                }
            }
            //update the contents of this lookup
            if (replace) {
                // The delegate is rebuilt only when some slot changed, keeping the singleton form
                // for a single object.
                if (freshList.length == 1) {
                    delegate = Lookups.singleton(freshList[0]);      
                } else {
                    delegate = Lookups.fixed((Object[]) freshList);
                }
            }
        }
    }

    private static class MyChannelListener extends ChannelListenerAdapter {

        @Override
        public void channelReady(Channel channel) {

            synchronized (instances) {
                EventListener[] listeners = instances.getListeners(Refresher.class);
                String channelID = channel.getChannelID();
                log.info("Channel {} is ready, time to refresh ALL NodeLookups", channelID);
                // A Refresher that throws is logged and skipped, so the remaining ones still
                // refresh.
                for (int i = 0; i < listeners.length; i++) {
                    try {
                        ((Refresher) listeners[i]).refresh();
                    } catch (Exception e) {
                        log.error("Failed to refresh cached data, data displayed in client may not be up to date", e);
                    }

                }
            }
        }

        @Override
        public String toString() {
            return "ClearCacheLookup Listener";
        }
    }
}
