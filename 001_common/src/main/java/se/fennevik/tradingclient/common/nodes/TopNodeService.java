package se.fennevik.tradingclient.common.nodes;

import org.openide.nodes.Node;

import se.fennevik.tradingclient.common.nodes.market.InstrumentNode;
import se.fennevik.tradingclient.common.nodes.market.MarketNode;

/**
 * For returning specific Nodes
 *
 */
public interface TopNodeService {

   public TableTopNode getAllOrders();

   public TableTopNode getDeletedOrders();

   /**
    * @return - all the trades
    */
   public TableTopNode getAllTrades();

   public TableTopNode getConfirmedTrades();

   public TableTopNode getSentTradeReports();

   public TableTopNode getIncomingTradeReports();

   public MarketNode getNGMTopNode();

   /**
    * @return a node holding the NGM top node as its only child
    */
   public Node getWrappedNGMTopNode();

   /**
    * The factory returns null when the instrument or its segment node is not found.
    */
   public InstrumentNode getInstrumentNode(String instrumentID);

   public TableTopNode getCancelledTrades();

   public TableTopNode getOutboxNegatives();

   public TableTopNode getAllQuotes();

   public TableTopNode getDeletedQuotes();

}
