package se.fennevik.tradingclient.common.nodes.quote;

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
import se.fennevik.tradingclient.common.nodes.PrivateChildFactory;
import se.fennevik.tradingclient.common.nodes.PrivateEventCoalescer;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.TableTopNode;

/**
 * Generates a list of all quotes in the system. Refreshes when an add or update message is received. 
 * 
 */
public class QuoteListNode extends TCAbstractNode implements TableTopNode {
    private static final Logger log = LoggerFactory.getLogger(QuoteListNode.class.getName());
    private static QuoteNode templateNode;

    
    /**
     * Needed for refreshing, we need a reference to the factory but must pass super a reference to Children, a catch 22 that we work around by this dumb method 
     */
    public static QuoteListNode createInstance() {
        QuotePrivateChildFactory factory = new QuotePrivateChildFactory();
        return factory.getQuoteListNode();
    }
    
    private QuoteListNode(QuotePrivateChildFactory factory) {
        // Children are created asynchronously (the second argument is true). The lookup holds only
        // a fixed string, with no quote object attached.
        super(Children.create(factory, true), Lookups.singleton("NADA"));
    }
    
    /**
     * Built once on first request and then shared by every list node through the static field.
     */
    @Override
    public QuoteNode getTemplateNode() {
        if (templateNode == null) {
            templateNode = QuoteNode.createDummyInstance();
        }
        return templateNode;
    }

    private static class QuotePrivateChildFactory extends PrivateChildFactory<QuoteKey> implements PrivateChannelListener, ActionListener {
        private QuoteListNode quoteListNode;
        private static int instanceCount = 0;
        /**
         * Each factory gets the next sequence number, starting at 0, for use only in toString.
         */
        private int instanceName = instanceCount++;
        
        public QuotePrivateChildFactory() {
            quoteListNode = new QuoteListNode(this); 
        }

        public QuoteListNode getQuoteListNode() {
            return quoteListNode;
        }
        
        @Override
        protected Logger getLog() {
            return log;
        }

        /**
         * The base registers this coalescer on the channel, not the factory itself. Quote events
         * therefore reach quoteReceived through the coalescer.
         */
        final PrivateChannelListener coalecerListener = new PrivateEventCoalescer(true, true, true, false, 200, this);
        @Override
        protected PrivateChannelListener getPrivateChannelListener() {
            return coalecerListener;
        }


        /**
         * Fills the list with the current quote keys. The result of TCUtilities is passed on as
         * the completion flag.
         */
        @Override
        protected boolean createKeys(List<QuoteKey> list) {
            log.trace("Creating Quote Keys");
            return TCUtilities.getQuoteIDs(list);
        }

        @Override
        public String toString() {
            return "QuoteListNode Children " + instanceName;
        }
        
        
        /**
         * A key whose quote can no longer be found gets no node. Returning null just logs a
         * warning and skips that key.
         */
        @Override
        protected Node createNodeForKey(QuoteKey key) {
            PrivateQuoteWrap pow = TCUtilities.getPrivateQuoteWrap(key);
            if (pow != null) {
                return QuoteNode.createInstance(pow);
            }
            log.warn("No Quote found for quoteID {}", key);
            return null;
        }
        
        
        /**
         * 1. Whenever a quote is updated we want to do the same for the corresponding Node
         * 2. If we get a MODIFY and the entity is not into the system, refresh the whole node
         */
        @Override
        public void quoteReceived(PrivateChannel channel, UpdateOp operation, PrivateQuoteWrap quote, EventType eventType) {
            if (!eventType.isLast()) {
                return;
            }

            switch (operation) {
                case MODIFY:
                    // A MODIFY with no quote is ignored.
                    if (quote != null) {
                        // The child is found only if its node name equals the key's string form.
                        QuoteNode node = (QuoteNode) quoteListNode.getChildren().findChild(quote.getQuoteKey().toString());
                        if (node != null) {
                            node.updateNode();
                        } else {
                            // A MODIFY for a quote with no node means the key list is stale, so it
                            // is rebuilt in the background.
                            refresh(false); //If we get a MODIFY for an unknown entity, refresh the whole node
                        }
                    }
                    break;
                case REJECT:
                    // REJECT is never expected here, so it fails loudly instead of being treated
                    // like other operations.
                    throw new IllegalArgumentException("UpdateOP=Reject quote message received, this should not happen");
                //Otherwise just refresh the whole tree
                default:
                    // Any other operation, such as an add or delete, rebuilds the whole key list
                    // in the background.
                    refresh(false);
                    break;
            }
        }

        
    }
}
