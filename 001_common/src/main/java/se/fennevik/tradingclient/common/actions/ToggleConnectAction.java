/*
 * Swing action that logs one channel, or a group of channels, in or out, choosing which from the
 * channel's current state. updateState derives nextAction, icon, name and enabled flag from the
 * channel and fires nextAction changes. actionPerformed disables the action, opens a cancellable
 * progress handle and posts a Login or Logout task to a single-thread RequestProcessor. The
 * outcome arrives through two channel listeners. SwingSafeListener is wrapped in CLSwingAdapter
 * and updates the tooltip and state. LiveListener runs on the callback thread, feeds progress text
 * to the handle and finishes it. Both listeners stay registered until removeNotify.
 */
package se.fennevik.tradingclient.common.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.NotifyDescriptor;
import org.openide.util.Cancellable;
import org.openide.util.ImageUtilities;
import org.openide.util.RequestProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.DisconnectReason;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.ChannelListener;
import se.fennevik.cf.scs.adaptors.CLSwingAdapter;
import se.fennevik.cf.scs.adaptors.ChannelListenerAdapter;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.util.MessageUtil;
import se.fennevik.util.logging.LevelLogger;

class ToggleConnectAction extends AbstractAction implements Cancellable {

    /**
     * Property name fired by updateState with the previous and new nextAction.
     */
    String NEXT_ACTION_PROP = "nextAction";
    final String channelID;
    final Channel channel;
    final String actionName;
    /**
     * Both listeners are kept so removeNotify can remove exactly the registered instances.
     */
    private final ChannelListener swingSafe;
    private final ChannelListener direct;    

    /**
     * Named per channel under the Channel logger hierarchy, so the level can be set for one
     * channel id.
     */
    final Logger log;
    // next action
    State nextAction;
    // ICONS
    final static Icon disconnectedIcon = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/common/resources/disconnected.png",false);
    final static Icon connectedIcon = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/common/resources/connected.png",false);
    /**
     * Static with a throughput of one, so Login and Logout tasks from every instance run one at a
     * time in posting order.
     */
    final static RequestProcessor requestProcessor = new RequestProcessor("Login-LogOff", 1);
    /**
     * Written from the event thread, the worker thread and listener callbacks. Readers copy it
     * into a local first, because another thread can clear it between the null check and the use.
     */
    private volatile ProgressHandle pHandle;

    protected static enum State {
        LOGIN,
        LOGOUT,
        TRANSIENT  
    }
    

    ToggleConnectAction(String channelID){
        // An empty prefix makes the name just the suffix.
        this(channelID, "");
    }
    
    ToggleConnectAction(String channelID, String actionNamePrefix) {
        super();
        this.channelID = channelID;
        this.channel = TCUtilities.getChannel(channelID);
        // Unknown channel ids are rejected here, before any listener is added.
        if( this.channel == null )
            throw new IllegalArgumentException("No Channel " + channelID);
        
        String suffix;
        if( channel.isLeafChannel())
            suffix = channelID + " Channel";
        else
            suffix = channelID + " Channels";
        
        // Example: a non-leaf channel "EU" with prefix "Main" gives actionName "Main EU Channels".
        // A leaf channel "EU" with a null or empty prefix gives "EU Channel". updateState then
        // shows "Login Main EU Channels" or "Logout Main EU Channels".
        if( actionNamePrefix == null || actionNamePrefix.equals(""))
            this.actionName = suffix;
        else
            this.actionName = actionNamePrefix + " " + suffix;
        
        this.log = LoggerFactory.getLogger("se.fennevik.cf.fms.service.Channel." + channelID);
        if(channel == null){
            log.warn("{} is not a valid channelID. No such channel available in service", channelID);
            TCUtilities.logAllChannels(log, LevelLogger.Level.WARN);
            throw new IllegalArgumentException(channelID + " is not a valid channelID. No such channel available in service");
        }
        
        // Must run after actionName is set, because the NAME value is built from it.
        updateState();
        swingSafe = new CLSwingAdapter(new SwingSafeListener());
        channel.addChannelListener(swingSafe);
        direct = new LiveListener();
        channel.addChannelListener(direct);
    }
    
    /**
     * Detaches both listeners; until this is called the channel keeps calling back into this
     * action.
     */
    void removeNotify(){
        if( channel != null ) {
            channel.removeChannelListener(swingSafe);
            channel.removeChannelListener(direct);
        }
    }
    
    @Override // Cancellable
    public boolean cancel() {
        log.debug("User cancelled request {}", nextAction);
        channel.disconnect();
        return channel.isDisconnected();
    }
    
    protected void updateState(){
        final State oldValue = nextAction;
        // While connecting or loading, nextAction, icon and name stay as they were and only the
        // enabled flag drops. A later listener callback calls updateState again to re-enable.
        if (channel.isConnecting() || channel.isLoading()) {
            // leave in current state
            // disable whilst connecting
            setEnabled(false);
        }
        else {
            if (!channel.isConnected()) {

                nextAction = State.LOGIN;
                putValue(SMALL_ICON, disconnectedIcon);
                putValue("iconBase", "se/fennevik/tradingclient/common/resources/disconnected.png");

                putValue(NAME, "Login " + actionName);
                setEnabled(true);
            }
            else { // channel is connected
                nextAction = State.LOGOUT;
                putValue(SMALL_ICON, connectedIcon);
                putValue("iconBase", "se/fennevik/tradingclient/common/resources/connected.png");
                putValue(NAME, "Logout " + actionName);
                setEnabled(true);
            }
        }
        // PropertyChangeSupport skips the event when old and new are equal and non-null. The first
        // call has oldValue null.
        firePropertyChange(NEXT_ACTION_PROP, oldValue, nextAction);
    }

    protected void updateStateLater() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ToggleConnectAction.this.updateState();
            }
        });        
    }
    
    @Override // ActionListener
    public void actionPerformed(ActionEvent e) {
        // Invocations that arrive while disabled, including programmatic ones, are ignored.
        if( ! this.isEnabled())
            return;

        // disable AFTER checking isEnabled. 
        // updateState() will re-enable based on channel state
        super.setEnabled(false);
        
        // Finishes any handle left from an earlier attempt before a new one replaces it.
        killHandle();
        Runnable task;
        if( nextAction == State.LOGIN ) {
            pHandle = ProgressHandleFactory.createHandle("Connecting " + channelID, (Cancellable) this);            
            task = new Login();
        }
        else if( nextAction == State.LOGOUT ) {
            pHandle = ProgressHandleFactory.createHandle("Disconnecting " + channelID, (Cancellable) this);            
            task = new Logout();
        }
        else{
            // nextAction is still null only if every updateState so far found the channel
            // connecting or loading.
            throw new IllegalStateException("ToogleLoginAction nextAction is neither LOGIN nor LOGOUT, action should have been disabled");
        }

        // A delay of 0 shows the progress bar at once instead of after the handle's default delay.
        pHandle.setInitialDelay(0);
        pHandle.start(); // waiting for setup and login
        log.trace("Started pHandle");
        // The task starts about 10 ms after posting, at thread priority 10.
        requestProcessor.post(task, 10, 10);
    }
    
    /**
     * Finishes and clears the shared handle. A second call finds null and only logs.
     */
    private void killHandle() {
        try{
            if( pHandle != null ) {
                pHandle.finish();
                pHandle = null;
            }
        } catch(NullPointerException e) {
        }
        log.trace("Killed pHandle");
    }
    
    class Login implements Runnable {
        public void run(){
            try {
                // A login queued after the channel already connected returns without prompting or
                // requesting.
                if(channel.isConnected()){
                    log.trace("Won't log in as channel is already connected");
                    return;
                }                
                String password = null;
                // The password is taken from PasswordDialog and sent only on OK. Cancel shows a
                // status message, finishes the handle and re-derives the state so the action is
                // enabled again.
                if(channel.promptForPassword()) {
                    // dialog with password field pops up
                    PasswordDialog form = new PasswordDialog();
                    form.setChannelID(channelID);
                    NotifyDescriptor nd = new NotifyDescriptor.Confirmation(form,
                            "Authentication Needed", JOptionPane.OK_CANCEL_OPTION);
                    MessageUtil.show(nd);
                    if (nd.getValue() == NotifyDescriptor.OK_OPTION) {
                        password = form.getCredential();
                        channel.requestLogin(password);
                    }
                    else {
                        if(channel.isLeafChannel())
                            TCUtilities.showStatusMsg("Login on channel " + channelID + " cancelled by user");
                        else
                            TCUtilities.showStatusMsg("Login on " + channelID + " channels cancelled by user");
                        killHandle();
                        // Posted to the event thread because this task runs on the
                        // RequestProcessor thread, and updateState changes Swing action values.
                        updateStateLater();
                    }
                }
                else{
                    // On success nothing is re-enabled here; the SwingSafeListener callbacks call
                    // updateState when the channel moves on.
                    channel.requestLogin();
                }
            }
            catch (Exception e) {
                log.warn("Error requesting login on channel"+channelID, e);
                killHandle();
                TCUtilities.showTmpErrorStatusMsg("Error Login In channel "+channelID+" :"+e.getMessage(),10);
                // A failed request finishes the handle, shows the error with 10 passed to
                // showTmpErrorStatusMsg and re-derives the state.
                updateStateLater();
            }
        }
    }

    class Logout implements Runnable {
        @Override
        public void run() {
            try {
                // Completion is seen through the disconnected callbacks, not here.
                channel.requestLogout();                
            } catch (Exception e) {
                log.warn("Error logging out channel "+channelID, e);
                killHandle();
                TCUtilities.showTmpErrorStatusMsg("Error Login Out channel "+channelID+" :"+e.getMessage(),10);
                updateStateLater();
            }
        }
    }
    
    /**
     * Listener that always callbacks on the Swing EDT
     */
    class SwingSafeListener extends ChannelListenerAdapter {

        @Override
        public void disconnected(Channel channel, String verbose, DisconnectReason reason) {
            // The tooltip keeps the reason, and updateState then flips the action to LOGIN.
            putValue(SHORT_DESCRIPTION, "Disconnected due to " + reason);
            updateState();
        }

        @Override
        public String toString() {
            return "Login Action for " + channelID + " channel";
        }

        @Override
        final public void channelReady(Channel channel) {
            // The flag only chooses the tooltip text: true gives "Channel Ready (synchronized)"
            // and false gives "Channel Ready (data missing)".
            final boolean isSync = channel.isSynchronized(false);
            final String isSyncS;
            if (isSync) {
                isSyncS = "(synchronized)";
            }
            else {
                isSyncS = "(data missing)";
            }
            putValue(SHORT_DESCRIPTION, "Channel Ready " + isSyncS);
            updateState();
            // Both listeners finish the handle on channelReady; whichever runs later finds pHandle
            // null.
            killHandle();
        }

        @Override
        final public void connectFailed(Channel channelID, ChannelListener.ConnectFailedReason reason) {
            putValue(SHORT_DESCRIPTION, "Connection Failed: " + reason);
            updateState();
        }

        @Override
        final public void connecting(Channel channel) {
            // add description to tooltip
            putValue(SHORT_DESCRIPTION, "Connecting");
            updateState();
        }

        @Override
        final public void loggedIn(Channel channelID) {
            updateState();
        }
        
        @Override
        public void childChannelStateChanged(Channel chnl) {
            updateState();
        }
    }

    class LiveListener extends ChannelListenerAdapter {

        @Override
        public String toString() {
            return "LoginChannel-LiveListener";
        }

        @Override
        public void connecting(Channel channel) {
            // LiveListener is not wrapped for the event thread, so progress text is pushed
            // straight from the channel's callback thread.
            final ProgressHandle h = pHandle;
            if (h != null) {
                h.progress("Connecting");
            }
        }
        
        @Override
        public void loggedIn(Channel channelID) {
            final ProgressHandle h = pHandle;
            if (h != null) {
                h.progress("Logged In");
            }
        }
        
        @Override
        public void synchronizingFromServer(Channel channelID) {
            final ProgressHandle h = ToggleConnectAction.this.pHandle;
            if (h != null) {
                h.progress("Synchronizing data...");
            }
        }

        @Override
        public void synchronizationFromServerSucess(Channel channelID) {
            final ProgressHandle h = ToggleConnectAction.this.pHandle;
            if (h != null) {
                h.progress("Data Loaded!");
            }
        }

        @Override
        public void synchronizationFromServerFailed(Channel channel, String failReason) {
            final ProgressHandle h = ToggleConnectAction.this.pHandle;
            if (h != null) {
                h.progress("Failed to load server data");
            }
        }

        @Override
        final public void dataReceived(Channel channel, String msg, MarketModelWrap wrap) {
            
        }        

        @Override
        public void channelReady(Channel channelID) {
            // The progress bar ends once the channel is ready, whatever its synchronization
            // result.
            killHandle();
            log.info("Removed progressbar for channel {}", channelID.getChannelID());
        }

        @Override
        public void disconnected(Channel channel, String reason, DisconnectReason dr) {
            // The final progress text is set before the handle is finished; after killHandle,
            // pHandle is null.
            final ProgressHandle h = pHandle;
            if (h != null) {
                h.progress("Disconnected");
            }
            killHandle();    
            TCUtilities.showStatusMsg(channel.getChannelID() + " disconnected");
        }

        @Override
        public void connectFailed(Channel chnl, ChannelListener.ConnectFailedReason cfr) {
            // Only the handle is finished here; the tooltip and state change come from
            // SwingSafeListener.connectFailed.
            killHandle();
        }
    }
}
