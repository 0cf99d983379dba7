/*
 * Offers a menu action that asks the user, through a dialog, which quotes to cancel and then hands
 * the request to the shared delete-all action. A fresh editable quote node carries the user's
 * choices from the dialog to the delete-all action. When the action comes from a context with
 * exactly one quote node, that node's orderbook ID is filled in first. The enabled state follows
 * the quote channel as it was when the instance was built.
 */
package se.fennevik.tradingclient.main.components.actions;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.scs.RequestType;
import se.fennevik.tradingclient.common.nodes.actions.QuoteActionManager;
import se.fennevik.tradingclient.common.nodes.actions.QuoteNodeAction;
import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.common.nodes.quote.QuoteNode;
import se.fennevik.tradingclient.main.components.quote.TCCancelAllQuotesPanel;

public class CancelAllQuotesAction extends AbstractAction implements QuoteNodeAction {

	private final static Logger log = LoggerFactory.getLogger(CancelAllQuotesAction.class.getName());
    private final static String DEFAULT_ACTION_NAME = NbBundle.getMessage(CancelAllQuotesAction.class, "CancelAllQuotesAction.name");
	/**
	 * Quote node whose orderbook ID pre-fills the dialog; null for the public constructors and
	 * when the context holds several quote nodes.
	 */
	private final QuoteNode contextNode;
	
	public CancelAllQuotesAction() {
        this(DEFAULT_ACTION_NAME);
	}
	
	public CancelAllQuotesAction(String actionName) {
		this(null, actionName);
	}

	/**
	 * Creates new action that uses the context node. 
	 * @param contextNode the context node or <code>null</code>
	 * @param actionName name of the action
	 */
	private CancelAllQuotesAction(QuoteNode contextNode, String actionName) {
		this.contextNode = contextNode;
		putValue(Action.NAME, actionName);
		// The channel state is read once here, so an instance built while the channel was down
		// stays disabled until a new instance is created.
		setEnabled(QuoteActionManager.getInstance().isChannelUp());
	}

	/**
	 * Creates a dummy context node and opens the cancel all quotes dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// A new node is built on every call, so nothing entered in an earlier dialog carries over.
		EditableQuoteNode node = EditableQuoteNode.createDummyEditableInstance();
		if (contextNode != null) {
			node.setOrderbookID(contextNode.getOrderbookID());
		}
		
		TCCancelAllQuotesPanel panel = new TCCancelAllQuotesPanel(node);
		// Nothing is sent unless the dialog reports confirmation.
		if (panel.showDialog()) {
			// The delete-all action reads both the edited node and the DELETE request type from
			// this fixed lookup.
			Lookup context = Lookups.fixed(node, RequestType.DELETE);
			QuoteNodeAction action = QuoteActionManager.getInstance().getDeleteAllAction();
			Action delAction = action.createContextAwareInstance(context);
			// The event is forwarded only when the delegate is enabled, so a delete-all action
			// that refuses the context is silently skipped.
			if (delAction.isEnabled()) {
				delAction.actionPerformed(e);
			}
		}
	}

	/**
	 * Creates an action that uses the quote node from the context as default if there is exactly **one**.
	 */
	@Override
	public Action createContextAwareInstance(Lookup context) {
		Collection<? extends QuoteNode> nodes = context.lookupAll(QuoteNode.class);
		// One node gives an instance pre-filled with its orderbook; two or more give the plain
		// default instance; an empty result falls through to the warning and a null return.
		if (nodes != null && nodes.size() > 0) {
			if (nodes.size() == 1) {
				return new CancelAllQuotesAction((QuoteNode) nodes.iterator().next(), DEFAULT_ACTION_NAME);
			} else {
				return new CancelAllQuotesAction();
			}
		}
		
		log.warn("Error no QuoteNode in lookup");
		return null;
	}

}
