/*
 * Cancels an order by sending the node's delete message as a DELETE request, confirmed under
 * ORDER_DELETE. Enablement depends on the kind of node and its status.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.tradingclient.common.actions.ConfirmManager;
import se.fennevik.tradingclient.common.nodes.EditMode;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;

/**
 * An action that sends a delete order.
 */
public class DeleteOrderAction extends OrderAction {


    private static final Logger log = LoggerFactory.getLogger(DeleteOrderAction.class.getName());

    DeleteOrderAction(OrderActionManager manager) {
        super(manager);
    }

    @Override
    protected PrivateOrderWrap createSendObject(OrderNode node) {
        return node.createDeleteOrder();
    }

    @Override
    protected boolean isOrderEnabled(OrderNode n) {
        if (n instanceof EditableOrderNode) {
            // Only enabled in MODIFY mode
            return ((EditableOrderNode)n).getEditMode() == EditMode.MODIFY;
        } else if (n.getStatus().isDead()) {
            return false; // Don't allow delete on orders in a final state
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
        return NbBundle.getMessage(getClass(), "DeleteOrderAction.name");
    }

    @Override
    protected ConfirmManager.ConfirmKey getConfirmKey() {
        return ConfirmManager.ConfirmKey.ORDER_DELETE;
    }

}
