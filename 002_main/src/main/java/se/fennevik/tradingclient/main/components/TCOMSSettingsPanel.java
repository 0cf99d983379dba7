/*
 * Declares a panel that supplies the advanced import settings through a settings object.
 */
package se.fennevik.tradingclient.main.components;

import javax.swing.JPanel;

import se.fennevik.tradingclient.main.components.util.AdvancedTCOMSSettingsDTO;

public abstract class TCOMSSettingsPanel extends JPanel {
	
	
	public abstract AdvancedTCOMSSettingsDTO getAdvancedTCOMSSettingsData();
	
	
}
