/*
 * Sets an order capacity on either an editable order node or a trade outbox node when its
 * checkable widget is selected. Order nodes get the capacity's enum name under ORDER_CAPACITY.
 * Outbox nodes get the enum value under the property key that the chosen trade side supplies.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.OrderCapacity;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;

public class OrderCapacityAction extends EditableOrderNodeActionAdapter {

    private final static Logger log = LoggerFactory.getLogger(OrderCapacityAction.class.getName());
    private static final long serialVersionUID = 1L;
     private final OrderCapacity orderCapacity;
     private final TradeSideID.SideType side;
     
    /**
     * Defaults to the REPORTER side, which matters only for outbox nodes.
     */
    public OrderCapacityAction(TCAbstractNode node, OrderCapacity orderCapacity) {
        this(node, orderCapacity, TradeSideID.SideType.REPORTER);
    }

    /**
     * @param side the trade side whose capacity an outbox node sets; order nodes ignore it
     */
    public OrderCapacityAction(TCAbstractNode node, OrderCapacity orderCapacity, TradeSideID.SideType side) {
        super(node);
         this.orderCapacity = orderCapacity;
         this.side = side;
         // The label is the enum constant's name, unlike the sibling actions that call
         // initializeActionConstants.
         putValue(NAME, orderCapacity.name());
       
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only selection writes a value; unchecking leaves the current capacity in place. Nodes of
        // any other type are left untouched, and sources that are not ItemSelectable raise
        // UnsupportedOperationException.
        if (e.getSource() instanceof ItemSelectable) {
            ItemSelectable ie = (ItemSelectable) e.getSource();
            Object[] selected = ie.getSelectedObjects();
            if (selected != null) {
                if (node instanceof EditableOrderNode) {
                    node.setPropertyValue(OrderID.ORDER_CAPACITY, orderCapacity.name());
                } else if (node instanceof EditOutboxNode) {
                    // The property key comes from the side, so the reporter and any other side
                    // each keep their own capacity on the outbox node.
                    node.setPropertyValue(side.getOrderCapacity(), orderCapacity);
                }
            } 
        } else {
            throw new UnsupportedOperationException(
                    "OrderTypeAction triggered by non supported source component, widget must implement ItemSelectable");
        }

    }
   
}
