/*
 * Shows a channel's connection status label next to a login button in one row, with both aligned
 * on their text baseline. The label is an anonymous ChannelStatusLabel whose connection callbacks
 * also drive the button. On connecting the button is disabled and gets a connecting text; on
 * disconnected it is enabled again and gets a toggle-connect action for the label's channel. If no
 * channel ID is set before the panel is added to a displayed hierarchy, addNotify uses the private
 * channel's ID.
 */
package se.fennevik.tradingclient.main.components;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.DisconnectReason;
import se.fennevik.cf.scs.Channel;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.actions.ToggleConnectAllAction;
import se.fennevik.tradingclient.common.util.ChannelStatusLabel;

public class ChannelController extends javax.swing.JPanel {

	private static final Logger log = LoggerFactory.getLogger(ChannelController.class.getName());
 
	/**
	 * Creates new form ChannelController
	 */
	public ChannelController() {
		initComponents();
       // Replaces the text initComponents gave the label with another bundle key, so this key is
       // the one shown.
       label.setText(NbBundle.getMessage(ChannelController.class, "ChannelController.channelStatusLabel.text"));
	}

	@Override
	public int getBaseline(int width, int height) {
		// Lets a parent layout align this whole panel on the label's text baseline.
		return label.getBaseline(width, height);
	}

	public boolean isLoginButtonVisible() {
		return loginButton.isVisible();
	}

	public void setLoginButtonVisible(boolean loginButtonVisible) {
		this.loginButton.setVisible(loginButtonVisible);
	}

	public String getChannelID() {
		return label.getChannelID();
	}

	public void setChannelID(String channelID) {
		label.setChannelID(channelID);
	}

	@Override
	public void addNotify() {
		// Only an unset ID is filled in, so an ID given earlier through setChannelID wins. This
		// runs before super.addNotify, which notifies the child label, so the label already has
		// its ID at that point.
		if (label.getChannelID() == null) {
			Channel c = TCUtilities.getPrivateChannel();
			if (c != null) {
				label.setChannelID(c.getChannelID());
			}
		}
		super.addNotify();
	}

	/**
	 * Called from initComponents. The callbacks read loginButton and label through this panel's
	 * fields at call time, not as values captured here.
	 */
	ChannelStatusLabel createStatusLabel() {
		return new ChannelStatusLabel() {
			@Override
			public void connecting(Channel channel) {
				super.connecting(channel);
				loginButton.setEnabled(false);
	            loginButton.setText(NbBundle.getMessage(ChannelController.class, "ChannelController.loginButton.onConnecting.text"));
			}

			@Override
			public void disconnected(Channel channelID, String verboseReason, DisconnectReason dr) {
				super.disconnected(channelID, verboseReason, dr);
				loginButton.setEnabled(true);
				// setAction reconfigures the button from the action, which also replaces the
				// connecting text set in connecting.
				loginButton.setAction(ToggleConnectAllAction.getConnectAction(label.getChannelID(),
						ToggleConnectAllAction.ActionType.TOOGLE));
			}

			@Override
			public String toString() {
				return "ChannelController for channel " + label.getChannelID();
			}
			
		};
	}
	
	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		loginButton = new javax.swing.JButton();
		// loginButton is created first; the label comes from createStatusLabel so that its
		// callbacks can update the button.
		label = createStatusLabel();

		setPreferredSize(new java.awt.Dimension(145, 16));

		loginButton.setText(NbBundle.getMessage(ChannelController.class, "ChannelController.loginButton.text")); // NOI18N
		loginButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		// Zero margins and a 16-pixel minimum height keep the button within the panel's 16-pixel
		// preferred height.
		loginButton.setMinimumSize(new java.awt.Dimension(29, 16));

     label.setText(NbBundle.getMessage(ChannelController.class, "ChannelController.label.text")); // NOI18N
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		// The flexible leading gap pushes the label and the button to the right edge, with 18
		// pixels between them.
		layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap(-1, Short.MAX_VALUE).addComponent(label,
						javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE).addGap(18, 18,
						18).addComponent(loginButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1,
						javax.swing.GroupLayout.PREFERRED_SIZE)));
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addGroup(
						layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(loginButton,
								javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(label,
								javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)).addContainerGap()));
	}// </editor-fold>//GEN-END:initComponents
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private ChannelStatusLabel label;
	private javax.swing.JButton loginButton;
	// End of variables declaration//GEN-END:variables

}
