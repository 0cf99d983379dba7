/*
 * Shows the model's deleted orders as a node whose children come from a private child factory. The
 * factory asks TCUtilities for deleted order IDs as keys and turns each key into an OrderNode from
 * the deleted order wrap. IDs with no wrap get no child. The factory also listens on the private
 * channel and rebuilds its keys when the final event of a DELETE arrives. It ignores other
 * operations and throws on REJECT.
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
 * A list of the deleted orders in the model.
 */
public class DeletedOrderListNode extends TCAbstractNode implements TableTopNode {
    private static final Logger log = LoggerFactory.getLogger(DeletedOrderListNode.class.getName());
    /**
     * Shared by every instance and built on first request, as a dummy buy order with ID "0"
     * returned from getTemplateNode.
     */
    private static OrderNode templateNode;

    /**
     * Children.create with true builds children asynchronously. The node needs its Children before
     * it exists, so the factory's back reference is assigned only after construction.
     */
    static DeletedOrderListNode createInstance() {
        OChildren cf = new OChildren();
        Children children = Children.create(cf, true);
        DeletedOrderListNode olo = new DeletedOrderListNode(children);
        cf.myNode = olo;
        return olo;
    }

    private DeletedOrderListNode(Children c) {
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
        DeletedOrderListNode myNode;
        static int instanceCount = 0;
        /**
         * Each factory takes the next value of the shared counter, so toString can tell instances
         * apart.
         */
        int instanceName = instanceCount++;
        
        public OChildren() {
        }

        @Override
        protected Logger getLog() {
            return log;
        }

        @Override
        protected PrivateChannelListener getPrivateChannelListener() {
            return this;
        }

        /**
         * Fills the list in place; a false result is logged and passed back to the factory
         * unchanged.
         */
        protected boolean createKeys(List<String> list) {
            boolean success = TCUtilities.getDeletedOrderIDs(list);
            log.trace("We have {} Deleted Order Keys", list.size());
            if (!success) {
                log.warn("Failed to get Deleted Orders id");
            }
            return success;
        }

        public String toString() {
            return "DeletedOrderListNode Children " + instanceName;
        }

        @Override
        protected Node createNodeForKey(String key) {
            PrivateOrderWrap pow = TCUtilities.getDeletedOrderWrap(key);
            if (pow != null) {
                return OrderNode.createInstance(pow);
            } else {
                log.warn("No Order found for orderID {}", key);
                // Returning null gives no child node for this key.
                return null;
            }
        }

        @Override
        public void orderReceived(PrivateChannel channel, UpdateOp operation, PrivateOrderWrap order, EventType eventType) {
            // Events not flagged as last are dropped, so work happens only once the flagged event
            // arrives.
            if (!eventType.isLast()) {
                return;
            }

            switch (operation) {
                case REJECT:
                    throw new IllegalArgumentException("UpdateOP=Reject order message received, this should not happen");

                case DELETE:
                    log.trace("Got Delete Will Refresh Node List");
                    // A DELETE changes the set of deleted order IDs, so the key list is rebuilt,
                    // without blocking this callback, rather than one node being updated.
                    refresh(false);
                    break;
                default:
                    break;
            }
        }
    }
}
