/*
 * Options controller for the account panel. update reloads the shared AccountModel and
 * applyChanges stores it; both clear the changed flag, and the panel is created lazily on first
 * request.
 */
package se.fennevik.tradingclient.main.settings;

public final class AccountOptionsPanelController extends AbstractPanelController {
    private AccountPanel panel;

    @Override
    public void update() {
    	AccountModel.getInstance().load();
    	changed = false;
    }

    @Override
    public void applyChanges() {
        AccountModel.getInstance().store();
        changed = false;
    }

    @Override
    AccountPanel getPanel() {
        if (panel == null) {
            panel = new AccountPanel(this);
        }
        return panel;
    }    
}
