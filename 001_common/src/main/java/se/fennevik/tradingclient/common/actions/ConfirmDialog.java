/*
 * Shows a modal confirmation dialog that lists a batch of requests, sends them when the user
 * confirms, and then shows each request's outcome until the user closes the dialog. The
 * constructor registers one shared callback on every requester and creates a "Not Sent" status
 * label for each. The panel shows those same labels, so the callbacks update the visible rows
 * directly. Pressing the first button before sending runs the send task on a background processor
 * and switches the dialog to its after-send state. Pressing any other button unregisters the
 * callback and disposes the dialog. show() must run before any button press, because
 * actionPerformed uses the dialog it creates.
 */
package se.fennevik.tradingclient.common.actions;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.util.DefaultUnitConverter;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXBusyLabel;
import org.jdesktop.swingx.icon.EmptyIcon;
import org.openide.DialogDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.RequestProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.cf.scs.Requester;
import se.fennevik.cf.scs.adaptors.RequestCallbackSwingAdapter;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.util.MessageUtil;

public class ConfirmDialog implements ActionListener {

	private static final Logger log = LoggerFactory.getLogger(ConfirmDialog.class.getName());
	/**
	 * A single named processor shared by every instance. Send tasks from all confirm dialogs run
	 * on it, not on the Swing event thread.
	 */
	private static final RequestProcessor requestProcessor = new RequestProcessor("Confirm-Sender");

	/**
	 * Primary button: it shows the send text before sending and "OK" afterwards. It is disabled
	 * while requests are outstanding.
	 */
	private final JButton b1;
	/**
	 * Secondary button: it shows the cancel text before sending and "Close" afterwards. In either
	 * state it closes the dialog.
	 */
	private final JButton b2;

	private final DialogDescriptor dd;
	private Dialog dialog;

	private final List<Requester> sendRequests;
	private final Config config;
	private final Runnable sendTask;

	/**
	 * Display texts for one dialog. Fields left unset keep the defaults below, and the title
	 * starts as null.
	 */
	public static class Config {

		private String checkboxTxt = "Are you sure?";
		private String header = "XXX on the following Orders/Trades";
		private String sendText = "Send";
		private String cancelText = "Cancel";
		private String objectName = "OType";
		private String title;
		private Icon icon;

		public Config() {
		}

		public void setSendText(String s) {
			this.sendText = s;
		}

		public void setCancelText(String s) {
			this.cancelText = s;
		}

		public void setTitle(String s) {
			this.title = s;
		}

		public void setCheckboxText(String s) {
			this.checkboxTxt = s;
		}

		public void setHeaderMessage(String s) {
			this.header = s;
		}

		public void setIcon(Icon img) {
			this.icon = img;
		}

		public void setObjectName(String s) {
			this.objectName = s;
		}
	}

	enum State {

		BEFORE_SEND, AFTER_SEND
	}
	/**
	 * Decides what a press of b1 does. Only setState changes it, and it moves only from
	 * BEFORE_SEND to AFTER_SEND.
	 */
	private State state = State.BEFORE_SEND;

	// Status label of each pending request
	private HashMap<Requester, JLabel> requestMap;

	private final JCheckBox checkbox = new JCheckBox();

	private JXBusyLabel busyLabel;

	/**
	 * One callback instance is added to, and later removed from, every requester, so the same
	 * reference must be used for both calls.
	 */
	private final RequestCallback reqListener = new RequestCallbackSwingAdapter(new MyRequestCallback());

	public ConfirmDialog(Config c, List<Requester> sendRequests, Runnable sendTask) {
		this.sendRequests = sendRequests;
		this.config = c;
		this.sendTask = sendTask;
		String title = c.title;
		boolean modal = true;
		b1 = new JButton();
		b2 = new JButton();
		// Puts b2 before b1 in the options array, which sets their order in the button row. b1 is
		// the default button.
		Object[] options = new Object[]{b2, b1};
		Object initialValue = b1;
		int optionsAlign = DialogDescriptor.DEFAULT_ALIGN;
		HelpCtx helpCtx = HelpCtx.DEFAULT_HELP;
		ActionListener listener = this;

		checkbox.setText(config.checkboxTxt);

		// Holds one entry per requester. An entry is removed when that request succeeds or fails,
		// so an empty map means every request has finished.
		requestMap = new HashMap<Requester, JLabel>(sendRequests.size());
		for (Requester req : sendRequests) {
			req.addRequestCallback(reqListener);
			requestMap.put(req, new JLabel("Not Sent"));
		}

		JPanel innerPane = new InnerPanel();
		dd = new DialogDescriptor(innerPane, title, modal, options, initialValue, optionsAlign, helpCtx, listener);
		setState(State.BEFORE_SEND);

		// With no closing options, no button closes the dialog on its own. Only actionPerformed
		// hides and disposes it.
		dd.setClosingOptions(new Object[0]);
	}

	private void setState(State newState) {
		this.state = newState;
		if (state == State.BEFORE_SEND) {
			b1.setText(config.sendText);
			b2.setText(config.cancelText);
		} else {
			b1.setText("OK");
			b2.setText("Close");
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		log.trace("In actionPerformed source is {}", e.getSource());

		if ((e.getSource() == b1) && (state == State.BEFORE_SEND)) {
			b1.setEnabled(false);
			// Posted with no delay. The dialog does not wait for the sends; their progress arrives
			// through reqListener.
			requestProcessor.post(sendTask, 0, Thread.MAX_PRIORITY);
			setState(State.AFTER_SEND);


		} else {
			// Reached by b2 in either state, or by b1 after sending. Callbacks are detached before
			// disposal so that later results do not update a discarded panel.
			for (Requester req : sendRequests) {
				req.removeRequestCallback(reqListener);
			}
			dialog.setVisible(false);
			dialog.dispose();
		}
	}

	// Create the dialog.
	public void show() {
		dialog = MessageUtil.getDialog(dd);
		dialog.setVisible(true);
	}

	/**
	 * Builds an array of each requester's toString(), in list order. An empty list gives an empty
	 * array.
	 */
	String[] requestsToString(List<Requester> reqs) {
		ArrayList<String> names = new ArrayList<String>();
		for (Requester req : reqs) {
			names.add(req.toString());
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Returns true if the checkbox is selected
	 */
	public boolean isCheckBoxSelected() {
		return checkbox.isSelected();
	}

	private class MyRequestCallback implements RequestCallback {

		@Override
		public synchronized void requestFailed(
				Requester requester, Requester.Status requestState,
				int errorCode, String reason, long durationMs) {

			// A requester reports either success or failure once. A second report finds no label,
			// because the first report removed it, and throws.
			JLabel lbl = requestMap.get(requester);
			if (lbl != null) {
				lbl.setForeground(Color.red);
				lbl.setText("Failed");
				lbl.setToolTipText(reason + " .Request took " + durationMs + " ms");
				requestMap.remove(requester);
				completed();
			} else {
				throw new IllegalStateException(
						"No status label for request id " + requester.getRequestID() + " this should never happen?");
			}

		}

		@Override
		public synchronized void requestSent(
				Requester requester, Requester.Status requestState) {
			// The first sent request makes the spinner visible and starts it with a 50 ms frame
			// delay. Later sends see that it is already busy and leave it running.
			busyLabel.setVisible(true);
			if (!busyLabel.isBusy()) {
				busyLabel.setDelay(50);
				busyLabel.setBusy(true);
			}
			JLabel lbl = requestMap.get(requester);
			if (lbl != null) {
				lbl.setText("Sent");
			} else {
				throw new IllegalStateException(
						"No status label for request id " + requester.getRequestID() + " this should never happen?");
			}
		}

		@Override
		public synchronized void requestSuccessful(
				Requester requester, Requester.Status requestState,
				long durationMs) {
			JLabel lbl = requestMap.get(requester);
			if (lbl != null) {
				lbl.setForeground(Color.green.darker());
				lbl.setText("OK");
				lbl.setToolTipText("Request took " + durationMs + " ms");
				requestMap.remove(requester);
				completed();
			} else {
				throw new IllegalStateException(
						"No status label for request id " + requester.getRequestID() + " this should never happen?");
			}
		}

		/**
		 * Runs after each removal. When the last outstanding request finishes, it stops the
		 * spinner and re-enables b1, which by then reads "OK".
		 */
		private void completed() {
			if (requestMap.isEmpty()) {
				busyLabel.setBusy(false);
				busyLabel.setVisible(false);
				b1.setEnabled(true);
			}
		}
	}

	private class InnerPanel extends JPanel {

		public InnerPanel() {
			// Column 1 is a margin, columns 2 and 4 hold the description and status labels, column
			// 5 is 27 px wide for the 26×26 spinner, and the last column takes any extra width.
			String cols = "10dlu,max(default;100dlu),4dlu,max(default;80dlu),27px,10dlu:grow(1.0)";

			FormLayout layout = new FormLayout(cols, "");
			DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
			DefaultFormBuilder.setDebugToolTipsEnabled(true);
			builder.setDefaultDialogBorder();
			// The offset of 1 makes each append start at column 2, skipping the margin column.
			builder.setLeadingColumnOffset(1);
			builder.setRowGroupingEnabled(true);

			// The header ends with the number of requests, so a header "Delete" with 3 requests
			// reads "Delete 3". The font is bold at 1.5 times its size, truncated, so 12 becomes
			// 18.
			JLabel msgLabel = new JLabel(config.header + " " + sendRequests.size());
			msgLabel.setFont(msgLabel.getFont().deriveFont(Font.BOLD, (int) (msgLabel.getFont().getSize() * 1.5)));

			if (config.icon != null) {
				msgLabel.setIcon(config.icon);
			}
			msgLabel.setIconTextGap(DefaultUnitConverter.getInstance().dialogUnitXAsPixel(4, msgLabel));

			builder.nextColumn();
			builder.append(msgLabel, 2);
			builder.nextLine();

			builder.appendSeparator(config.objectName);

			// busy label should span over 4 lines
			builder.appendRow(builder.getLineGapSpec());
			builder.nextLine();

			builder.appendRow("pref");
			builder.nextLine();

			for (Requester req : sendRequests) {
				JLabel label = new JLabel(TCUtilities.getShortDecription(req));
				label.setBackground(Color.CYAN);
				// The panel uses the label from requestMap rather than a new one, so the
				// callbacks' changes to that label appear in this row.
				JLabel requestStatus = requestMap.get(req);

				builder.append(label, requestStatus);
				builder.nextLine();
				builder.appendRow(builder.getLineGapSpec());
				builder.nextLine();
			}

			busyLabel = new JXBusyLabel();
			configureBusyLabel(busyLabel);
			CellConstraints cc = new CellConstraints();
			// Places the spinner in column 5 across rows 1 to 4, next to the header and separator,
			// without taking part in the builder's row flow.
			builder.add(busyLabel, cc.xywh(5, 1, 1, 4, "left top"));
			busyLabel.setVisible(false);


			builder.appendSeparator("");
			builder.nextLine();
			builder.appendRow(builder.getLineGapSpec());
			builder.nextLine();
			builder.appendRow(builder.getLineGapSpec());
			builder.nextLine();
			// The checkbox spans four columns, starting at column 2.
			builder.append(checkbox, 4);

		}
	}

	/**
	 * Gives the busy label a blank 26×26 icon, which fixes its size, and uses the shared painter
	 * for the spinning animation. Returns the same label it was given.
	 */
	public final JXBusyLabel configureBusyLabel(JXBusyLabel l) {
		l.setIcon(new EmptyIcon(26, 26));
		l.setBusyPainter(TCUtilities.getPainter());
		return l;
	}
}
