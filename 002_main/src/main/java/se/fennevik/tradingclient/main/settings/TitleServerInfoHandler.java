package se.fennevik.tradingclient.main.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.openide.util.Lookup;
import org.openide.windows.WindowManager;

import se.fennevik.cf.fms.service.ChannelConfig;
import se.fennevik.cf.scs.SCSChannelConfig;
import se.fennevik.tradingclient.common.util.GUIReadyListener;
import se.fennevik.tradingclient.common.util.GUIReadyNotifier;

/**
 * This class is responsible for updating TradingClients main window title
 * with users local name and server info host address(es).
 */
public class TitleServerInfoHandler implements GUIReadyListener {

    /**
     * Stays null until guiReadyAction loads the frame title.
     */
    private String mainTitle = null;

    /**
     * Created when the class loads. The constructor then needs a GUIReadyNotifier to be registered
     * in the default Lookup.
     */
    private static TitleServerInfoHandler instance = new TitleServerInfoHandler();

    /**
     * Constructor which registers this instance as GUI ready listener.
     */
    private TitleServerInfoHandler() {
        final GUIReadyNotifier guiReadyNotifier = Lookup.getDefault().lookup(GUIReadyNotifier.class);
        guiReadyNotifier.addListener(this);
    }

    /**
     * Get the instance of {@code TitleServerInfoHandler} class.
     *
     * @return TitleServerInfoHandler getInstance
     */
    public static TitleServerInfoHandler getInstance() {
        return instance;
    }

    /**
     * Load the main title of TradingClients GUI.
     */
    public void loadMainTitle() {
        final JFrame frame = (JFrame) WindowManager.getDefault().getMainWindow();
        // The base title is read once, so each update replaces the suffixes instead of adding
        // more.
        mainTitle = frame.getTitle();
    }

    /**
     * Method responsible for updating the window title of the main frame.
     * 
     * The title is updated using mainTitle which is loaded once the GUI is ready,
     * followed by the hosts and the users local names.
     * 
     * It is done by loading unique hosts from the {@link SettingsUtil#getPrivateConfig() private config}
     * and hosts from {@link SettingsUtil#getPublicConfig() public configs}.
     */
    public void updateTitle() {
        // The frame is changed on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final JFrame frame = (JFrame) WindowManager.getDefault().getMainWindow();
                // For example: base title + " (h1, h2,...)" + " (own, u1, u2,...)".
                frame.setTitle(mainTitle + getAddressesTitle() + getUsersLocalNames());
            }
        });
    }

    /**
     * Get the title of server info host address which is parsed from the
     * {@link SettingsUtil#getPrivateConfig() private config} and
     * {@link SettingsUtil#getPublicConfig() public configs}.
     *
     * @return String with format of (host1, host2,..) from all source configs
     */
    private String getAddressesTitle() {
        List<ChannelConfig.Address> addresses = new ArrayList<>();
        // The set removes duplicate hosts. Its order is unspecified, so which two hosts appear can
        // vary.
        Set<String> hosts = new HashSet<>();

        addresses.addAll(SettingsUtil.getPrivateConfig().getAddresses());
        List<SCSChannelConfig> publicConfigs = SettingsUtil.getPublicConfig();

        for (SCSChannelConfig publicconfig : publicConfigs) {
            addresses.addAll(publicconfig.getAddresses());
        }

        for (ChannelConfig.Address address : addresses) {
            hosts.add(address.getHost());
        }

        // Returns "" when no addresses exist; hosts is empty exactly then.
        if (addresses.isEmpty()) {
            return "";
        }

        final StringBuilder sb = new StringBuilder();
        sb.append(" (");

        // At most two hosts are shown. For hosts {a, b, c} the result is " (a, b,...)".
        Iterator<String> it = hosts.iterator();

        if (it.hasNext()) {
            sb.append(it.next());
        }

        if (it.hasNext()) {
            sb.append(", ").append(it.next());
        }

        if (it.hasNext()) {
            sb.append(",...");
        }

        sb.append(")");

        return sb.toString();
    }

    /**
     * Get the title of users local names parsed from the
     * {@link SettingsUtil#getPrivateConfig() private config} and
     * {@link SettingsUtil#getPublicConfig() public configs}.
     *
     * @return String with format of (username1, username2,..)
     */
    private String getUsersLocalNames() {

        Set<String> localNames = new HashSet<>();

        String privateLocalName = SettingsUtil.getPrivateConfig().getLocalName();
        List<SCSChannelConfig> publicConfig = SettingsUtil.getPublicConfig();

        for (SCSChannelConfig sCSChannelConfig : publicConfig) {
            String publicLocalName = sCSChannelConfig.getLocalName();
            // Duplicate public names collapse into one. The private name is not in this set, so
            // the same name can appear twice in the title.
            localNames.add(publicLocalName);
        }

        List<String> localNamesSorted = new ArrayList<>(localNames);
        Collections.sort(localNamesSorted);

        final StringBuilder sb = new StringBuilder();
        sb.append(" (");
        // The private name always comes first. With private "p" and public {c, a, b} the result is
        // " (p, a, b,...)".
        sb.append(privateLocalName);

        // The comma follows only a non-empty private name with public names after it, so "" with
        // public {a} gives " (a)".
        if (!privateLocalName.equals("") && !localNamesSorted.isEmpty()) {
            sb.append(", ");
        }

        Iterator<String> it = localNamesSorted.iterator();

        if (it.hasNext()) {
            sb.append(it.next());
        }

        if (it.hasNext()) {
            sb.append(", ").append(it.next());
        }

        if (it.hasNext()) {
            sb.append(",...");
        }

        sb.append(")");

        return sb.toString();
    }

    @Override
    public void guiReadyAction() {
        // The base title must be loaded before the update appends to it.
        loadMainTitle();
        updateTitle();
    }

}
