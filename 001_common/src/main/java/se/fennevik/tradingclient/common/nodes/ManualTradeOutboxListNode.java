/*
 * Shows the outbox of manual trade reports as a top-level node with its own icon and name, holding
 * one OutboxNode per outbox trade ID from TCUtilities. Channel events count only when flagged
 * last. A snapshot, or any operation other than MODIFY and REJECT, rebuilds the keys. MODIFY
 * updates the matching child in place, and REJECT is only logged. Unlike the inbox, no acceptor
 * check filters events.
 */
package se.fennevik.tradingclient.common.nodes;

import java.util.List;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.trade.OutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeNode;

/**
 * A list of all trades currently in the model.
 */
class ManualTradeOutboxListNode extends TCAbstractNode implements TableTopNode {

    private static final Logger log = LoggerFactory.getLogger(ManualTradeOutboxListNode.class.getName());

    /**
     * The node needs the Children at construction, so the factory's back reference is set
     * afterwards; MODIFY lookups go through it.
     */
    static ManualTradeOutboxListNode createInstance() {
        MyChildren childFac = new MyChildren();
        ManualTradeOutboxListNode node = new ManualTradeOutboxListNode(Children.create(childFac, true), Lookups.singleton("NADA"));
        childFac.myNode = node;
        return node;
    }

    private ManualTradeOutboxListNode(Children children, Lookup lklp) {
        super(children, lklp);
        setIconBaseWithExtension("se/fennevik/tradingclient/common/resources/outbox.png");
        setDisplayName("Outbox");
    }

    @Override
    public TCAbstractNode getTemplateNode() {
        PrivateTrade pt = new PrivateTrade();
        pt.setTradeId("templateNode");
        return TradeNode.createFlatInstance(new PrivateTradeWrap(pt));
    }

    protected String getDisplayNameType() {
        return " in Outbox";
    }

    private static class MyChildren extends PrivateChildFactory<String>
    {

        private Node myNode;

        @Override
        public String toString() {
            return "OutboxManualTradeListNode Children";
        }

        @Override
        protected Logger getLog() {
            return log;
        }

        @Override
        protected boolean createKeys(List<String> list) {
            return TCUtilities.getOutboxTradeIDs(list);
        }

        @Override
        protected Node createNodeForKey(String tradeReportID) {
            PrivateTradeWrap wrap = TCUtilities.getOutboxManualTradeWrap(tradeReportID);
            if (wrap != null) {
                return OutboxNode.createFlatInstance(wrap);
            } else {
                // A missing wrap is logged and null returned, so no child appears for that ID.
                log.warn("No PrivateTradeWrap with key {} found in model", tradeReportID);
            }
            return null;
        }

        @Override
        public void tradeReportReceived(PrivateChannel channel, UpdateOp operation, PrivateTradeWrap trade, EventType eventType) {
            log.trace("We received a trade " + trade + "Operation " + operation + "  EventType " + eventType);
            if (!eventType.isLast()) {
                return;
            }

            // Snapshots reload all keys regardless of the operation.
            if (eventType.isSnapShot()) {
                refresh(false);
                return;
            }

            switch (operation) {
                case MODIFY:
                        if (trade != null) {
                            // findChild searches by node name, so children must be named by trade
                            // report ID for the update to happen.
                            OutboxNode node = (OutboxNode) myNode.getChildren().findChild(trade.getTradeReportId());
                            if (node != null) {
                                node.updateNode();
                            }
                    }
                    break;
                case REJECT:
                    log.warn("UpdateOP=Reject Trade Report message received, this should not happen??");

                    break;
                default:
                    // Other operations may add or remove IDs, so the key list is rebuilt without
                    // blocking.
                    refresh(false);

            }
        }
    }

    @Override
    public boolean ignoreFilters() {
        return true;
    }

    @Override
    public boolean noContextMenu() {
        return true;
    }
}
