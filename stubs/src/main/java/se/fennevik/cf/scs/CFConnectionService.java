// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BoundedRangeModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.ServerTime;
import se.fennevik.cf.ssl.SSLProxy;
import se.fennevik.cf.ssl.SSLProxyListener;
import se.fennevik.exchange.Msg;

/**
 * The connection service: a private channel, a public parent channel with one leaf per public
 * config and a global channel above both; one data model filled by all of them.
 */
public class CFConnectionService implements NGMConnectionService {

    private static final Logger log = LoggerFactory.getLogger(CFConnectionService.class);
    static final String GLOBAL_ID = "All", PUBLIC_ID = "Public";
    final List<ServiceListener> serviceListeners = new CopyOnWriteArrayList<>();
    final List<SSLProxyListener> sslListeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, SSLProxy> proxies = new HashMap<>();
    private final Properties props;
    final String fastTemplate;
    private final DataModel model = new DataModel();
    private final EventUnicaster unicaster = new EventUnicaster();
    private final ServerTime serverTime = new ServerTime();
    private final CompositeChannel global;
    private final PrivateChannelImpl priv;
    private final PublicParentChannel pub;
    volatile String participant;
    volatile String traderGroup;
    private volatile boolean confirmQuoteRequestReplay;
    private boolean cacheLoaded;
    /** Set by clearCache: the restart that follows must start without the state held in memory. */
    private volatile boolean cacheCleared;

    public CFConnectionService(Properties serviceProps, SCSChannelConfig privateConfig, List<SCSChannelConfig> publicConfigs) {
        this.props = serviceProps;
        this.fastTemplate = serviceProps.getProperty("scs.fastTemplate");
        global = new CompositeChannel(GLOBAL_ID, this);
        priv = new PrivateChannelImpl(privateConfig, this);
        pub = new PublicParentChannel(PUBLIC_ID, this);
        global.add(priv);
        global.add(pub);
        for (SCSChannelConfig c : publicConfigs) {
            pub.add(new PublicChannelImpl(c, this));
        }
        log.info("Connection service with channels {}", getAllChannelIDs());
    }

    // ------------------------------------------------------------------ channels

    private Map<String, AbstractChannel> channels() {
        Map<String, AbstractChannel> m = new LinkedHashMap<>();
        m.put(global.id, global);
        m.put(priv.id, priv);
        m.put(pub.id, pub);
        for (AbstractChannel c : pub.children) {
            m.put(c.id, c);
        }
        return m;
    }

    private List<LeafChannel> leaves() {
        List<LeafChannel> l = new ArrayList<>();
        l.add(priv);
        for (AbstractChannel c : pub.children) {
            l.add((LeafChannel) c);
        }
        return l;
    }

    @Override
    public Collection<String> getAllChannelIDs() {
        return new ArrayList<>(channels().keySet());
    }

    @Override
    public Channel getChannel(String channelID) {
        return channels().get(channelID);
    }

    @Override
    public Channel getGlobalChannel() {
        return global;
    }

    @Override
    public PrivateChannel getPrivateChannel() {
        return priv;
    }

    @Override
    public PublicChannel getPublicChannel() {
        return pub;
    }

    /** The user and password a channel logs in with: those of its credentials channel. */
    SCSChannelConfig credentials(LeafChannel c) {
        AbstractChannel from = channels().get(c.config.getCredentialsChannelId());
        return from instanceof LeafChannel ? ((LeafChannel) from).config : c.config;
    }

    /** The SSL proxy on the channel's bind port, started; null when the port cannot be bound. */
    synchronized SSLProxy proxy(LeafChannel c, List<InetSocketAddress> remotes) {
        SSLProxy p = proxies.computeIfAbsent(c.config.getSSLBindPort(), port -> new SSLProxy(c.id, port, remotes, sslListeners));
        try {
            p.start();
            return p;
        } catch (IOException e) {
            proxies.remove(c.config.getSSLBindPort());
            sslListeners.forEach(l -> AbstractChannel.safe(() -> l.error(p, e)));
            return null;
        }
    }

    /** Stops the channel's proxy when no other connected channel uses it. */
    synchronized void release(LeafChannel c) {
        for (LeafChannel o : leaves()) {
            if (o != c && !o.isDisconnected() && o.config.getUseSSL() && o.config.getSSLBindPort() == c.config.getSSLBindPort()) {
                return;
            }
        }
        SSLProxy p = proxies.remove(c.config.getSSLBindPort());
        if (p != null) {
            p.stop();
        }
    }

    void fatal(FatalError e) {
        log.error("Fatal error {}", e);
        serviceListeners.forEach(l -> AbstractChannel.safe(() -> l.fatalError(e)));
    }

    // ------------------------------------------------------------------ listeners and state

    @Override
    public void addServiceListener(ServiceListener listener) {
        serviceListeners.add(listener);
        boolean load;
        synchronized (this) {
            load = !cacheLoaded && isUsedLocalCache();
            cacheLoaded = true;
        }
        if (load) {
            loadCache();
        }
    }

    @Override
    public void removeServiceListener(ServiceListener listener) {
        serviceListeners.remove(listener);
    }

    @Override
    public void addSSLProxyListener(SSLProxyListener listener) {
        sslListeners.add(listener);
    }

    @Override
    public void removeSSLProxyListener(SSLProxyListener listener) {
        sslListeners.remove(listener);
    }

    @Override
    public DataModel getDataModel() {
        return model;
    }

    @Override
    public EventUnicaster getEventUnicaster() {
        return unicaster;
    }

    @Override
    public ServerTime getServerTime() {
        return serverTime;
    }

    @Override
    public String getUserID() {
        return priv.config.getUser();
    }

    @Override
    public String getTraderGroupID() {
        return traderGroup != null ? traderGroup : priv.config.getLocalName();
    }

    @Override
    public String getParticipantID() {
        return participant;
    }

    @Override
    public boolean hasState() {
        return model.hasState();
    }

    @Override
    public boolean isDisconnected() {
        for (LeafChannel c : leaves()) {
            if (!c.isDisconnected()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isSomeConnected() {
        for (LeafChannel c : leaves()) {
            if (c.isConnected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean getConfirmQuoteRequestReplay() {
        return confirmQuoteRequestReplay;
    }

    @Override
    public void setConfirmQuoteRequestReplay(boolean confirm) {
        confirmQuoteRequestReplay = confirm;
    }

    // ------------------------------------------------------------------ logout

    @Override
    public boolean logoutAll() {
        boolean some = false;
        for (LeafChannel c : leaves()) {
            if (c.isConnected()) {
                some = true;
                c.requestLogout();
            } else if (c.isConnecting()) {
                c.disconnect();
            }
        }
        return some;
    }

    /** Logs out all channels and waits (scs.logoutAll.timeout seconds, polling every scs.logoutAll.interval). */
    @Override
    public boolean logoutAllAndWait() throws InterruptedException {
        logoutAll();
        long timeout = Long.parseLong(props.getProperty("scs.logoutAll.timeout", "30")) * 1000;
        long interval = Math.max(100, Long.parseLong(props.getProperty("scs.logoutAll.interval", "1")) * 1000);
        long end = System.currentTimeMillis() + timeout;
        while (!isDisconnected() && System.currentTimeMillis() < end) {
            Thread.sleep(Math.min(interval, 100));
        }
        if (!isDisconnected()) {
            leaves().forEach(Channel::disconnect);
        }
        return isDisconnected();
    }

    // ------------------------------------------------------------------ settings

    @Override
    public void resetPrivateSettings(SCSChannelConfig config) {
        priv.config = config;
        serviceListeners.forEach(l -> AbstractChannel.safe(l::privateSettingsChanged));
    }

    @Override
    public void resetPublicSettings(List<SCSChannelConfig> configs) {
        for (AbstractChannel c : pub.children) {
            c.disconnect();
        }
        pub.children.clear();
        for (SCSChannelConfig c : configs) {
            pub.add(new PublicChannelImpl(c, this));
        }
        serviceListeners.forEach(l -> AbstractChannel.safe(l::publicSettingsChanged));
    }

    @Override
    public void resetSettings(SCSChannelConfig config, List<SCSChannelConfig> configs) {
        resetPrivateSettings(config);
        resetPublicSettings(configs);
    }

    // ------------------------------------------------------------------ local cache

    @Override
    public boolean isUsedLocalCache() {
        return Boolean.TRUE.equals(props.get("scs.use.local.cache"));
    }

    private File cacheFile() {
        return new File(props.getProperty("scs.CFStorageDirectory", "NGMSessionDataCache"), "state.ser");
    }

    private void loadCache() {
        File f = cacheFile();
        if (!f.isFile()) {
            return;
        }
        serviceListeners.forEach(l -> AbstractChannel.safe(l::synchronizingFromDisk));
        long start = System.currentTimeMillis();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            @SuppressWarnings("unchecked")
            List<Msg> events = (List<Msg>) in.readObject();
            Channel firstPublic = pub.children.isEmpty() ? pub : pub.children.get(0);
            for (Msg e : events) {
                model.apply(e, e.what == Msg.What.SEGMENT || e.what == Msg.What.INSTRUMENT ? firstPublic : priv);
            }
            long ms = System.currentTimeMillis() - start;
            log.info("Loaded {} objects from {}", events.size(), f);
            serviceListeners.forEach(l -> AbstractChannel.safe(() -> l.synchronizationFromDiskSucess(ms)));
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            log.warn("Failed to load " + f, e);
            serviceListeners.forEach(l -> AbstractChannel.safe(() -> l.synchronizationFromDiskFailed(e.toString())));
            fatal(new FatalError(FatalError.Type.CACHE, "Local cache not readable", f + ": " + e, e));
        }
    }

    @Override
    public boolean storeStateToDisk(BoundedRangeModel progress) throws IllegalStateException {
        if (!isDisconnected()) {
            throw new IllegalStateException("State can only be stored when all channels are disconnected");
        }
        if (!model.hasState()) {
            throw new IllegalStateException("There is no state to store");
        }
        if (cacheCleared) {
            throw new IllegalStateException("The cache was cleared: the state is not stored again before the restart");
        }
        long start = System.currentTimeMillis();
        List<Msg> events = model.events();
        if (progress != null) {
            progress.setRangeProperties(0, 0, 0, 2, false);
        }
        File f = cacheFile();
        f.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            if (progress != null) {
                progress.setValue(1);
            }
            out.writeObject(new ArrayList<>(events));
        } catch (IOException e) {
            serviceListeners.forEach(l -> AbstractChannel.safe(() -> l.saveToDiskFailed(e.toString())));
            throw new IllegalStateException("Failed to store state to " + f + ": " + e, e);
        }
        if (progress != null) {
            progress.setValue(2);
        }
        long ms = System.currentTimeMillis() - start;
        serviceListeners.forEach(l -> AbstractChannel.safe(() -> l.saveToDiskSucess(ms)));
        return true;
    }

    /** Deletes the stored state; true: the application must restart to start without it. */
    @Override
    public boolean clearCache() throws IllegalStateException {
        if (!isDisconnected()) {
            throw new IllegalStateException("The cache can only be cleared when all channels are disconnected");
        }
        File f = cacheFile();
        if (f.exists() && !f.delete()) {
            throw new IllegalStateException("Cannot delete " + f);
        }
        cacheCleared = true;
        return true;
    }
}
