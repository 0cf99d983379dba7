/*
 * Withdraws an outbound trade report. The action is enabled only for OutboxNode selections that
 * the base action also allows, and it sends the node's delete message as a DELETE request under
 * the TRADE_REPORT_DELETE confirmation key. Unlike AcceptReportAction, it keeps the base request
 * callback unchanged.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.tradingclient.common.actions.ConfirmManager;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.trade.OutboxNode;

public class DeleteReportAction extends TradeAction<OutboxNode> {

    private static final Logger log = LoggerFactory.getLogger(DeleteReportAction.class.getName());

    @Override
    protected PrivateTradeWrap createSendObject(OutboxNode tradeNode) {
        return tradeNode.createDeleteTradeReport();
    }

    @Override
    protected boolean enable(TCAbstractNode n) {
        return super.enable(n) && n instanceof OutboxNode;
    }

    protected String getActivityString() {
        return "Deleting";
    }

    protected Logger getLog() {
        return log;
    }

    @Override
    protected RequestType getRequestType() {
        return RequestType.DELETE;
    }


    @Override
    public String getName() {
        return NbBundle.getMessage(getClass(), "DeleteReportAction.name");
    }

    @Override
    protected ConfirmManager.ConfirmKey getConfirmKey() {
        return ConfirmManager.ConfirmKey.TRADE_REPORT_DELETE;
    }

}
