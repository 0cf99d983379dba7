/*
 * Builds the Excel settings panel once and reuses it: the full LiveExcelPanel on Windows,
 * otherwise the notice-only LiveExcelPanelEmpty, which LiveExcelPanel extends, so one field holds
 * either.
 */
package se.fennevik.tradingclient.main.settings;

import org.apache.commons.lang3.SystemUtils;

/**
 * A controller for panel dedicated to Excel settings.
 */
public class LiveExcelController extends AbstractPanelController {

    private LiveExcelPanelEmpty panel;

    @Override
    LiveExcelPanelEmpty getPanel() {
        if (SystemUtils.IS_OS_WINDOWS) {
            if (panel == null) {
                panel = new LiveExcelPanel(this);
            }
        } else {
            if (panel == null) {
                panel = new LiveExcelPanelEmpty(this);
            }
        }
        return panel;
    }
}
