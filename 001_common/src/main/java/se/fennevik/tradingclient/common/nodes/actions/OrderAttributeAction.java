/*
 * Toggles one order attribute in an editable order node's ATTRIBUTES set through a checkable
 * widget. The action's selected state is read from the node at construction and refreshed whenever
 * the ATTRIBUTES property changes. Checking adds the attribute and unchecking removes it, and the
 * whole set is written back to the node.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.OrderAttributeType;
import se.fennevik.tradingclient.common.nodes.SheetName;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderAttributeProperty;
import se.fennevik.tradingclient.common.nodes.order.OrderID;

public class OrderAttributeAction extends EditableOrderNodeActionAdapter {

    private final static Logger log = LoggerFactory.getLogger(OrderAttributeAction.class.getName());
    private final OrderAttributeType rest;
    
    /**
     * Reads the node's ATTRIBUTES set already at construction, so the node must hold a non-null
     * Set there, and it must be an EditableOrderNode for getName.
     */
    public OrderAttributeAction(TCAbstractNode node, OrderAttributeType rest) {
        super(node);
        this.rest = rest;
        initializeActionConstants(OrderAttributeProperty.orderAttributeToString(rest), 
                "Set " + SheetName.ORDER_ATTRIBUTE + " " + getName(), isSelected(rest));
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (OrderID.ATTRIBUTES.is(event)) {
            putValue(SELECTED_KEY, isSelected(rest));
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // A checkable Swing widget returns null from getSelectedObjects when unchecked, which is
        // taken as deselect.
        if (e.getSource() instanceof ItemSelectable) {
            ItemSelectable ie = (ItemSelectable) e.getSource();
            Object[] selected = ie.getSelectedObjects();
            if (selected != null) {
                setSelected(Boolean.TRUE);
            } else {
                setSelected(Boolean.FALSE);
            }
        } else {
            log.warn("Select OrderAttribute Action triggered by non supported widget {}", e.getSource());
        }
    }

    /**
     * Read-modify-write on the set from the node, then stored back through setPropertyValue so the
     * change is published. Adding an attribute already present or removing one that is absent
     * leaves the set unchanged.
     */
    void setSelected(Boolean selected) {
        Set set = (Set) node.getPropertyValue(OrderID.ATTRIBUTES);
        if (selected) {
            set.add(rest);
        } else {
            set.remove(rest);
        }
        node.setPropertyValue(OrderID.ATTRIBUTES, set);
    }
    
    private Boolean isSelected(OrderAttributeType attribute) {
        Set set = (Set) node.getPropertyValue(OrderID.ATTRIBUTES);
        return set.contains(attribute);
    }

    private String getName() {
        return ((EditableOrderNode) node).getName();
    }
    
}
