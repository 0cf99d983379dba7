/*
 * Withdraws a quote by sending the node's delete message as a DELETE request, confirmed under
 * QUOTE_DELETE. DeleteAllQuotesAction extends this class, inheriting the send object, icon and
 * request type while replacing the enablement check and confirmation key.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.tradingclient.common.actions.ConfirmManager;
import se.fennevik.tradingclient.common.nodes.EditMode;
import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.common.nodes.quote.QuoteNode;

/**
 * An action that sends a delete quote.
 */
public class DeleteQuoteAction extends QuoteAction {

    private static final Logger log = LoggerFactory.getLogger(DeleteQuoteAction.class.getName());

    DeleteQuoteAction(QuoteActionManager manager) {
        super(manager);
    }

    @Override
    protected PrivateQuoteWrap createSendObject(QuoteNode node) {
        return node.createDeleteQuote();
    }

    @Override
    protected boolean isQuoteEnabled(QuoteNode n) {
        if (n instanceof EditableQuoteNode) {
            // Only enabled in MODIFY mode
            return ((EditableQuoteNode) n).getEditMode() == EditMode.MODIFY;
        }  else if (n.getStatus().isDead()) {
            return false; // Don't allow delete on quotes in a final state
        }
        return true;
    }

    @Override
    protected String getIconBase() {
        return "se/fennevik/tradingclient/common/resources/delete.png";
    }

    @Override
    protected final RequestType getRequestType() {
        return RequestType.DELETE;
    }


    protected String getActivityString() {
        return "Deleting";
    }

    protected Logger getLog() {
        return log;
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(getClass(), "DeleteQuoteAction.name");
    }

    @Override
    protected ConfirmManager.ConfirmKey getConfirmKey() {
        return ConfirmManager.ConfirmKey.QUOTE_DELETE;
    }

}
