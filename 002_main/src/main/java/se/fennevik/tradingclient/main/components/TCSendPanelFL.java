/*
 * Provides a send bar with a busy label, a connection status label, an info line and a send button
 * bound to the node's SendToServer action. A private-channel listener, registered while the panel
 * is shown, writes connection and sync progress into the status and info labels. A request
 * callback, attached to the current SendNode by setNode, reports sent, succeeded and failed
 * requests in the info line and toggles the busy indicator. For a node in modify mode,
 * bindInterfaceToNode also prepares a delete action for that node.
 */
package se.fennevik.tradingclient.main.components;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXBusyLabel;
import org.jdesktop.swingx.icon.EmptyIcon;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.DisconnectReason;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.ChannelListener;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.cf.scs.Requester;
import se.fennevik.cf.scs.adaptors.CLSwingAdapter;
import se.fennevik.cf.scs.adaptors.ChannelListenerAdapter;
import se.fennevik.cf.scs.adaptors.RequestCallbackSwingAdapter;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.SendNode;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.actions.DeleteOrderAction;
import se.fennevik.tradingclient.common.nodes.actions.OrderActionManager;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.main.components.util.SendTestDataPanel;
import se.fennevik.tradingclient.main.components.util.TCUtil;

/**
 * Base Panel for doing Send & setting status/info fields
 */
public class TCSendPanelFL extends TCComponent {

	private static final Logger log = LoggerFactory.getLogger(TCSendPanelFL.class.getName());

	static final Icon EMPTY_ICON = new EmptyIcon(16, 16);
	protected TCAbstractNode node;
	private SendTestDataPanel sendTestDataPanel;

	public TCSendPanelFL() {
		initComponents();
		// Runs after initComponents because busyLabel is created there.
		TCUtil.configureBusyLabel(busyLabel);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent me) {
				if (sendTestDataPanel != null) {
					// The test-data dialog opens only when all of these hold: the user ID contains
					// one of the two markers, Ctrl is held down, and the press is not a double
					// click.
					if (!TCUtilities.getUserID().contains("NGI") && !TCUtilities.getUserID().contains("NGM") || !me.isControlDown() || me.getClickCount() == 2) {
						return;
					}
					sendTestDataPanel.showDialog();
				}

			}
		});
	}

	// Need to Listen to private Channel so can gray out
	private final transient RequestCallback rcListener = new RequestCallbackSwingAdapter(new MyPrivateRequestCallback());
	private final transient ChannelListener privateChListener = new CLSwingAdapter(new MyChannelListener());

	@Override
	public void addNotify() {
		super.addNotify();
		// Unlike the listener's events, the current channel state is not read here, so the labels
		// keep their initial text until the next channel event.
		PrivateChannel pc = TCUtilities.getPrivateChannel();
		if (pc != null) {
			pc.addChannelListener(privateChListener);
		} else {
			log.warn("No Private Channel Found, may not be configured correctly");
		}
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		PrivateChannel pc = TCUtilities.getPrivateChannel();
		if (pc != null) {
			pc.removeChannelListener(privateChListener);
		}
	}

	@Override
	protected void bindInterfaceToNode() {
		node.getAction("SendToServer");
		sendButton.setAction(node.getAction("SendToServer"));
		// A modify-mode order gets a delete action created for a lookup holding only this node. It
		// is stored in the action map under "DELETE_ACTION", where bindings on this panel can
		// reach it.
		if (node instanceof EditableOrderNode && ((EditableOrderNode) node).isModifyMode()) {
			extraButton.setVisible(false);
			DeleteOrderAction delAct = OrderActionManager.getDeleteAction();
			Lookup lkl = Lookups.singleton(node);
			Action a = delAct.createContextAwareInstance(lkl);
			extraButton.setAction(a);
			extraButton.setIcon(null);
			extraButton.setVisible(true);
			extraButton.setVisible(false);
			this.getActionMap().put("DELETE_ACTION", a);

		} else {
			extraButton.setVisible(false);
		}
	}

	@Override
	protected void refreshInterface() {

	}

	@Override
	public TCAbstractNode getNode() {
		return node;
	}

	@Override
	protected Logger getLog() {

		return log;
	}

	@Override
	protected void nodePropertyChange(PropertyChangeEvent pce) {

	}

	@Override
	protected void setNode(TCAbstractNode node) {
		// Detaches the callback from the previous SendNode before swapping, so each node's request
		// events reach at most one panel. A null or non-send node simply leaves no callback
		// attached.
		if (this.node != null && this.node instanceof SendNode) {
			((SendNode) this.node).removeRequestListener(rcListener);
		}
		this.node = node;
		if (this.node != null && this.node instanceof SendNode) {
			((SendNode) this.node).addRequestListener(rcListener);
		}
	}

	@Override
	protected boolean isMyNodeClass(TCAbstractNode node) {
		// A node is handled by this panel when it offers a SendToServer action, the same action
		// bound to the send button.
		boolean mine = false;
		Action action = node.getAction("SendToServer");
		if (action != null) {
			mine = true;
		}
		return mine;
	}

	public void setSendTestDataPanel(SendTestDataPanel sendTestDataPanel) {
		this.sendTestDataPanel = sendTestDataPanel;
	}

	public JButton getSendButton() {
		return sendButton;
	}

	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
		busyLabel = new JXBusyLabel();
		statusLabel = new JLabel();
		infoLabel = new JLabel(NbBundle.getMessage(TCSendPanelFL.class, "TCSendPanelFL.infoLabel.base"));
		sendButton = new JButton();
		extraButton = new JButton();

		//---- busyLabel ----
		busyLabel.setText(NbBundle.getMessage(TCSendPanelFL.class, "TCSendPanel.busyLabel.text"));

		//---- statusLabel ----
		statusLabel.setText(NbBundle.getMessage(TCSendPanelFL.class, "TCSendPanel.statusLabel.text"));


		//---- sendButton ----
		sendButton.setText(NbBundle.getMessage(TCSendPanelFL.class, "TCSendPanel.sendButton.text"));

		// JFormDesigner - End of component initialization  //GEN-END:initComponents
		FormLayout layout = FormLayoutHelper.createSendPanelLayout();
		PanelBuilder pb = setupPanelBuilder(layout);

		CellConstraints cw = new CellConstraints();

		// Content sits in the even columns 2, 4, 6 and 8, leaving the odd columns of the layout as
		// gaps.
		int col1 = 2;
		int col2 = col1 + 2;
		int col3 = col2 + 2;
		int col4 = col3 + 2;

		int row = 2;

		/*
		   * Starting line 1
		   */
		pb.add(busyLabel, cw.xywh(col1, row, 1, 3, CellConstraints.LEFT, CellConstraints.CENTER));
		pb.add(statusLabel, cw.xy(col2, row));
		pb.add(extraButton, cw.xy(col3, row));
		pb.add(sendButton, cw.xy(col4, row));

		/*
		   * Starting line 4
		   */
		pb.add(infoLabel, cw.xywh(col2, row + 2, layout.getColumnCount() - 4, 1));

		extraButton.setVisible(false);
	}

	/*
	 * Listener for (send & cancel) acknowledges
	 */
	public class MyPrivateRequestCallback implements RequestCallback {

		@Override
		public void requestFailed(Requester requester, Requester.Status status, int reason, String description, long timeInMillis) {
			// With a requester the message names it by its short description; without one, a
			// generic text is used. The server's description and reason code go only into the
			// tooltip.
			String msg = (requester != null ? NbBundle.getMessage(TCSendPanelFL.class, "TCSendPanelFL.infoLabel.requestFailedWithDesc"
					, TCUtilities.getShortDecription(requester)) : NbBundle.getMessage(TCSendPanelFL.class, "TCSendPanelFL.infoLabel.requestFailed"));
			infoLabel.setForeground(ERROR_FG);
			infoLabel.setText(msg);
			infoLabel.setToolTipText(NbBundle.getMessage(TCSendPanelFL.class, "TCSendPanelFL.infoLabel.requestFailedToolTip", description, reason));
			//Request finished
			busy(false);
		}

		@Override
		public void requestSuccessful(Requester requester, Requester.Status status, long timeInMillis) {
			//Request finished
			busy(false);
			// Busy is switched off before the text changes, so the indicator stops even if
			// building the message throws.
			String objectStr = TCUtilities.getShortDescription(requester, false);
			infoLabel.setForeground(DEFAULT_FGC);
			infoLabel.setText(NbBundle.getMessage(TCSendPanelFL.class, "TCSendPanelFL.infoLabel.requestSuccess", objectStr));
			infoLabel.setToolTipText(NbBundle.getMessage(TCSendPanelFL.class, "TCSendPanelFL.infoLabel.requestSuccessTooltip", timeInMillis));
		}

		@Override
		public void requestSent(Requester requester, Requester.Status status) {
			// The busy label is reconfigured at each send before being switched on.
			TCUtil.configureBusyLabel(busyLabel);
			busy(true);
			infoLabel.setForeground(DEFAULT_FGC);
			infoLabel.setText(NbBundle.getMessage(TCSendPanelFL.class, "TCSendPanelFL.infoLabel.requestSent", TCUtilities.getShortDecription(requester)));
		}
	}

	//Status Label Monitoring
	static final Color DEFAULT_FGC = UIManager.getColor("Label.foreground");
	static final Color ERROR_FG = UIManager.getColor("nb.errorForeground");

	private void busy(boolean on) {
		// Animation and visibility change together, so the label is hidden whenever it is not
		// spinning.
		busyLabel.setBusy(on);
		busyLabel.setVisible(on);
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	protected JXBusyLabel busyLabel;
	protected JButton sendButton;
	protected JButton extraButton;
	protected JLabel statusLabel;
	protected JLabel infoLabel;
	// JFormDesigner - End of variables declaration  //GEN-END:variables

	class MyChannelListener extends ChannelListenerAdapter {

		@Override
		public String toString() {
			return "Send Panel";
		}

		@Override
		public void channelReady(Channel channelID) {
			// A ready channel clears any earlier info text and stops the busy indicator started
			// while connecting.
			statusLabel.setText(NbBundle.getMessage(TCSendPanelFL.class, "TCSendPanelFL.statusLabel.channelReady"));
			infoLabel.setText("");
			busy(false);
		}

		@Override
		public void connectFailed(Channel channel, ChannelListener.ConnectFailedReason reason) {
			// The status text comes from the channel itself, and the failure reason is shown in
			// the error color.
			statusLabel.setText(channel.getStatus());
			infoLabel.setForeground(ERROR_FG);
			infoLabel.setText(NbBundle.getMessage(TCSendPanelFL.class, "TCSendPanelFL.infoLabel.connectFailed", reason));
		}

		@Override
		public void loggedIn(Channel channel) {
			statusLabel.setText(channel.getStatus());
		}

		@Override
		public void connecting(Channel channelID) {
			statusLabel.setText(NbBundle.getMessage(TCSendPanelFL.class, "TCSendPanelFL.statusLabel.connecting"));
			busy(true);
		}

		@Override
		public void disconnected(Channel channel, String reason, DisconnectReason dr) {
			// The disconnect reason code and text go into the info line in the normal color, and
			// any busy indicator is stopped.
			statusLabel.setText(channel.getStatus());
			infoLabel.setForeground(DEFAULT_FGC);
			infoLabel.setText(NbBundle.getMessage(TCSendPanelFL.class, "TCSendPanelFL.infoLabel.disconnected", dr, reason));
			busy(false);
		}

		@Override
		public void synchronizationFromServerSucess(Channel channelID) {
			infoLabel.setText(NbBundle.getMessage(TCSendPanelFL.class, "TCSendPanelFL.infoLabel.channelSyncSuccess"));
		}

		@Override
		public void synchronizationFromServerFailed(Channel channelID, String failReason) {
			statusLabel.setText(NbBundle.getMessage(TCSendPanelFL.class, "TCSendPanelFL.statusLabel.syncFailed"));
		}

		@Override
		public void synchronizingFromServer(Channel channelID) {
			infoLabel.setText(NbBundle.getMessage(TCSendPanelFL.class, "TCSendPanelFL.infoLabel.channelSyncInProgress"));
			// Sync progress turns the busy indicator on; only channelReady and disconnected turn
			// it off.
			busy(true);
		}

		@Override
		public void modelCleared(Channel channelID) {
			infoLabel.setForeground(DEFAULT_FGC);
			infoLabel.setText(NbBundle.getMessage(TCSendPanelFL.class, "TCSendPanelFL.infoLabel.modelCleared"));
		}
	}
}
