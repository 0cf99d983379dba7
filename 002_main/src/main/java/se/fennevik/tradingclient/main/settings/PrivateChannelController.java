/*
 * Applies edits to the private channel settings. When a connection is active, the user is first
 * asked to log out. It then places the panel's config at the front of the public channel list,
 * stores that list, and passes the private config to the connection service, if one is found.
 */
package se.fennevik.tradingclient.main.settings;

import java.util.List;

import org.openide.util.Lookup;

import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.SCSChannelConfig;
import se.fennevik.tradingclient.main.LogoutDialog;

/**
 * A controller for panel dedicated to private channel
 */
public final class PrivateChannelController extends AbstractPanelController {

    private PrivateChannelPanel panel;

    @Override
    PrivateChannelPanel getPanel() {
        if (panel == null) {
            panel = new PrivateChannelPanel(this);
        }
        return panel;
    }

    @Override
    public void applyChanges() {
        boolean isChanged = isChanged();
        
        NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
        if (!isChanged) {
            return;
        }
        // With an active connection the user must confirm logging out all channels. Cancelling
        // returns before anything is stored, and the panel stays marked as changed.
        if (service != null && !service.isDisconnected()) {
            LogoutDialog.Config config = new LogoutDialog.Config();
            config.setInitialMessage("Logout All Channels?");
            config.setTitle("Change settings");
            config.setOKTextAfterLogout("Ok");
            LogoutDialog logout = new LogoutDialog(config);
            logout.show();
            if (logout.wasCancelledByUser()) {
                return;
            }
        }
        List<SCSChannelConfig> configs = SettingsUtil.getPublicConfig();
        SCSChannelConfig config = getPanel().getChannelConfig();
        // The private config goes in at index 0, and the public and private configs are stored
        // together as one list.
        configs.add(0, config);
        ChannelConfigUtil.store(configs, SettingsUtil.getChannelPref());
        getPanel().flush();
        setUnchanged();
        if (service != null) {
            service.resetPrivateSettings(SettingsUtil.getPrivateConfig());
        }

    }
}
