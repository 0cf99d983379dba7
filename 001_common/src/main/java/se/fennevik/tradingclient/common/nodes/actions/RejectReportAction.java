/*
 * Rejects a trade report from an inbox entry by supplying the hooks that TradeAction calls: the
 * reject wrap built by the InboxNode, the REJECT request type, the TRADE_REPORT_REJECT confirm
 * key, a localized name and a logger.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.tradingclient.common.actions.ConfirmManager;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.trade.InboxNode;

public class RejectReportAction extends TradeAction<InboxNode> {
    private static final Logger log = LoggerFactory.getLogger(RejectReportAction.class.getName());

    @Override
    protected PrivateTradeWrap createSendObject(InboxNode tradeNode) {
        return tradeNode.createRejectTradeReport();
    }

    @Override
    protected boolean enable(TCAbstractNode n) {
        // The base class's rule is checked first, and the instanceof test then limits the action
        // to inbox entries, so any other TCAbstractNode kind leaves it disabled.
        return super.enable(n) && n instanceof InboxNode;
    }

    @Override
    protected String getActivityString() {
        return "Rejecting";
    }

    @Override
    protected Logger getLog() {
        return log;
    }

    @Override
    protected RequestType getRequestType() {
        return RequestType.REJECT;
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(getClass(), "RejectReportAction.name");
    }

    @Override
    protected ConfirmManager.ConfirmKey getConfirmKey() {
        return ConfirmManager.ConfirmKey.TRADE_REPORT_REJECT;
    }
}
