/*
 * Resumes a suspended order by sending the node's activate message as a MODIFY request, confirmed
 * under ORDER_ACTIVATE. The manager passed to the package-private constructor goes to the base
 * OrderAction.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.tradingclient.common.actions.ConfirmManager;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;

public class ActivateOrderAction extends OrderAction {

    private static final Logger log = LoggerFactory.getLogger(ActivateOrderAction.class.getName());

    ActivateOrderAction(OrderActionManager manager) {
        super(manager);
    }

    @Override
    protected final boolean isOrderEnabled(OrderNode on) {
        if (on instanceof EditableOrderNode) return false; // Never allow for editable orders

        return on.getStatus().isSuspended();
    }


    @Override
    protected PrivateOrderWrap createSendObject(OrderNode order) {
        return order.createActivateOrder();
    }

    protected String getActivityString() {
        return "Activating";
    }

    protected Logger getLog() {
        return log;
    }


    @Override
    protected RequestType getRequestType() {
        return RequestType.MODIFY;
    }

    @Override
    protected String getIconBase() {
        return "se/fennevik/tradingclient/common/resources/activate.png";
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(getClass(), "ActivateOrderAction.name");
    }

    @Override
    protected ConfirmManager.ConfirmKey getConfirmKey() {
        return ConfirmManager.ConfirmKey.ORDER_ACTIVATE;
    }

}
