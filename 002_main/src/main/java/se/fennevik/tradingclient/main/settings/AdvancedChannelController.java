package se.fennevik.tradingclient.main.settings;

public final class AdvancedChannelController extends AbstractPanelController {

    private AdvancedChannelPanel panel;
    boolean fastTemplateChanged = false;

    @Override
    public void applyChanges() {
    	boolean isChanged = isChanged();
    	if(!isChanged) return;
    	
    	getPanel().store();
	    if (fastTemplateChanged) {
	        SettingsUtil.restartDialog("Fast Template Changed");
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
