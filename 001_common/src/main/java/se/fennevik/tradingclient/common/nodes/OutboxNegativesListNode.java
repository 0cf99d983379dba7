/*
 * Shows trade reports related to the initiator that were deleted while in the declined state, each
 * as a flat OutboxNode. createInstance pairs a MyChildren factory with the node. Because the
 * factory is a PrivateChildFactory, it receives private-channel events once attached.
 * tradeReportReceived collects qualifying reports into myTrades and asks for a refresh, after
 * which createKeys turns the whole list into child keys. The template node is a flat TradeNode
 * around an otherwise empty trade.
 */
package se.fennevik.tradingclient.common.nodes;

import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.trade.OutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeNode;

/**
 * Node listing {@link OutboxNode}'s for initiator related trade reports
 * that are deleted in the declined state.
 */
public class OutboxNegativesListNode extends TCAbstractNode implements TableTopNode {
    private static final Logger log = LoggerFactory.getLogger(OutboxNegativesListNode.class.getName());

    /** Creates a new instance of OutboxNegativesListNode */
    public static OutboxNegativesListNode createInstance() {
        final MyChildren childFac = new MyChildren();
        // The false argument makes the platform compute keys synchronously on refresh instead of
        // on a background thread.
        final OutboxNegativesListNode node = new OutboxNegativesListNode(Children.create(childFac, false), Lookups.singleton("NADA"));
        return node;
    }

    private OutboxNegativesListNode(Children c, Lookup lu) {
        super(c, lu);
        setIconBaseWithExtension("se/fennevik/tradingclient/common/resources/outbox_negative.png");
        setDisplayName(NbBundle.getMessage(this.getClass(), "OutboxNegativesListNode.displayName"));
    }

    @Override
    public TCAbstractNode getTemplateNode() {
        // The template trade is built fresh, carrying only a fixed trade id; no channel data goes
        // into it.
        PrivateTrade pt = new PrivateTrade();
        pt.setTradeId("templateNode");
        return TradeNode.createFlatInstance(new PrivateTradeWrap(pt));
    }

    private static class MyChildren extends PrivateChildFactory<PrivateTradeWrap> {
        /**
         * Entries are only ever appended, so the list holds every declined deletion seen since
         * creation, and a report delivered twice appears twice.
         */
        final List<PrivateTradeWrap> myTrades = new ArrayList<PrivateTradeWrap>();

        public String toString() {
            return "OutboxNegativesListNode Children";
        }

        @Override
        protected Logger getLog() {
            return log;
        }

        protected boolean createKeys(List<PrivateTradeWrap> list) {
            // Returning true tells the factory the key list is complete; every collected report
            // becomes one child.
            list.addAll(myTrades);
            return true;
        }

        protected Node createNodeForKey(PrivateTradeWrap tradeReport) {
            return OutboxNode.createFlatInstance(tradeReport);
        }

        @Override
        public void tradeReportReceived(PrivateChannel channel, UpdateOp operation, PrivateTradeWrap trade, EventType eventType) {
            if (log.isTraceEnabled()) {
                log.trace("We received a trade " + trade + "Operation " + operation + "  EventType " + eventType);
            }
            // Snapshot events are skipped, so only live deletions received after the factory is
            // attached can fill the list.
            if (eventType.isSnapShot()) {
                return;
            }
            if (!trade.isInitiatorRelated()) {
                log.trace("Ignore non initiator related trade report");
                return;
            }
            // Only a DELETE can change the list; ADD and any other operation leave it as it is.
            switch (operation) {
                case ADD: {
                    //Nothing to do
                    break;
                }
                case DELETE: {
                    PrivateTrade.TradeState ts = trade.getTradeState();
                    if (ts == PrivateTrade.TradeState.DECLINE) {
                        myTrades.add(trade);
                        // refresh(false) makes the factory call createKeys again, which rebuilds
                        // the children from the whole list including the newly added report.
                        refresh(false);
                    }
                    break;
                }
            }
        }

    }
}
