/*
 * Converts channel configurations to and from flat preference keys. store writes each channel's
 * fields under keys prefixed with its id and a dot, plus a comma-separated id list under channels.
 * load reads that list and rebuilds each SCSChannelConfig, using defaults for absent keys.
 * setDefaults seeds the same keys from the package resource bundle, so load can read them before
 * anything has been stored.
 */
package se.fennevik.tradingclient.main.settings;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import org.openide.util.NbBundle;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.ChannelConfig;
import se.fennevik.cf.scs.SCSChannelConfig;

public class ChannelConfigUtil {
    public static final String PRIVATE_CHANNEL_NAME = "Private";
    
    private static final String PREFIX_PRIVATE_LOWERCASE = PRIVATE_CHANNEL_NAME.toLowerCase();

    private static final String PREFS_LOCAL_NAME = "localname";
    private static final String PREFS_REMOTE_NAME = "remotename";
    
    private static final String PREFS_USERNAME = "username";
    private static final String PREFS_PASSWORD = "password";
    private static final String PREFS_USE_SESSION_PASSWORD = "digipass";
    private static final String PREFS_CREDENTIALS_CHANNEL_ID = "credentials-channel-id";
    
    private static final String PREFS_ADDRESSES = "hosts";
    
    private static final String PREFS_CHANNELS = "channels";
    
    private static final String PREFS_USE_SSL = "ssl";
    private static final String PREFS_SSL_PORT = "sslPort";
    
    /**
     * Preferences.put rejects null values, so every string getter of each config must return
     * non-null.
     */
    public static void store(List<SCSChannelConfig> config, Preferences prefs) {
        StringBuilder channels = new StringBuilder();
        for (SCSChannelConfig conf : config) {
            if (channels.length() != 0 ) {
                channels.append(",");
            }
            channels.append(conf.getId());
            // For example, a channel with id ch1 gets keys such as ch1.localname and ch1.hosts.
            String prefix = conf.getId() + ".";
            prefs.put(prefix + PREFS_LOCAL_NAME, conf.getLocalName());
            prefs.put(prefix + PREFS_REMOTE_NAME, conf.getRemoteName());
            prefs.put(prefix + PREFS_USERNAME, conf.getUser());
            prefs.put(prefix + PREFS_PASSWORD, conf.getPassword());
            prefs.putBoolean(prefix + PREFS_USE_SESSION_PASSWORD, conf.getUseSessionPass());
            prefs.put(prefix + PREFS_CREDENTIALS_CHANNEL_ID, conf.getCredentialsChannelId());
            prefs.putBoolean(prefix + PREFS_USE_SSL, conf.getUseSSL());
            prefs.putInt(prefix + PREFS_SSL_PORT, conf.getSSLBindPort());
            
            StringBuilder addresses = new StringBuilder();
            for (ChannelConfig.Address addr : conf.getAddresses() ) {
                if (addresses.length() != 0) {
                    addresses.append(",");
                }
                // Addresses are joined as host:port pairs separated by commas, for example
                // hostA:9000,hostB:9001, the form that load splits apart again.
                addresses.append(addr.getHost()).append(":").append(addr.getPort());
            }
            prefs.put(prefix + PREFS_ADDRESSES, addresses.toString());
        }
        // An empty config list stores an empty string, which load turns into an empty result.
        prefs.put(PREFS_CHANNELS, channels.toString());
    }
    
    public static List<SCSChannelConfig>  load(Preferences prefs) {
        List<SCSChannelConfig> result = new ArrayList<>();
        String channels = prefs.get(PREFS_CHANNELS, "");
        // Splitting an empty string yields one empty element, and that element is skipped below,
        // so an absent list gives no channels.
        for (String id : channels.split(",")) {
            if (id.isEmpty()) continue;
            String prefix = id + ".";

            String localname = prefs.get(prefix + PREFS_LOCAL_NAME, "");
            String remotename = prefs.get(prefix + PREFS_REMOTE_NAME, "");
            String username = prefs.get(prefix + PREFS_USERNAME, "");
            String password = prefs.get(prefix + PREFS_PASSWORD, "");
            boolean digipass = false;
            digipass = prefs.getBoolean(prefix + PREFS_USE_SESSION_PASSWORD, false);
            
            // When no credentials channel id is stored, a channel uses its own id.
            String mainCredentialsChannelId = prefs.get(prefix + PREFS_CREDENTIALS_CHANNEL_ID, id);
            
            boolean useSSL = prefs.getBoolean(prefix + PREFS_USE_SSL, false);
            // Absent SSL keys mean SSL is off and the port is 20220.
            int sslPort = prefs.getInt(prefix + PREFS_SSL_PORT, 20220);
            
            String addresses = prefs.get(prefix + PREFS_ADDRESSES, "");

            List<ChannelConfig.Address> addrList = new ArrayList<>();
            // For example, hostA:9000,hostB becomes (hostA, 9000) and (hostB, 1234). An entry
            // without a colon keeps the whole text as the host and gets port 1234.
            for (String addr : addresses.split(",")) {
                if (addr.isEmpty()) continue;
                int colonIdx = addr.indexOf(":");
                String host = addr;
                int port = 1234;
                if (colonIdx != -1 ) {
                    host = addr.substring(0, colonIdx);
                    try {
                        // A non-numeric port is ignored, and the 1234 default stays.
                        port = Integer.parseInt(addr.substring(colonIdx+1));
                    } catch (NumberFormatException e) {
                        // Nothing we can do about that.
                    }
                }
                addrList.add(new ChannelConfig.Address(host, port));
            }
            
            SCSChannelConfig config = new SCSChannelConfig(id, addrList, localname, remotename, username, password, digipass, mainCredentialsChannelId, useSSL, sslPort);
            result.add(config);
        }
        return result;
    }
    
    /**
     * Set defaults for fms channels from values stored in Bundle.properties
     * @param pref The Preference to store the info
     */
    public static void setDefaults(Preferences pref) {
        // getString below throws MissingResourceException if the bundle has no channels key;
        // unlike the per-channel keys, this exception is not caught.
        ResourceBundle bundle = NbBundle.getBundle(ChannelConfigUtil.class);
         
       String channelIDs = bundle.getString(PREFS_CHANNELS);
        for (String id : channelIDs.split(",")) {
            String prefix = id + ".";
            // Every value is copied as a string. In load, getBoolean and getInt parse the boolean
            // and port keys, and fall back to their defaults when the text does not parse.
            setFromBundle(
                    prefix + PREFS_LOCAL_NAME, 
                    bundle,
                    pref);
            setFromBundle(
                    prefix + PREFS_REMOTE_NAME, 
                    bundle,
                    pref);
            setFromBundle(
                    prefix + PREFS_ADDRESSES,
                    bundle,
                    pref);
            setFromBundle(
                    prefix + PREFS_USERNAME,
                    bundle,
                    pref);
            setFromBundle(
                    prefix + PREFS_PASSWORD,
                    bundle,
                    pref);
            setFromBundle(
                    prefix + PREFS_USE_SESSION_PASSWORD,
                    bundle,
                    pref);
            setFromBundle(
                    prefix + PREFS_CREDENTIALS_CHANNEL_ID,
                    bundle,
                    pref);
            setFromBundle(
                    prefix + PREFS_USE_SSL,
                    bundle,
                    pref);
            setFromBundle(
                    prefix + PREFS_SSL_PORT,
                    bundle,
                    pref);
        }
        // The bundle's id list is written as it is; load later skips any empty entries in it.
        pref.put(PREFS_CHANNELS, channelIDs);
    }
    
    private static void setFromBundle(String key, ResourceBundle from, Preferences dest) {
        try {
            // Overwrites any value already stored for the key.
            dest.put(key, from.getString(key));
        } catch (MissingResourceException e) {
            LoggerFactory.getLogger(ChannelConfigUtil.class.getName()).debug("No " + key + " found in Bundle.properties");
        }
    }
    
    /**
     * Reads a single package-wide remotename message from the bundle, not a per-channel key.
     */
    public static String getRemoteName() {
        return NbBundle.getMessage(ChannelConfigUtil.class, "remotename");
    }
}
