/*
 * Provides an "All" connect action that can sit on the toolbar as a drop-down toggle button, whose
 * popup lists per-channel connect actions. The button is created lazily by getToolbarPresenter,
 * and only then does buildMenu fill the popup. After that, each public-settings change reported by
 * the connection service releases all cached per-channel actions and rebuilds the popup.
 * Per-channel actions live in one static map reached through getConnectAction, so repeated
 * requests for the same channel and type return the same action object.
 */
package se.fennevik.tradingclient.common.actions;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

import org.openide.awt.Actions;
import org.openide.awt.DropDownButtonFactory;
import org.openide.util.Lookup;
import org.openide.util.actions.Presenter;

import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.PublicChannel;
import se.fennevik.cf.scs.adaptors.ServiceListenerAdapter;
import se.fennevik.tradingclient.common.TCUtilities;

public class ToggleConnectAllAction extends ToggleConnectAction implements Presenter.Toolbar {
    
    /**
     * Cache of per-channel actions keyed by the type name followed by the channel ID; for example
     * ONLY_CONNECT with channel "X" gives the key "ONLY_CONNECTX".
     */
    private static Map<String,ToggleConnectAction> instances = new HashMap<String,ToggleConnectAction>();
    private JToggleButton toolbarButton;
    
    public enum ActionType {
        TOOGLE,
        ONLY_CONNECT,
        ONLY_DISCONNECT;
    }
    
    public ToggleConnectAllAction() {
        super("All");
        NGMConnectionService ncservice = Lookup.getDefault().lookup(NGMConnectionService.class);
        // If the default lookup has no connection service, no listener is added and the popup is
        // never rebuilt on settings changes.
        if (ncservice!=null) {
            ncservice.addServiceListener(new ServiceListenerAdapter() {
                public void publicSettingsChanged() {
                    // Old actions are released first so that buildMenu gets fresh actions from
                    // getConnectAction rather than the stale cached entries.
                    cleanupActions();
                    buildMenu();
                }
            });
        }
    }

    @Override
    protected void updateState() {
        super.updateState();      
        // The button shows as pressed while nextAction is LOGOUT, and the tooltip follows the same
        // state, with a third text for any state other than LOGIN or LOGOUT.
        if (toolbarButton!=null) toolbarButton.setSelected(nextAction==State.LOGOUT);
        if (nextAction==State.LOGIN) putValue(SHORT_DESCRIPTION, "Login");
        else if (nextAction==State.LOGOUT) putValue(SHORT_DESCRIPTION, "Logout");
        else putValue(SHORT_DESCRIPTION, "(Dis)Connecting");
    }
    
    @Override
    public Component getToolbarPresenter() {
        // Runs once: Actions.connect ties the button to this action's properties, and the popup is
        // built here because buildMenu does nothing while the button is null.
        if (toolbarButton==null) {
            toolbarButton = DropDownButtonFactory.createDropDownToggleButton(disconnectedIcon, null);
            Actions.connect(toolbarButton, this);
            buildMenu();
        }
        return toolbarButton;
    }
    
    private void buildMenu() {
        if (toolbarButton!=null) {
            JPopupMenu menu = new JPopupMenu();
            final PrivateChannel privCh = TCUtilities.getPrivateChannel();
            // The private channel gets a single toggle entry set off by a separator, while the
            // public channel gets separate connect and disconnect entries; a missing channel adds
            // nothing.
            if (privCh!=null) {
                Action a = getConnectAction(privCh.getChannelID(), ActionType.TOOGLE);
                menu.add(a);
                menu.add(new JPopupMenu.Separator());
            }
            final PublicChannel pubCh = TCUtilities.getPublicChannel(); 
            if (pubCh!=null) {
                Action a = getConnectAction(pubCh.getChannelID(), ActionType.ONLY_CONNECT);
                menu.add(a);
                Action a2 = getConnectAction(pubCh.getChannelID(), ActionType.ONLY_DISCONNECT);
                menu.add(a2);
            }
            // The popup is handed over through the client property that the drop-down button reads
            // when its arrow is clicked.
            toolbarButton.putClientProperty("dropDownMenu", menu);
        }
    }
    
    private synchronized void cleanupActions() {
        // Each cached action gets removeNotify before the map is cleared, so it is detached before
        // being dropped.
        for (ToggleConnectAction a : instances.values()) {
            a.removeNotify();
        }
        instances.clear();
    }
    
    public synchronized static Action getConnectAction(final String channelID,  ActionType type) {
        final String id = type+""+channelID;
        ToggleConnectAction a = instances.get(id);
        if (a==null) {
            switch (type) {
                case TOOGLE : a = new ToggleConnectAction(channelID); break;
                case ONLY_CONNECT : a = new ConnectAction(channelID); break;
                case ONLY_DISCONNECT : a = new DisconnectAction(channelID); break;   
            }
            instances.put(id, a);
        }
        return a;
    }   
}
