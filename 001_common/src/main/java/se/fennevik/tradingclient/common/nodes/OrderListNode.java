/*
 * Shows every order in the model as a node whose children are OrderNodes keyed by order ID from
 * TCUtilities. Channel events reach the factory through a PrivateEventCoalescer that wraps it, not
 * directly. When the final event of a group arrives, MODIFY updates the matching child node in
 * place and REJECT throws. Any other operation rebuilds the key list.
 */
package se.fennevik.tradingclient.common.nodes;

import java.awt.event.ActionListener;
import java.util.List;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.Lookups;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.PrivateChannelListener;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;

/**
 * A list of all orders currently in the model for which we have explicit visibility.
 */
class OrderListNode extends TCAbstractNode implements TableTopNode {
    private static final Logger log = LoggerFactory.getLogger(OrderListNode.class.getName());
    /**
     * Shared dummy buy order with ID "0", built on first request and returned by every instance's
     * getTemplateNode.
     */
    private static OrderNode templateNode;

    /**
     * The node needs the Children before it exists, so the factory's back reference is filled in
     * afterwards; orderReceived reads it for MODIFY.
     */
    static OrderListNode createInstance() {
        OChildren cf = new OChildren();
        Children children = Children.create(cf, true);
        OrderListNode olo = new OrderListNode(children);
        cf.myNode = olo;
        return olo;
    }

    private OrderListNode(Children c) {
        super(c, Lookups.singleton("NADA"));
    }

    @Override
    public OrderNode getTemplateNode() {
        if (templateNode == null) {
            templateNode = OrderNode.createDummyInstance(new PrivateOrder("0", Side.BUY));
        }
        return templateNode;
    }

    private static class OChildren extends PrivateChildFactory<String> implements PrivateChannelListener, ActionListener {

        OrderListNode myNode;
        static int instanceCount = 0;
        int instanceName = instanceCount++;
        /**
         * Built with this factory as its target and returned from getPrivateChannelListener, so
         * channel events pass through it first.
         */
        final PrivateChannelListener coalecerListener = new PrivateEventCoalescer(false, true, true, true, 200, this);

        public OChildren() {
        }

        @Override
        protected Logger getLog() {
            return log;
        }

        @Override
        protected PrivateChannelListener getPrivateChannelListener() {
            return coalecerListener;
        }

        @Override
        protected boolean createKeys(List<String> list) {
            log.trace("Creating Order Keys");
            return TCUtilities.getOrderIDs(list);
        }

        @Override
        public String toString() {
            return "OrderListNode Children " + instanceName;
        }

        @Override
        protected Node createNodeForKey(String key) {
                PrivateOrderWrap pow = TCUtilities.getPrivateOrderWrap(key);
                if (pow != null) {
                    return OrderNode.createInstance(pow);
                } else {
                    log.warn("No Order found for orderID {}", key);
                    // Null means no child is created for this order ID.
                    return null;
                }
        }

        @Override
        public void orderReceived(PrivateChannel channel, UpdateOp operation, PrivateOrderWrap order, EventType eventType) {
            // Only events flagged as last are handled.
            if (!eventType.isLast()) {
                return;
            }

            switch (operation) {
                case MODIFY:
                    if (order != null) {
                        // Children are found by node name, so this needs order nodes named by
                        // order ID; if none is found nothing happens.
                        OrderNode node = (OrderNode) myNode.getChildren().findChild(order.getOrderId());
                        if (node != null) {
                            node.updateNode();
                        }
                    }
                    break;
                case REJECT:
                    throw new IllegalArgumentException("UpdateOP=Reject order message received, this should not happen");

                default:
                    // Operations other than MODIFY and REJECT may change the set of order IDs, so
                    // the keys are rebuilt without blocking.
                    refresh(false);
                    break;
            }
        }
    }

}
