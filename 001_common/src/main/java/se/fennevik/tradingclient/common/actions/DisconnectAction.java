/*
 * Logout variant of the toggle connect action: it is disabled while the channel is connecting,
 * loading or disconnected, and enabled in every other state.
 */
package se.fennevik.tradingclient.common.actions;

import javax.swing.Action;

public class DisconnectAction extends ToggleConnectAction {

	public DisconnectAction(String channelID) {
		super(channelID);
		putValue(Action.NAME, "Logout " + actionName);

	}

	@Override
	protected void updateState() {
		// Keeps the previous next action so that listeners receive old and new values in the
		// change event fired at the end.
		State oldValue = nextAction;

		// if channel is connecting or loading then disable the action
		if (channel.isConnecting() || channel.isLoading()) {
			setEnabled(false);
		} else if (channel.isDisconnected()) {
			// is disconnected
			nextAction = State.LOGOUT;
			putValue(Action.SMALL_ICON, disconnectedIcon);
			putValue("iconBase", "se/fennevik/tradingclient/common/resources/disconnected.png");
			setEnabled(false);
		} else {
			nextAction = State.LOGOUT;
			// In states other than connected and disconnected, the action stays enabled but shows
			// the disconnected icon.
			if (channel.isConnected()) {
				putValue(Action.SMALL_ICON, connectedIcon);
				putValue("iconBase", "se/fennevik/tradingclient/common/resources/connected.png");
			} else {
				putValue(Action.SMALL_ICON, disconnectedIcon);
				putValue("iconBase", "se/fennevik/tradingclient/common/resources/disconnected.png");
			}
			// connected or in a transient state
			setEnabled(true);
		}

		firePropertyChange(NEXT_ACTION_PROP, oldValue, nextAction);
	}
}
