/*
 * Provides the base for panels that edit a new item, locking and graying the panel whenever the
 * private channel is not connected and resetting it once a send succeeds. While the panel is
 * shown, a channel listener feeds every state change into reflectPrivateChannelState, which locks
 * or unlocks the LockableUI set by setLockableUI. setNode moves one shared request callback from
 * the old SendNode to the new one, so a successful request calls the subclass's reset().
 * setLockableUI must be called before the panel is shown; otherwise the initial channel state read
 * in addNotify has no effect until the next channel event.
 */
package se.fennevik.tradingclient.main.components;

import com.jhlabs.image.GrayFilter;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImageOp;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.jxlayer.plaf.effect.BufferedImageOpEffect;
import org.jdesktop.jxlayer.plaf.effect.LayerEffect;
import org.jdesktop.jxlayer.plaf.ext.LockableUI;
import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;

import se.fennevik.cf.fms.common.DisconnectReason;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.ChannelListener;
import se.fennevik.cf.scs.ChannelState;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.cf.scs.Requester;
import se.fennevik.cf.scs.adaptors.CLSwingAdapter;
import se.fennevik.cf.scs.adaptors.ChannelListenerAdapter;
import se.fennevik.cf.scs.adaptors.RequestCallbackSwingAdapter;
import se.fennevik.tradingclient.common.nodes.SendNode;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

/**
 * Base panel for creating new items. Grays out the panel while the private channel is not connected and resets the
 * panel after a successful send.
 */
public abstract class TCNewPanel<T extends TCAbstractNode> extends TCComponent {
	/**
	 * createRequestCallback is called from this constructor, so a subclass override runs before
	 * that subclass's own field initializers. Its result is wrapped once here, and the same
	 * instance is later added to and removed from each SendNode.
	 */
	public TCNewPanel() {
		setBackground(TCComponent.DEFAULT_COLOR);
		myRequestCallback = new RequestCallbackSwingAdapter(createRequestCallback());
		setOpaque(true);
	}

	@Override
	public T getNode() {
		return editNode;
	}

	@Override
	protected void setNode(TCAbstractNode node) {
		// The callback is detached from the previous node first, so requests sent from a node the
		// panel no longer edits cannot reset it.
		if (editNode instanceof SendNode) {
			SendNode sendNode = (SendNode) editNode;
			sendNode.removeRequestListener(myRequestCallback);
		}
		// The cast is unchecked under erasure, so a node of the wrong subtype is not rejected
		// here.
		this.editNode = (T) node;
		if (editNode instanceof SendNode) {
			SendNode sendNode = (SendNode) editNode;
			sendNode.addRequestListener(myRequestCallback);
		}
	}

	protected void setRootNode(TCAbstractNode node) {
		// Looks up the ExplorerManager for this component's hierarchy and makes the node both the
		// root and the only selection.
		ExplorerManager em = ExplorerManager.find(this);
		em.setRootContext(node);
		try {
			em.setSelectedNodes(new Node[] { node });
		} catch (PropertyVetoException e) {
			// A vetoed selection is only logged; the root context set above stays in place.
			getLog().warn("Failed to set selected nodes on ExplorerManager {}", e.getMessage());
		}
	}

	// Code for Graying out the panel
	// ----------------------------------------------------------------------------------------------------------------
	// Need to Listen to private Channel so can gray out
	private final transient ChannelListener privateChListener = new CLSwingAdapter(new MyChannelListener());
	/**
	 * Each instance gets its own cursor from createLockCursor, which may be null when the image
	 * cannot be loaded.
	 */
	private final Cursor LOCK_CURSOR = createLockCursor();

	@Override
	public void addNotify() {
		super.addNotify();
		PrivateChannel pc = getPrivateChannel();
		if (pc != null) {
			// Registering alone only reports later changes, so the current state is applied right
			// away so that a panel shown while disconnected starts out locked.
			pc.addChannelListener(privateChListener);
			ChannelState state = pc.getState();
			reflectPrivateChannelState(state);
		} else {
			getLog().warn("No Private Channel Found, may not be configured correctly");
		}
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		PrivateChannel pc = getPrivateChannel();
		if (pc != null) {
			// Unregisters on removal so that a detached panel no longer receives channel events;
			// the same listener instance must be used as in addNotify.
			pc.removeChannelListener(privateChListener);
		}
	}

	// the LockableUI we use
	private LockableUI lockableUI;

	// call this when creating
	public void setLockableUI(LockableUI lui) {
		lockableUI = lui;
		GrayFilter gl = new GrayFilter();
		BufferedImageOpEffect effect = new BufferedImageOpEffect(new BufferedImageOp[]{gl});

		// The gray filter is the only effect applied while the layer is locked.
		lockableUI.setLockedEffects(new LayerEffect[]{effect});
		lockableUI.setLockedCursor(LOCK_CURSOR);
	}

	/**
	 * Every handler ignores which event arrived and reapplies channel.getState(), so the lock
	 * follows isConnected() alone.
	 */
	private class MyChannelListener extends ChannelListenerAdapter {

		@Override
		public String toString() {
			return "New Panel " + TCNewPanel.this.getName();
		}

		@Override
		public void connectFailed(Channel channel, ChannelListener.ConnectFailedReason reason) {
			reflectPrivateChannelState(channel.getState());
		}

		@Override
		public void loggedIn(Channel channel) {
			getLog().trace("Got Connect Successful will ungray panel");
			reflectPrivateChannelState(channel.getState());
		}

		@Override
		public void connecting(Channel channel) {
			reflectPrivateChannelState(channel.getState());
		}

		@Override
		public void disconnected(Channel channel, String reason, DisconnectReason dr) {
			getLog().trace("NewPanel Disconnected will gray out");
			reflectPrivateChannelState(channel.getState());
		}
	}

	private void reflectPrivateChannelState(ChannelState state) {
		// Until setLockableUI has been called this does nothing, so state changes that arrive
		// earlier are dropped.
		if (lockableUI != null) {
			// Connected means unlocked; any other state, including connecting, leaves the panel
			// locked.
			lockableUI.setLocked(!state.isConnected());
		}
	}

	public abstract void reset();

	/**
	 * Panels with an instrument search field override this; by default nothing.
	 */
	public void resetSearchInstrumentInput() {
	}

	/**
	 * Typed binding for subclasses; by default nothing.
	 */
	protected void bindInterfaceToNode(T editNode) {
	}

	private static Cursor createLockCursor() {
		Cursor cursor = null;
		Image cursorImage = ImageUtilities.loadImage("se/fennevik/tradingclient/main/resources/not_connected_cursor.png");
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		if (cursorImage != null) {
			// Hotspot (0,0) is the image's top-left corner; without an image the method returns
			// null.
			cursor = toolkit.createCustomCursor(cursorImage, new Point(0, 0), "Not Connected");
		}
		return cursor;
	}

	// Clears the keyboard focus owner first, then runs the given action later on the event dispatch thread
	// ----------------------------------------------------------------------------------------------------------------
	protected static Action createRemoveFocusThenExecuteAction(final Action actionToExecute) {
		Action removeFocusThenExecute = new AbstractAction() {

			@Override
			public void actionPerformed(final ActionEvent ae) {
				// Clearing focus first posts focus-lost events, and invokeLater queues the wrapped
				// action behind them. The action therefore runs only after the component that had
				// focus has handled losing it, and it receives the original event.
				KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						actionToExecute.actionPerformed(ae);
					}
				});

			}
		};
		return removeFocusThenExecute;
	}

	// Code To Act upon Request Callback Not mandatory...
	// ----------------------------------------------------------------------------------------------------------------
	// This may be overridden in subclasses
	protected RequestCallback createRequestCallback() {
		return new MyRequestCallbackListener();
	}

	// A callback for the events after a send is fired off; resets the panel on success
	protected class MyRequestCallbackListener implements RequestCallback {

		@Override
		public void requestFailed(Requester requester, Requester.Status status, int reason, String description, long timeInMillis) {
		}

		@Override
		public void requestSent(Requester requester, Requester.Status status) {
		}

		@Override
		public void requestSuccessful(Requester requester, Requester.Status status, long timeInMillis) {
			reset();
		}

		@Override
		public String toString() {
			return "TCNewPanel";
		}
	}

	private final transient RequestCallback myRequestCallback;

	// ---------------------------------------------------------------------------------------------------------
	private T editNode;

	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
		setBackground(UIManager.getDefaults().getColor("PropSheet.setBackground"));
		setLayout(new BorderLayout(0, 5));
		// JFormDesigner - End of component initialization //GEN-END:initComponents
	}

}
