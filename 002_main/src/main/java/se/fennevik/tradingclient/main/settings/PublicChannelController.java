/*
 * Applies edits made on the public channel settings page. getPanel builds its panel lazily, once.
 * When the controller reports a change, applyChanges may first ask the user to log out of
 * connected channels. It then rebuilds the full channel list with the private channel first,
 * stores and flushes it to the channel preferences, and hands the public part to the connection
 * service.
 */
package se.fennevik.tradingclient.main.settings;

import java.util.List;

import org.openide.util.Lookup;

import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.SCSChannelConfig;
import se.fennevik.tradingclient.main.LogoutDialog;

public final class PublicChannelController extends AbstractPanelController{
    private PublicChannelPanel panel;

    @Override
    PublicChannelPanel getPanel() {
        if (panel == null) {
            panel = new PublicChannelPanel(this);
        }
        return panel;
    }

    @Override
    public void applyChanges() {
        final boolean isChanged = this.isChanged();
        // The lookup can yield null, so the dialog step and the reset step each check the service
        // separately.
        final NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
        if (!isChanged) {
            return;
        }
        // The logout prompt appears only while the service exists and is connected. Cancelling
        // returns before anything is stored, so the page stays marked as changed.
        if ((service != null) && !service.isDisconnected()) {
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
        List<SCSChannelConfig> configs = this.getPanel().getConfigs();
        SCSChannelConfig config = SettingsUtil.getPrivateConfig();
        // The private config goes in at index 0 so the stored list holds every channel. subList(1,
        // ...) then passes only the public ones to the service.
        configs.add(0, config);
        ChannelConfigUtil.store(configs, this.getPanel().getPref());
        this.getPanel().flush(); //flush to disk
        if (service != null) {
            service.resetPublicSettings(configs.subList(1, configs.size())); //reset (relog) all public channels
        }
        // Clearing the flag last means a cancelled logout leaves the page marked as changed.
        this.setUnchanged();
    }
}
