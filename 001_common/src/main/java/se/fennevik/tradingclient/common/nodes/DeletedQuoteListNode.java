/*
 * Shows the model's deleted quotes as a node whose children come from a private child factory
 * keyed by QuoteKey. Each key becomes a QuoteNode built from the deleted quote wrap, and keys with
 * no wrap produce no child. The factory also listens on the private channel and rebuilds its keys
 * when the final event of a DELETE arrives. It ignores other operations and throws on REJECT.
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
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.QuoteKey;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.PrivateChannelListener;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.quote.QuoteNode;

/**
 * A list of the deleted quotes in the model.
 */
public class DeletedQuoteListNode extends TCAbstractNode implements TableTopNode {
    private static final Logger log = LoggerFactory.getLogger(DeletedQuoteListNode.class.getName());
    private static QuoteNode templateNode;

    /**
     * The factory constructs the node itself, so this only returns it; unlike the order list, no
     * back reference is assigned afterwards.
     */
    static DeletedQuoteListNode createInstance() {
        QuotePrivateChildFactory factory = new QuotePrivateChildFactory();
        return factory.getDeletedQuoteListNode();
    }

    private DeletedQuoteListNode(QuotePrivateChildFactory factory) {
        // Children.create with true builds children asynchronously from the given factory.
        super(Children.create(factory, true), Lookups.singleton("NADA"));
    }

    @Override
    public QuoteNode getTemplateNode() {
        // Built once on first request and shared by all instances.
        if (templateNode == null) {
            templateNode = QuoteNode.createDummyInstance();
        }
        return templateNode;
    }

    private static class QuotePrivateChildFactory extends PrivateChildFactory<QuoteKey> implements PrivateChannelListener, ActionListener {
        private DeletedQuoteListNode quoteListNode;
        private static int instanceCount = 0;
        /**
         * Per-factory number taken from a shared counter, used only by toString.
         */
        private int instanceName = instanceCount++;

        public QuotePrivateChildFactory() {
            // The node is created here with this factory as its children source, so quoteListNode
            // is set before the constructor returns.
            quoteListNode = new DeletedQuoteListNode(this);
        }

        public DeletedQuoteListNode getDeletedQuoteListNode() {
            return quoteListNode;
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
         * Fills the list in place with deleted quote keys; a false result is logged and returned.
         */
        protected boolean createKeys(List<QuoteKey> list) {
            boolean success = TCUtilities.getDeletedQuoteIDs(list);
            log.trace("We have {} Deleted Quote Keys", list.size());
            if (!success) {
                log.warn("Failed to get Deleted Quotes id");
            }
            return success;
        }

        public String toString() {
            return "DeletedQuoteListNode Children " + instanceName;
        }

        @Override
        protected Node createNodeForKey(QuoteKey key) {
            PrivateQuoteWrap pqw = TCUtilities.getDeletedQuoteWrap(key);
            if (pqw != null) {
                return QuoteNode.createInstance(pqw);
            } else {
                log.warn("No Quote found for quoteID {}", key);
                // A null result means no child node is shown for this key.
                return null;
            }
        }

        @Override
        public void quoteReceived(PrivateChannel channel, UpdateOp operation, PrivateQuoteWrap quote, EventType eventType) {
            // Events not flagged as last are ignored, so the list is rebuilt once per flagged
            // event rather than per message.
            if (!eventType.isLast()) {
                return;
            }

            switch (operation) {
                case REJECT:
                    throw new IllegalArgumentException("UpdateOP=Reject quote message received, this should not happen");

                case DELETE:
                    log.trace("Got Delete Will Refresh Node List");
                    // A DELETE changes which quotes are deleted, so all keys are rebuilt without
                    // blocking this callback.
                    refresh(false);
                    break;
                default:
                    break;
            }
        }

    }

}
