/*
 * Login variant of the toggle connect action: each time the channel state is re-evaluated, it sets
 * its icon, name and enabled flag and announces its next action.
 */
package se.fennevik.tradingclient.common.actions;

import javax.swing.Action;

public class ConnectAction extends ToggleConnectAction {

	public ConnectAction(String channelID) {		
		super(channelID);
	}

	@Override
	protected void updateState() {
		// While the channel is connecting or loading, nextAction is left unchanged, so the event
		// fired at the end carries equal old and new values.
		State oldValue = nextAction;

		// if channel is connecting or loading then disable the action
		if (channel.isConnecting() || channel.isLoading()) {
			setEnabled(false);
		} else if (channel.isConnected()) {
			nextAction = State.LOGIN;
			putValue(Action.SMALL_ICON, connectedIcon);
			putValue("iconBase", "se/fennevik/tradingclient/common/resources/disconnected.png");
			// When the channel is already connected, the action still offers login but is
			// disabled.
			putValue(Action.NAME, "Login " + actionName);
			setEnabled(false);
		} else {
			// disconnected state
			nextAction = State.LOGIN;
			putValue(Action.SMALL_ICON, disconnectedIcon);
			putValue("iconBase", "se/fennevik/tradingclient/common/resources/disconnected.png");
			putValue(Action.NAME, "Login " + actionName);
			setEnabled(true);
		}

		firePropertyChange(NEXT_ACTION_PROP, oldValue, nextAction);
	}

}
