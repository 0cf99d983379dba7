/*
 * Reuses the delete-quote flow, including the send object, the fixed DELETE request type and the
 * icon. It keeps the delete flow but swaps in its own name, logger and QUOTE_ALL_DELETE
 * confirmation key.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.actions.ConfirmManager;
import se.fennevik.tradingclient.common.nodes.quote.QuoteNode;

/**
 * Delete all quotes
 */
public class DeleteAllQuotesAction extends DeleteQuoteAction {
    private static final Logger log = LoggerFactory.getLogger(DeleteAllQuotesAction.class.getName());

    DeleteAllQuotesAction(QuoteActionManager manager) {
        super(manager);
    }

    @Override
    protected boolean isQuoteEnabled(QuoteNode n) {
        return true; // always returns enabled
    }

    @Override
    protected Logger getLog() {
        return log;
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(getClass(), "DeleteAllQuotesAction.name");
    }

    @Override
    protected ConfirmManager.ConfirmKey getConfirmKey() {
        return ConfirmManager.ConfirmKey.QUOTE_ALL_DELETE;
    }
}
