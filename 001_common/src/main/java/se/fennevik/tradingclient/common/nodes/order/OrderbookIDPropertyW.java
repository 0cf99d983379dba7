/*
 * Holds the orderbook ID chosen for an EditableOrderNode and republishes every node value that
 * depends on it when it changes. setValue samples those values from the node, swaps the stored ID,
 * then samples them again. It fires one change event per dependent property plus a short
 * description change. The two snapshots sit on either side of the assignment, so any node value
 * derived from the ID is caught both before and after the change.
 */
package se.fennevik.tradingclient.common.nodes.order;

import se.fennevik.marketmodel.PriceType;
import se.fennevik.marketmodel.TickRule;
import se.fennevik.tradingclient.common.nodes.CommonOrderbookIDPropertyW;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class OrderbookIDPropertyW extends CommonOrderbookIDPropertyW {
	
	/**
	 * Kept only in this property; getValue returns it and setValue replaces it.
	 */
	private String orderbookID;
	EditableOrderNode node;
	public OrderbookIDPropertyW(EditableOrderNode node,String id) {
		super(OrderID.ORDERBOOK_ID, String.class);
		orderbookID = id;
		this.node = node;
	}


	public String getValue() {
		return orderbookID;
	}

    @Override
	public void setValue(String orderbookID) {

	    
	    String oldDisplayName = node.getOrderbookDisplayName();
	    String oldTC = node.getTradedCurrency();
	    Long oldLotSize = node.getRoundLotSize();
	    TickRule oldTickRule = node.getCurrentTickRule();
	    PriceType oldPriceType = node.getPriceType();
	    String oldNodeSD = node.getShortDescription();
	    // May be null, and that null later decides whether a segment event is fired at all.
	    String oldSegment = getPropertyValueOrNull(node, OrderID.SEGMENT_DISPLAY_NAME);
		String oldID = this.orderbookID;
		this.orderbookID = orderbookID;
	    String newID = this.orderbookID;

		String newDisplayName = node.getOrderbookDisplayName();
		String newTC = node.getTradedCurrency();
		Long newLotSize = node.getRoundLotSize();
		TickRule newTickRule = node.getCurrentTickRule();
		PriceType newPriceType = node.getPriceType();
		String newNodeSD = node.getShortDescription();
		String newSegment = getPropertyValueOrNull(node, OrderID.SEGMENT_DISPLAY_NAME);
        // If the current volume is below the new round lot size, it is raised to one lot. For
        // example, volume 50 on a book with lot 100 becomes 100. A null volume or lot size skips
        // the adjustment.
        Long orderVol = node.getVolume();
        if(newLotSize != null && orderVol != null && orderVol < newLotSize) {
            node.setPropertyValue(OrderID.ORDER_VOLUME,newLotSize);
        }
		fireProperty(OrderID.ORDERBOOK_ID,oldID,newID);
		fireProperty(OrderID.TICK_RULE, oldTickRule, newTickRule);
		fireProperty(OrderID.TRADED_CURRENCY, oldTC, newTC);
		fireProperty(OrderID.ROUND_LOT_SIZE, oldLotSize, newLotSize);
		fireProperty(OrderID.PRICE_TYPE, oldPriceType, newPriceType);
		fireProperty(OrderID.ORDERBOOK_DISPLAY_NAME, oldDisplayName, newDisplayName);
		// The segment is announced only when it had a value before the change, so a switch from no
		// segment to some segment fires no segment event.
		if (oldSegment != null) {
		    fireProperty(OrderID.SEGMENT_DISPLAY_NAME, oldSegment, newSegment);
		}
		node.fireSDChanged(oldNodeSD, newNodeSD);
	}


    @Override
    protected TCAbstractNode getNode() {
        return node;
    }

}
