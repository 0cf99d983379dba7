/*
 * Provides a Clear Cache system action. At construction it is enabled only when the connection
 * service is disconnected and uses the local cache; after that it is disabled on connecting and
 * enabled on disconnect. A click disables the action, starts a progress handle and, on a new
 * thread, asks for confirmation. On OK it calls clearCache; if that returns true, the application
 * is marked for restart and exits. A cancel or an IllegalStateException re-enables the action, and
 * the finally block finishes the progress handle.
 */
package se.fennevik.tradingclient.common.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.DialogDisplayer;
import org.openide.LifecycleManager;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.actions.SystemAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.DisconnectReason;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.adaptors.ChannelListenerAdapter;
import se.fennevik.tradingclient.common.util.MessageUtil;

public final class ClearStateAction extends SystemAction implements ActionListener  {

    private static final Logger log = LoggerFactory.getLogger(ClearStateAction.class.getName());
    /**
     * When no service is registered, the action stays disabled and no channel listener is added.
     */
    private final NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
    /**
     * Written by actionPerformed and finished by the worker thread.
     */
    ProgressHandle pHandle;

    public ClearStateAction() {
    	if (service != null){
    		MyChannelListener cl = new MyChannelListener();
    		service.getGlobalChannel().addChannelListener(cl);
    		super.setEnabled(service.isDisconnected() && service.isUsedLocalCache());
    	}else {
    		super.setEnabled(false);
    	}
    }

    protected String iconResource() {
    	return "se/fennevik/tradingclient/common/resources/clear_state.png";
    }

    public HelpCtx getHelpCtx() {	
    	return HelpCtx.DEFAULT_HELP;
    }

    public String getName() {
    	return "Clear Cache";
    }

	class Clear implements Runnable{

		public void run() {
			try {
				Object result = MessageUtil.showConfirmDialog("This will restart the application.\nAre you sure?", "Clear Cache?");
				// Any result other than OK, such as a closed dialog, counts as a cancel and
				// re-enables the action on the event dispatch thread.
				if(result != NotifyDescriptor.OK_OPTION){
					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							setEnabled(true);
						}
					});
					return;
				}
				// The return value decides the restart; when it is false, the worker ends without
				// re-enabling the action.
				boolean restart = service.clearCache();
				if (restart){
					LifecycleManager.getDefault().markForRestart();
					LifecycleManager.getDefault().exit();
				}
			} catch (IllegalStateException e) {
				String msg = "Failed to clear model state\n" + e.getMessage();
				log.error(msg);
				DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE));
				// Only IllegalStateException is caught here; after the error message is queued,
				// the action is re-enabled so the user can try again.
				helpSetEnabled(true);
			} finally {
				if (pHandle != null)
					pHandle.finish();
			}
		}
	}
    
	public void actionPerformed(ActionEvent e) {
		// Disabling first stops further clicks from starting another worker while this one runs.
		setEnabled(false);
		// A handle left over from an earlier click is finished before it is replaced.
		if (pHandle != null)
			pHandle.finish();
		pHandle = ProgressHandleFactory.createHandle("Clearing Model State");
		pHandle.start();
		// Runs on a background thread, so the confirm dialog and clearCache() do not block the caller.
		new Thread(new Clear()).start();
	}

    /**
     * Always queued to the event dispatch thread, because channel events and the worker call this
     * from other threads.
     */
    private void helpSetEnabled(final boolean b){
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				setEnabled(b);
			}
		});
    }
    
    /**
     * Disabled while connecting and enabled after a disconnect, since the cache is cleared only
     * while offline.
     */
    private class MyChannelListener extends ChannelListenerAdapter {

    	public void connecting(Channel channel) {
    		helpSetEnabled(false);
    	}
    	
        public void disconnected(Channel chnl, String verboseReason, DisconnectReason dr) {
           helpSetEnabled(true);
        }
    }

}
