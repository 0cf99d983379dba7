/*
 * Hands out the application's shared top nodes for orders, quotes, trades, trade reports and the
 * market tree; each is created on first request and then reused. Most sit in static holder
 * classes, so each is built lazily, and only once, on first access to its getter. Cancelled trades
 * use a synchronized null check on a static field instead. It also finds instrument and segment
 * nodes by walking segment parents in the model and resolving that id path from the market top
 * node.
 */
package se.fennevik.tradingclient.common.nodes;

import java.util.ArrayList;

import org.openide.nodes.Node;
import org.openide.nodes.NodeNotFoundException;
import org.openide.nodes.NodeOp;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.SegmentWrap;
import se.fennevik.marketmodel.MktSegmKey;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.market.AllTradesListNode;
import se.fennevik.tradingclient.common.nodes.market.InstrumentNode;
import se.fennevik.tradingclient.common.nodes.market.MarketNode;
import se.fennevik.tradingclient.common.nodes.market.SegmentNode;
import se.fennevik.tradingclient.common.nodes.quote.QuoteListNode;

public class TopNodeFactory implements TopNodeService {

   static final private Logger log = LoggerFactory.getLogger(TopNodeFactory.class.getName());

   /**
    * Resolves the registered service from the default lookup, which may be a different object from
    * this one. Used where one node is built from another.
    */
   private static TopNodeService getInstance() {
      return Lookup.getDefault().lookup(TopNodeService.class);
   }

   @Override
   public TableTopNode getAllOrders() {
      return OrderListHolder.oln;
   }

   @Override
   public TableTopNode getAllQuotes() {
      return QuoteListHolder.qln;
   }

   /**
    * The nested class is initialized, and its node created, only when first referenced. Class
    * initialization guarantees a single instance across threads.
    */
   private static class DeletedQuoteListHolder {
      static final DeletedQuoteListNode dqln = DeletedQuoteListNode.createInstance();
   }

   @Override
   public TableTopNode getDeletedQuotes() {
      return DeletedQuoteListHolder.dqln;
   }

   private static class OrderListHolder {
      static final OrderListNode oln = OrderListNode.createInstance();
   }

   private static class QuoteListHolder {
      private static final QuoteListNode qln = QuoteListNode.createInstance();
   }

   private static class DeletedOrderListHolder {
      static final DeletedOrderListNode doln = DeletedOrderListNode.createInstance();
   }

   @Override
   public TableTopNode getDeletedOrders() {
      return DeletedOrderListHolder.doln;
   }

   /**
    * @return - all the trades
    */
   @Override
   public TableTopNode getAllTrades() {
      return AllTradeListHolder.tln;
   }

   private static class AllTradeListHolder {

      static final AllTradesListNode tln = new AllTradesListNode();
   }

   @Override
   public TableTopNode getConfirmedTrades() {
      return TradeListHolder.tln;
   }

   private static class TradeListHolder {
      static final TradeListNode tln = TradeListNode.createInstance();
   }

   /**
    * Volatile and written only inside the synchronized getter. Being static, one node is shared by
    * every factory instance.
    */
   private static volatile CancelledTradeListNode ctln;

   @Override
   public synchronized TableTopNode getCancelledTrades() {
      if (ctln == null) {
         // Built from the confirmed trades node, so asking for cancelled trades also creates that
         // node if it does not exist yet.
         ctln = new CancelledTradeListNode((TradeListNode) TopNodeFactory.getInstance().getConfirmedTrades());
      }
      return ctln;
   }

   @Override
   public MarketNode getNGMTopNode() {
      return MarketHolder.mn;
   }

   private static class WrappedListHolder {
      /**
       * Wraps the market top node in a parent that holds it as its only child; loading this holder
       * also creates the market node.
       */
      static final Node tln = TopNodeHolder.createTopNodeHolder(TopNodeFactory.getInstance().getNGMTopNode());
   }

   @Override
   public Node getWrappedNGMTopNode() {
      return WrappedListHolder.tln;
   }

   private static class MarketHolder {
      static final MarketNode mn = new MarketNode();
   }

   @Override
   public TableTopNode getSentTradeReports() {
      return OutboxHolder.ptln;
   }

   private static class OutboxHolder {
      static final ManualTradeOutboxListNode ptln = ManualTradeOutboxListNode.createInstance();
   }

   private static class InboxHolder {
      static final ManualTradeInboxListNode atln = ManualTradeInboxListNode.createInstance();
   }

   @Override
   public TableTopNode getIncomingTradeReports() {
      return InboxHolder.atln;
   }

   private static class OutboxNegativeHolder {
      static final OutboxNegativesListNode onln = OutboxNegativesListNode.createInstance();
   }

   @Override
   public TableTopNode getOutboxNegatives() {
      return OutboxNegativeHolder.onln;
   }

   /**
    * Finds the instrument node below its segment node.
    * 
    * @param instrumentID
    * @return the node, or null if none is found
    */
   @Override
   public InstrumentNode getInstrumentNode(String instrumentID) {

      // Finds the instrument in the model, derives its segment key, finds the segment node by
      // path, then looks up the instrument among that node's children by its id.
      InstrumentWrap wrap = TCUtilities.getInstrument(instrumentID);
      if (wrap == null) {
         if (log.isDebugEnabled()) {
            log.debug("No Instrument found with instrumentID={} will return null", instrumentID);
         }
         return null;
      }
      String segmentID = wrap.getMarketSegmentId();
      MktSegmKey key = new MktSegmKey(wrap.getMarketId(), segmentID);
      Node childSegment = getSegmentHelp(key);
      // Returns null for an unknown instrument, a segment missing from the model, or a path the
      // node tree does not contain.
      if (childSegment == null) {
         log.debug("No childSegment found for MarketKey {} " + "this may happend during "
               + "snapshot when we temporarly loose the object model", key);
         return null;
      }
      // findChild matches node names, so instrument nodes are named by instrument ID; a child of
      // another node type would fail the cast.
      InstrumentNode node = (InstrumentNode) childSegment.getChildren().findChild(instrumentID);
      if (log.isTraceEnabled()) {
         log.trace("We found a Instrument Node {}", node);
      }
      return node;
   }

   private Node getSegmentHelp(MktSegmKey key) {
      SegmentWrap seg = TCUtilities.getSegmentWrap(key);
      if (seg == null) {
         return null;
      }
      // Prepends each parent to build the path from the root segment down. For example, segment C
      // under B under A gives [A, B, C], which is then resolved below the market top node.
      ArrayList<String> path = new ArrayList<String>();
      path.add(TCUtilities.segmentStringId(seg));
      // Stops at the first segment with no parent id. A parent missing from the model throws
      // IllegalStateException, while a path missing from the node tree only prints the stack trace
      // and yields null.
      for (String parentID = seg.getParentSegmentId(); parentID != null; parentID = seg.getParentSegmentId()) {
         key = new MktSegmKey(seg.getMarketId(), parentID);
         seg = TCUtilities.getSegmentWrap(key);
         if (seg == null) {
            throw new IllegalStateException("Father segment with key " + key + " not found in CF model");
         }
         path.add(0, TCUtilities.segmentStringId(seg));
      }
      Node parent = getNGMTopNode();
      String[] pathArr = path.toArray(new String[path.size()]);
      Node findPath = null;
      try {
         findPath = NodeOp.findPath(parent, pathArr);
      } catch (NodeNotFoundException ex) {
         Exceptions.printStackTrace(ex);
      }
      return findPath;
   }

   public SegmentNode getSegmentNode(MktSegmKey key) throws IllegalStateException {
      // Returns null when the segment is unknown, the path is not found, or the node found is not
      // a SegmentNode.
      Node node = getSegmentHelp(key);
      if (node instanceof SegmentNode) {
         return (SegmentNode) node;
      } else {
         return null;
      }
   }
}
