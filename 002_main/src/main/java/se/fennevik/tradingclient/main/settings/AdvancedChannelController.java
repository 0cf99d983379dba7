package se.fennevik.tradingclient.main.settings;

import javax.swing.SwingUtilities;

public final class AdvancedChannelController extends AbstractPanelController {

    private AdvancedChannelPanel panel;
    boolean fastTemplateChanged = false;

    @Override
    public void applyChanges() {
    	boolean isChanged = isChanged();
    	if(!isChanged) return;
    	
    	getPanel().store();
	    if (fastTemplateChanged) {
	        // Options saves off the EDT and covers a question asked meanwhile with its modal wait
	        // dialog, which then never closes; so the question is asked once the save is done.
	        SwingUtilities.invokeLater(() -> SettingsUtil.restartDialog("Fast Template Changed"));
	    }
	    setUnchanged();
	    fastTemplateChanged = false;
    }

    @Override
    AdvancedChannelPanel getPanel() {
        if (panel == null) {
            panel = new AdvancedChannelPanel(this);
        }
        return panel;
    }
}
