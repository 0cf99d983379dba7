package se.fennevik.tradingclient.main.components.util;

import org.jdesktop.swingx.JXCollapsiblePane;

/**
 * Collapsible holder of an import panel's advanced settings. The import panel puts the settings
 * panel in it and binds its toggle button to the pane's "toggle" action.
 */
public class AdvancedTCOMSSettingsCollapsiblePanel extends JXCollapsiblePane {
}
