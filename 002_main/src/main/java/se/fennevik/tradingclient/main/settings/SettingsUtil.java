/*
 * Static helpers around the client's preference tree: each getter returns a child node under one
 * "settings" base node. setupDefaultPreferences writes first-time channel defaults and rebuilds
 * the channel node whenever its stored version differs from the current one. Other helpers read
 * channel configs from the channel node and split them into the "Private" channel and the public
 * ones. They also build the connection service's default properties and a vendor id from system
 * properties, and derive log, cache and config paths from the netbeans.user property.
 */
package se.fennevik.tradingclient.main.settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.openide.LifecycleManager;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.scs.SCSChannelConfig;
import se.fennevik.tradingclient.common.util.MessageUtil;
import se.fennevik.tradingclient.main.components.util.TimeZoneItem;
import se.fennevik.tradingclient.main.http.HttpRequestService;

/**
 * The SettingsUtil class performs default configuration related operations.
 *
 */
public abstract class SettingsUtil {

  //BASE path for settings
  private static final String SETTING = "settings";
  //path for sound settings
  private static final String SOUND_PATH = "sounds";
  //BASE path for remaining settings
  private static final String DEFAULT_PATH = "defaults";
  //account settings path
  public static final String ACCOUNT_PATH = "accounts";
  //path for confirms
  private static final String CONFIRM_PATH = "confirms";
  //path for channels
  private static final String CHANNEL_PATH = "channels";
  //path for excel
  private static final String EXCEL_PATH = "excel";
  //path for trader group IDs
  private static final String TRADER_GROUP_ID_PATH = "traderGroupIDs";
  public static final String ACCEPT_QUOTE_VALIDATION_REQUEST_PATH = "acceptQuoteValidationRequest";
  //path orders
  public static final String ORDERS_PATH = "orders";
  //path trade
  public static final String TRADES_PATH = "trades";
  //path quote
  public static final String QUOTES_PATH = "quotes";
  private static final int CURRENT_CHANNEL_CONFIG_VERSION = 4;
  private static final String VERSION_KEY = "version";

  private final static Logger log = LoggerFactory.getLogger(SettingsUtil.class.getName());
  private final static String NETBEANS_USER_HOME = "netbeans.user";
  private static final String DEFAULT_LAYOUT_NAME = "defaultLayoutName";

  /**
   * If the module node is already named "settings", it is used as is, so the base path never
   * contains "settings" twice.
   */
  public static Preferences getBase() {
    Preferences pref = NbPreferences.forModule(SettingsUtil.class);
    //the module node may already be the settings node
    if (pref.name().equals(SETTING)) {
      return pref;
    } else {
      return pref.node(SETTING);
    }
  }

  public static Preferences getTraderGroupIDPref() {
    return getBase().node(TRADER_GROUP_ID_PATH);
  }

  public static Preferences getSoundPref() {
    Preferences pref = getBase().node(SOUND_PATH);

    return pref;
  }

  public static Preferences getDefaultPref() {
    return getBase().node(DEFAULT_PATH);
  }

  public static Preferences getExcelPref() {
    return getBase().node(EXCEL_PATH);
  }

  public static Preferences getAccountPref() {
    return getBase().node(ACCOUNT_PATH);
  }

  public static Preferences getConfirmPref() {
    return getBase().node(CONFIRM_PATH);
  }

  public static Preferences getChannelPref() {
    return getBase().node(CHANNEL_PATH);
  }

  /**
   * The HTTP server settings share the channel node, so they are removed along with it when the
   * channel version changes.
   */
  public static Preferences getHTTPServerPref() {
    return getChannelPref(); //Just use channels path
  }

  public static Preferences getOrderPref() {
    return getDefaultPref().node(ORDERS_PATH);
  }

  public static Preferences getTradePref() {
    return getDefaultPref().node(TRADES_PATH);
  }

  public static Preferences getQuotePref() {
    return getDefaultPref().node(QUOTES_PATH);
  }

  /**
   * Returns true only when defaults were written. Examples: a missing channel node gets the
   * defaults and version 4, giving true. Version "4" gives false. A version of "3", a missing
   * version or a non-numeric one counts as 1 or 3, so the node is removed and flushed, and the
   * recursive call then finds no node and writes fresh defaults.
   */
  public static boolean setupDefaultPreferences() {
    try {
      if (!getBase().nodeExists(CHANNEL_PATH)) {
        log.debug("Setting up first time defaults for channel settings");
        Preferences nbPref = getChannelPref();
        nbPref.put(VERSION_KEY, Integer.toString(CURRENT_CHANNEL_CONFIG_VERSION));
        nbPref.putInt(HttpRequestService.HTTP_SERVER_PORT, HttpRequestService.DEFAULT_HTTP_SERVER_PORT);
        nbPref.put("scs.httpServer.credential", "secret");
        nbPref.putBoolean("scs.use.local.cache", false);
        ChannelConfigUtil.setDefaults(nbPref);
        nbPref.flush();
        return true;
      } else {
        Preferences nbPref = getChannelPref();
        String version = nbPref.get(VERSION_KEY, "1");
        int v;
        try {
          v = Integer.parseInt(version);
        } catch (NumberFormatException e) {
          v = 1;
        }
        if (v == CURRENT_CHANNEL_CONFIG_VERSION) {
          return false; //nothing is done
        }
        // else remove and create new one
        nbPref.removeNode();
        nbPref.flush();
        return setupDefaultPreferences();
      }
    } catch (BackingStoreException e) {
      log.warn("Failed to set-up default values for channels", e);
      return false;
    }
  }

  /**
   * Collects the connection service settings. Two are fixed values, and the rest are read from the
   * channel preferences or derived from system properties.
   */
  public static Properties getNGMServiceDefaults() {
    Properties prop = new Properties();
    prop.put("scs.logoutAll.timeout", "30");
    prop.put("scs.logoutAll.interval", "1");
    String cacheDir = getDefaultCacheDirectory();
    prop.put("scs.CFStorageDirectory", cacheDir);
    log.debug("Cache directory is " + cacheDir);
    String fastTemplate = getFastTemplateFile();
    prop.put("scs.fastTemplate", fastTemplate);
    boolean uselLocalCache = getUseLocalCache();
    prop.put("scs.use.local.cache", uselLocalCache);
    String logDirectory = getDefaultLogDirectory();
    prop.put("scs.logDir", logDirectory);
    log.debug("Log directory is " + logDirectory);
    String vendorIdExtra = createVendorIdExtra();
    prop.put("scs.vendor.id.extra", vendorIdExtra);


    return prop;
  }
  public static String getDefaultLogDirectory() {
    // Without netbeans.user, the log directory is "". getLogFile would then look for the log file
    // at the file-system root.
    String logDirectory = System.getProperty(NETBEANS_USER_HOME);
    if (logDirectory != null) {
      logDirectory += File.separator + "var" + File.separator + "log";
    } else {
      logDirectory = "";
    }
    return logDirectory;
  }

  private static String getDefaultCacheDirectory() {
    String netbeansHome = System.getProperty(NETBEANS_USER_HOME);
    String cacheDir = "NGMSessionDataCache";
    // Without netbeans.user, the cache directory stays a bare relative name.
    if (netbeansHome != null) {
      cacheDir = netbeansHome + File.separator + cacheDir;
    }
    return cacheDir;
  }

  private static String getFastTemplateFile() {
    return getChannelPref().get("scs.fastTemplate", "");
  }

  public static boolean getUseLocalCache() {
    return getChannelPref().getBoolean("scs.use.local.cache", false);
  }

  public static TimeZone getServerTimeZone() {
    String timeZoneId = getChannelPref().get("scs.sever.time.zone", null);
    if (timeZoneId == null) {
      // An unset server time zone falls back to the default TimeZoneItem.
      timeZoneId = TimeZoneItem.getDefaultItem().getTimeZoneId();
    }
    return TimeZone.getTimeZone(timeZoneId);
  }

  public static int getAllowedServerTimeDifference() {
    // Returns 30000 when the key is unset.
    return getChannelPref().getInt("scs.sever.allowed.time.diff", 30000);
  }


  /**
   * Loads the channel list again on every call and returns the first config with id "Private", or
   * null if there is none.
   */
  public static SCSChannelConfig getPrivateConfig() {
    final Preferences chPrefs = SettingsUtil.getChannelPref();
    final List<SCSChannelConfig> configs = ChannelConfigUtil.load(chPrefs);
    for (SCSChannelConfig cc : configs) {
      if (cc.getId().equals("Private")) {
        return cc;
      }
    }
    return null;
  }

  public static String getPrivateChannelId() {
    SCSChannelConfig privateConfig = getPrivateConfig();
    return privateConfig != null ? privateConfig.getId()  : null;
  }

  /**
   * The list returned by load is changed in place: the first "Private" config is removed and the
   * rest are returned. Without a private channel, this throws instead of returning a list.
   */
  public static List<SCSChannelConfig> getPublicConfig() {
    final Preferences chPrefs = SettingsUtil.getChannelPref();
    final List<SCSChannelConfig> configs = ChannelConfigUtil.load(chPrefs);
    SCSChannelConfig privCC = null;
    for (SCSChannelConfig cc : configs) {
      if (cc.getId().equals("Private")) {
        privCC = cc;
        break;
      }
    }
    if (privCC != null) {
      configs.remove(privCC);
      return configs;
    } else {
      //There should always be a Channel with name Private!
      throw new IllegalStateException("No channel with name Private found in ChannelConfig, "
              + "check that Private exist in the channels property in the channel.properties file");
    }
  }

  /**
   * Falls back in two steps. For example, with channel "Public-1", parameter "port" and prefix
   * "default", it tries "Public-1.port", then "default.port", and returns "-1" if neither exists.
   */
  static String getDefaultParameters(String channelID, String parameter, String defaultPrefix) {
    try {
      return getBundleVal(channelID + "." + parameter);
    } catch (MissingResourceException e) {
      log.warn("No default value found in Bundle.properties for parameter {}.{}", channelID, parameter);
      try {
        // fall back to the value under the default prefix
        return getBundleVal(defaultPrefix + "." + parameter);
      } catch (MissingResourceException ee) {
        return "-1";
      }
    }
  }

  static String getBundleVal(String key) {
    return NbBundle.getMessage(SettingsUtil.class, key);
  }

  /**
   * Restarts only on OK. A null leading message shows just the standard text.
   */
  public static void restartDialog(String leadingMessage) {
    String msg = "You will have to restart the application for this settings to have effect\n"
            + "Restart now?";
    if (leadingMessage != null) {
      msg = leadingMessage + "\n" + msg;
    }
    Object answer = MessageUtil.showConfirmDialog(msg, "Restart?");
    // The dialog offers OK and Cancel.
    if (answer == NotifyDescriptor.OK_OPTION) {
      // markForRestart must come before exit so the platform relaunches the application instead of
      // just quitting.
      LifecycleManager.getDefault().markForRestart();
      LifecycleManager.getDefault().exit();
    }
  }

  public static File getLogFile() throws FileNotFoundException {
    try {
      String nbHome = getDefaultLogDirectory();
      nbHome += File.separator + "messages.log";

      File f = new File(nbHome);
      if (!f.exists()) {
        throw new FileNotFoundException("File " + f.getName() + " does not exist");
      }
      return f;
    } catch (Exception e) {
      log.warn("Failed to create log file path", e);
      throw new FileNotFoundException("Failed to find log file");
    }
  }

  public static File getConfigDirectory() {
    String netbeansHome = System.getProperty(NETBEANS_USER_HOME);
    // A null netbeans.user gives a relative "config" directory, because File treats a null parent
    // as absent.
    return new File(netbeansHome, "config"); // NOI18N
  }

  public static String getDefaultLayoutName() {
    return getDefaultPref().get(DEFAULT_LAYOUT_NAME, null);
  }

  public static void setDefaultLayoutName(String layoutName) {
    // Null and empty names both remove the key, so getDefaultLayoutName then returns null.
    if ((layoutName == null) || (layoutName.isEmpty())) {
      getDefaultPref().remove(DEFAULT_LAYOUT_NAME);
    } else {
      getDefaultPref().put(DEFAULT_LAYOUT_NAME, layoutName);
    }
  }

  /**
   * Builds the vendor id from the client version and the os.name,
   * sun.arch.data.model and java.version system properties, with forward
   * slash as separator and white-space replaced by underscore.
   *
   * @return the vendor id extra
   */
  public static String createVendorIdExtra() {
    StringBuilder vendorId = new StringBuilder(getCurrentVersion());
    vendorId.append('/').append(getVendorSystemProperty("os.name"));
    // The arch segment is added only when the property is set. For example, "64" adds "-x64",
    // while an unset property adds nothing between the OS name and the Java version.
    String arch = getVendorSystemProperty("sun.arch.data.model");
    if (!arch.isEmpty()) {
      vendorId.append("-x").append(arch);
    }
    vendorId.append('/').append(getVendorSystemProperty("java.version"));
    return vendorId.toString();
  }

  private static String getCurrentVersion() {
    String version = null;
    try {
      // The bundle lookup can throw MissingResourceException. That case is handled by the same
      // fallback as a null value.
      ResourceBundle res = NbBundle.getBundle("org.netbeans.core.startup.Bundle_tradingclient");
      if (res != null) {
        version = res.getString("currentVersion");
      }
    } catch (MissingResourceException e) {
      version = null;
    }

    if (version == null) {
      version = "ElasticiaTradingClient";
    } else {
      // Spaces become underscores because the version is part of a vendor id that uses "/" and "-"
      // as separators.
      version = version.trim().replace(" ", "_"); //can't have white spaces in version
    }
    return version;
  }

  private static String getVendorSystemProperty(String propertyName) {
    String value = System.getProperty(propertyName, null);
    if (value != null) {
      // Missing properties become "", so createVendorIdExtra never appends "null".
      value = value.trim().replace(" ", "_");
    } else {
      value = "";
    }
    return value;
  }
}
