/*
 * Stores one boolean confirmation flag per action in the confirm preference node, keyed by each
 * ConfirmKey's enum name, and lazily builds the ConfirmPanel that edits those flags.
 */
package se.fennevik.tradingclient.main.settings;

import java.util.prefs.Preferences;

import org.openide.util.Lookup;

import se.fennevik.tradingclient.common.actions.ConfirmManager;

public final class ConfirmOptionsPanelController extends AbstractPanelController implements ConfirmManager {

    private ConfirmPanel panel;

    /**
     * The ConfirmManager registered in the default lookup; the Options page uses the same instance.
     */
    public static ConfirmOptionsPanelController getDefault() {
        return (ConfirmOptionsPanelController) Lookup.getDefault().lookup(ConfirmManager.class);
    }

    /**
     * Creates the panel once and reuses it afterwards.
     */
    @Override ConfirmPanel getPanel() {
        if (panel == null) {
            panel = new ConfirmPanel(this);
        }
        return panel;
    }

    @Override
    public boolean showDialog(ConfirmKey key) {

        // A key that was never stored reads as false, so no dialog shows until the key is enabled.
        return getConfirmPref().getBoolean(key.name(), false);
    }

    @Override
    public void setConfirmKey(ConfirmKey key, boolean value) {

        getConfirmPref().putBoolean(key.name(), value);
    }


    /**
     * @return Local confirm pref node
     */
    static Preferences getConfirmPref() {
        return SettingsUtil.getConfirmPref();
    }
}
