/*
 * Notice-only settings panel for systems other than Windows. load and store do nothing, and valid
 * always returns false.
 */
package se.fennevik.tradingclient.main.settings;

import java.util.prefs.Preferences;

import javax.swing.JLabel;

import org.slf4j.Logger;

public class LiveExcelPanelEmpty extends SettingsPanel {

    public LiveExcelPanelEmpty(AbstractPanelController controller) {
        super(controller);
        add(new JLabel("This functionality is available only for Windows users."));
    }
    
    @Override
    void load() {
    }

    @Override
    void store() {
    }

    @Override
    boolean valid() {
        return false;
    }

    /**
     * Shares the Excel preferences node with LiveExcelPanel.
     */
    @Override
    Preferences getPref() {
        return SettingsUtil.getExcelPref();
    }

    @Override
    Logger getLog() {
        return null;
    }
}
