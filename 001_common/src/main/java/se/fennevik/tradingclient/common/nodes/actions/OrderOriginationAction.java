/*
 * Sets or clears the order origination on an editable order node or a trade outbox node from a
 * checkable widget. For outbox nodes, checking writes this action's origination under the property
 * key of the chosen trade side, and unchecking writes null there. For order nodes it writes to
 * ORDER_ORIGINATION, and unchecking clears that property to null. Nodes of other types, and
 * sources that are not ItemSelectable, are ignored.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.OrderOrigination;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;

public class OrderOriginationAction extends EditableOrderNodeActionAdapter {

    private final static Logger log = LoggerFactory.getLogger(OrderOriginationAction.class.getName());
    private static final long serialVersionUID = 1L;
     private final OrderOrigination orderOrigination;
     private final TradeSideID.SideType side;
     
    /**
     * Defaults to the REPORTER side, used only for outbox nodes.
     */
    public OrderOriginationAction(TCAbstractNode node, OrderOrigination orderOrigination) {
        this(node, orderOrigination, TradeSideID.SideType.REPORTER);
    }

    /**
     * @param side the trade side whose origination an outbox node sets; order nodes ignore it
     */
    public OrderOriginationAction(TCAbstractNode node, OrderOrigination orderOrigination, TradeSideID.SideType side) {
        super(node);
         this.orderOrigination = orderOrigination;
         this.side = side;
         // The label is the enum constant's name.
         putValue(NAME, orderOrigination.name());
       
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof ItemSelectable) {
            ItemSelectable ie = (ItemSelectable) e.getSource();
            Object[] selectedItems = ie.getSelectedObjects();
            if (selectedItems != null) {
                if (node instanceof EditableOrderNode) {
                    node.setPropertyValue(OrderID.ORDER_ORIGINATION, "DEA");
                } else if (node instanceof EditOutboxNode) {
                    // The side chooses which origination property on the outbox node is written.
                    node.setPropertyValue(side.getOrderOrigination(), orderOrigination);
                }   
            } else {
                // A null selection array means the widget was unchecked, so the origination is
                // cleared for whichever node kind this is.
                if (node instanceof EditableOrderNode) {
                    node.setPropertyValue(OrderID.ORDER_ORIGINATION, null);
                } else if (node instanceof EditOutboxNode) {
                    node.setPropertyValue(side.getOrderOrigination(), null);
                } 
            }
        } 
    }
}
