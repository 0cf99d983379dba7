/*
 * Provides a global action that logs out every channel of the connection service in the background
 * and shows a progress indicator until the logout is done. Clicking it disables the action,
 * replaces any running progress handle, and posts the logout to the default request processor.
 * Service events recompute the enabled state on the Swing thread. Disconnect and settings events
 * finish the current progress handle. pHandle is shared between the Swing thread, the background
 * logout task and the listener callbacks.
 */
package se.fennevik.tradingclient.common.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;
import org.openide.util.actions.SystemAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.DisconnectReason;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.FatalError;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.ServiceListener;
import se.fennevik.cf.scs.adaptors.ChannelListenerAdapter;

public final class LogoutAllAction extends SystemAction implements ActionListener {

	private static final Logger log = LoggerFactory.getLogger(LogoutAllAction.class.getName());
	/**
	 * Looked up once per instance. When the lookup returns null, no listener is registered and the
	 * action stays disabled.
	 */
	final NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
	ProgressHandle pHandle;

	public LogoutAllAction() {
		if (service != null) {
			service.addServiceListener(new MyServiceListener());
		}
		// Starts disabled. It becomes enabled only after a service event finds some channel
		// connected.
		super.setEnabled(false);
	}

	@Override
	protected String iconResource() {
		return "se/fennevik/tradingclient/common/resources/connected.png";
	}

	public HelpCtx getHelpCtx() {
		return HelpCtx.DEFAULT_HELP;
	}

	public String getName() {
		return "Logout All Channels";
	}

	private class Logout implements Runnable {

		@Override
		public void run() {
			// When logoutAll returns true or throws, the progress is finished here. Otherwise a
			// later disconnected or settings event finishes it.
			boolean alreadyLoggedOut = true;
			try {
				alreadyLoggedOut = service.logoutAll();
			} finally {
				if (alreadyLoggedOut) {
					if (pHandle != null) {
						pHandle.finish();
					}
				}
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		setEnabled(false);
		// Finishes any handle left from an earlier click before replacing it, so the old one does
		// not stay open.
		if (pHandle != null) {
			pHandle.finish();
		}
		pHandle = ProgressHandleFactory.createHandle("Logging out all channels");
		pHandle.start();
		RequestProcessor.getDefault().post(new Logout(), 0);
	}

	private void helpSetEnabled() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Runs later on the Swing thread. The action is enabled exactly when the service
				// reports at least one connected channel.
				setEnabled(service.isSomeConnected());
			}
		});
	}

	private class MyServiceListener extends ChannelListenerAdapter implements ServiceListener {

		@Override
		public void connecting(Channel channel) {
			helpSetEnabled();
		}

		@Override
		public void fatalError(FatalError error) {
			helpSetEnabled();
		}

		/**
		 * A disconnect both updates the enabled state and ends the progress started by a click.
		 */
		@Override
		public void disconnected(Channel channel, String status, DisconnectReason reason) {
			helpSetEnabled();
			if (pHandle != null) {
				pHandle.finish();
			}
		}

		@Override
		public void channelReady(Channel channel) {
			helpSetEnabled();
		}

		@Override
		public void preferencesChanged() {
		}

		@Override
		public void publicSettingsChanged() {
			if (pHandle != null) {
				pHandle.finish();
			}
		}

		@Override
		public void privateSettingsChanged() {
			if (pHandle != null) {
				pHandle.finish();
			}
		}

		@Override
		public void synchronizingFromDisk() {
		}

		@Override
		public void synchronizationFromDiskSucess(long ms) {
		}

		@Override
		public void saveToDiskSucess(long ms) {
		}

		@Override
		public void saveToDiskFailed(String channelid) {
		}

		@Override
		public void synchronizationFromDiskFailed(String channelid) {
		}
	}
}
