/*
 * NetBeans system action that saves the connection service's session state to disk and reports
 * progress into a shared BoundedRangeModel. It also listens to NGMConnectionService. It is
 * disabled on connecting, fatal error and channel ready, and enabled on disconnect and at the end
 * of every save attempt. All of those enable changes go through helpSetEnabled onto the event
 * thread. Failure callbacks from the service for saving to disk or reading from disk are shown in
 * the status bar.
 */
package se.fennevik.tradingclient.common.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.SwingUtilities;

import org.openide.awt.StatusDisplayer;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.actions.SystemAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.DisconnectReason;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.ChannelListener;
import se.fennevik.cf.scs.FatalError;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.ServiceListener;
import se.fennevik.tradingclient.common.TCUtilities;

public final class SaveStateAction extends SystemAction implements ActionListener, ServiceListener {
    
    private static final Logger log = LoggerFactory.getLogger(SaveStateAction.class.getName());
    /**
     * Null when no NGMConnectionService is registered in the default Lookup.
     */
    final NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
    private final DefaultBoundedRangeModel progressModel;
    
    public SaveStateAction() {
        // no connection service may be registered
        if(service!=null) {
            service.addServiceListener(this);
        }
        // Starts disabled; it becomes enabled only through helpSetEnabled(true), which is called
        // from disconnected and from the end of a save.
        super.setEnabled(false);
        this.progressModel = new DefaultBoundedRangeModel();
    }

    @Override
    protected String iconResource() {
        return "se/fennevik/tradingclient/common/resources/save_state.png";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public String getName() {
        return "Save State";
    }
    
    /**
     * This is the same model that Save passes to storeStateToDisk, so a progress bar bound to it
     * follows the running save.
     */
    public BoundedRangeModel getProgressModel() {
        return this.progressModel;
    }

    class Save implements Runnable {

        @Override
        public void run() {
            try {
                // Runs on its own thread when actionPerformed is called on the event thread,
                // otherwise on the caller's thread.
                service.storeStateToDisk(progressModel);
                // Reached only when storeStateToDisk returns normally.
                TCUtilities.showStatusMsg("Data stored to disk successfully");
            }
            catch (IllegalStateException e) {
                // IllegalStateException is only logged as a warning; other Exceptions also go to
                // Exceptions.printStackTrace.
                log.warn(e.getMessage(), e);
            }
            catch (Exception e) {
                Exceptions.printStackTrace(e);
                log.warn("Failed to store session state " + e.getMessage(), e);
            }
            catch (Throwable e) {
                // Errors propagate, but the finally block still runs first.
                throw e;
            }
            finally {
                // Runs after success, after a caught exception and before a rethrown Throwable
                // leaves. Every save attempt therefore ends by posting a re-enable, whatever the
                // connection state is at that moment.
                helpSetEnabled(true);
            }
        }
    }
    
    @Override // ActionListener
    public void actionPerformed(ActionEvent e) {
        // Disabled while the save runs; Save re-enables it on the event thread when it ends. From
        // the menu or toolbar (event thread) the save runs on its own thread; other callers, such
        // as SaveStateDialog before exit, find the state stored when this returns.
        this.setEnabled(false);
        // The status text appears before the save starts, on whichever thread called this.
        TCUtilities.showStatusMsg("Storing data to disk....");
        Runnable task = new Save();
        if (SwingUtilities.isEventDispatchThread()) {
            // Each call from the event thread starts a new, unpooled thread.
            new Thread(task, "SaveStateAction").start();
        } else {
            // Blocks the calling thread until storeStateToDisk returns and the result message is
            // shown.
            task.run();
        }
    }

    /**
     * setEnabled notifies the components bound to this action, so it is posted to the event thread
     * whichever thread the call comes from. Posted calls apply in the order they were posted.
     */
    private void helpSetEnabled(final boolean b) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                SaveStateAction.this.setEnabled(b);
            }
        });
    }
    
    @Override
    public void connecting(Channel channel) {
        // Together with channelReady and disconnected below, this keeps saving available from a
        // disconnect until the next connect starts.
        helpSetEnabled(false);
    }

    @Override
    public void fatalError(FatalError error) {
        helpSetEnabled(false);
    }

    /**
     * This and the other empty callbacks only satisfy ServiceListener and do nothing.
     */
    @Override
    final public void connectFailed(Channel chnl, ChannelListener.ConnectFailedReason cfr) {

    }    

    @Override
    final public void dataReceived(Channel chnl, String message, MarketModelWrap wrap) {
        
    }

    @Override
    final public void disconnected(Channel chnl, String message, DisconnectReason dr) {
        helpSetEnabled(true);
    }

    @Override
    final public void childChannelStateChanged(Channel chnl) {
        
    }

    @Override
    final public void preferencesChanged() {
        
    }

    @Override
    final public void privateSettingsChanged() {
        
    }

    @Override
    final public void publicSettingsChanged() {
        
    }

    @Override
    public void loggedIn(Channel chnl) {
    }

    @Override
    final public void channelReady(Channel ch) {
        helpSetEnabled(false);
    }

    @Override
    final public void modelCleared(Channel chnl) {
        
    }

    @Override
    final public void synchronizationFromServerFailed(Channel chnl, String message) {
        
    }

    @Override
    final public void synchronizationFromServerSucess(Channel chnl) {
        
    }

    @Override
    final public void synchronizingFromServer(Channel chnl) {
        
    }

    @Override
    final public void saveToDiskFailed(String reason) {
        // The status text carries the reason at importance 700, while the log entry gets only the
        // fixed message.
        StatusDisplayer.getDefault().setStatusText("Failed to save session state to disk. Error:" + reason, 700);
        String msg = "Failed to save session state to disk";
        log.error(msg);        
    }

    @Override
    final public void saveToDiskSucess(long time) {
        
    }

    @Override
    final public void synchronizationFromDiskFailed(String reason) {
        // A disk read failure is reported in the status bar only, not in the log.
        StatusDisplayer.getDefault().setStatusText(
                "Failed to read state from disk. Error:" + reason,700);
    }

    @Override
    final public void synchronizationFromDiskSucess(long timeMS) {
    }

    @Override
    final public void synchronizingFromDisk() {

    }

}
