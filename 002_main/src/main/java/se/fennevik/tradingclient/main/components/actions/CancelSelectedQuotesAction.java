/*
 * Exposes the quote manager's delete action in quote context menus. It has no behaviour of its own
 * outside a context: invoking it directly always fails.
 */
package se.fennevik.tradingclient.main.components.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.util.Lookup;

import se.fennevik.tradingclient.common.nodes.actions.QuoteActionManager;
import se.fennevik.tradingclient.common.nodes.actions.QuoteNodeAction;

public class CancelSelectedQuotesAction extends AbstractAction implements QuoteNodeAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		throw new UnsupportedOperationException("Action is available in context menu only.");
	}

	@Override
	public Action createContextAwareInstance(Lookup context) {
		QuoteNodeAction action = QuoteActionManager.getInstance().getDeleteAction();
		// The returned action is the manager's delete action built for this context, not an
		// instance of this class.
		return action.createContextAwareInstance(context);
	}

}
