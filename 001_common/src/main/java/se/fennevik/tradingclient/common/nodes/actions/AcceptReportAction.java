/*
 * Accepts an inbound trade report. The action is enabled only for InboxNode selections that the
 * base action also allows. It builds the accept message from that node and sends it as an ACCEPT
 * request under the TRADE_REPORT_ACCEPT confirmation key. The base request callback is wrapped so
 * that a failure, besides reaching the original callback, shows a message with the request
 * description, reason text and error code.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.cf.scs.Requester;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.actions.ConfirmManager;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.trade.InboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeNode;
import se.fennevik.tradingclient.common.util.MessageUtil;

public class AcceptReportAction extends TradeAction {

    private static final Logger log = LoggerFactory.getLogger(AcceptReportAction.class.getName());

    @Override
    protected PrivateTradeWrap createSendObject(TradeNode tradeNode) {
        // TradeAction is used raw here, so the node arrives as a TradeNode. The cast depends on
        // enable having admitted only InboxNode instances.
        return ((InboxNode)tradeNode).createAcceptTradeReport();
    }

    @Override
    protected boolean enable(TCAbstractNode n) {
        return super.enable(n) && n instanceof InboxNode;
    }

    @Override
    protected ConfirmManager.ConfirmKey getConfirmKey() {
        return ConfirmManager.ConfirmKey.TRADE_REPORT_ACCEPT;
    }

    protected String getActivityString() {
        return "Accepting";
    }

    protected Logger getLog() {
        return log;
    }

    protected RequestType getRequestType() {
        return RequestType.ACCEPT;
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(AcceptReportAction.class, "AcceptReportAction.name");
    }

    @Override
    protected RequestCallback getRequestCallback(TradeNode node) {
        RequestCallback callback = super.getRequestCallback(node);
        // When the base returns no callback, none is wrapped, so no failure message is shown.
        if(callback !=null) callback = new RequestListenerDelegate(callback);
        return callback;
    }
    private static class RequestListenerDelegate implements RequestCallback {
        private final RequestCallback delegate;

        public RequestListenerDelegate(RequestCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void requestSent(Requester rqstr, Requester.Status status) {
            delegate.requestSent(rqstr, status);
        }

        @Override
        public void requestSuccessful(Requester rqstr, Requester.Status status, long timeInMillis) {
            delegate.requestSuccessful(rqstr, status, timeInMillis);
        }

        @Override
        public void requestFailed(Requester req, Requester.Status status, int reason, String verboseReason, long timeInMillis) {
            // The original callback runs first, and the message is built afterwards. For example,
            // reason 5 with text "Rejected" yields "Request <description> Failed.\n Error Message:
            // Rejected.\n Error code: 5". A null requester falls back to a generic first sentence.
            delegate.requestFailed(req, status, reason, verboseReason, timeInMillis);
            String msg;
            if(req != null) {
                msg = "Request " + TCUtilities.getShortDecription(req) + " Failed";
            } else {
                msg = "Failed to send request";
            }
            msg += ".\n Error Message: " + verboseReason + ".\n Error code: " + reason;

            MessageUtil.showLater(msg);
        }
    }
}
