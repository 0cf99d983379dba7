/*
 * Offers one auction type as a checkable choice on an editable order node. It reads whether the
 * type is current from the PrivateOrderWrap in the node's lookup. Checking writes this type to the
 * AUCTION_TYPE property, and unchecking writes null there. The label comes from a switch that maps
 * only QodAuto to a readable name.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.fix.messages.enumeration.AuctionType;
import se.fennevik.tradingclient.common.nodes.SheetName;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;

public class OrderAuctionTypeAction extends EditableOrderNodeActionAdapter{

    private final static Logger log = LoggerFactory.getLogger(OrderAuctionTypeAction.class.getName());
    private final AuctionType type;
    
    /**
     * The node's lookup must contain a PrivateOrderWrap and the node must be an EditableOrderNode,
     * since both are read during construction.
     */
    public OrderAuctionTypeAction(TCAbstractNode node, AuctionType auctionType) {
        super(node);
        this.type = auctionType;
        initializeActionConstants(getNameForAuctionType(type), 
                "Set " + SheetName.AUCTION_TYPE + " " + getName(), isSelected(auctionType));
    }

    private String getName() {
        return ((EditableOrderNode) node).getName();
    }
    
    /**
     * Compares the auction type held by the node's PrivateOrderWrap with this action's type; a
     * null type on both sides counts as equal under Objects.equals.
     */
    private Boolean isSelected(AuctionType auctionType) {
        
        Object obj = node.getLookup().lookup(PrivateOrderWrap.class).getAuctionType();
        return Objects.equals(obj, type);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A null from getSelectedObjects means the widget is unchecked; other widget types are
        // only logged.
        if (e.getSource() instanceof ItemSelectable) {
            ItemSelectable ie = (ItemSelectable) e.getSource();
            Object[] selected = ie.getSelectedObjects();
            if (selected != null) {
                setSelected(Boolean.TRUE);
            } else {
                setSelected(Boolean.FALSE);
            }
        } else {
            log.warn("Select Auction Type Action triggered by non supported widget {}", e.getSource());
        }
    }

    /**
     * Unchecking clears AUCTION_TYPE to null no matter which type is currently set.
     */
    void setSelected(Boolean selected) {
        if (selected) {
            node.setPropertyValue(OrderID.AUCTION_TYPE, type);
        } else {
            node.setPropertyValue(OrderID.AUCTION_TYPE, null);
        }
    }
    
    /**
     * Only QodAuto has a readable label; ILLEGAL_VALUE and every other constant get an error text
     * as the menu label.
     */
    private String getNameForAuctionType(AuctionType type) {
        switch (type) {
        case QodAuto:
            return "Automatic";
        case ILLEGAL_VALUE:
            return "Error: Illegal AuctionType";
        default:
            return "Error: AuctionType not found";
        }
    }
}
