/*
 * Swing action that turns one OrderRestriction on or off inside a node's set-valued property and
 * keeps its own selected flag in line with that set. The constructor labels the action, seeds
 * SELECTED_KEY from the current set and subscribes to the node's property changes. A click from a
 * toggle widget adds or removes the restriction and writes the set back through setPropertyValue.
 * Any later change to the matching PropID re-reads the set and refreshes the selection, so the
 * widget follows the property whoever changed it.
 */
package se.fennevik.tradingclient.common.actions;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.OrderRestriction;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.SheetName;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.OrderRestrictionProperty;

public class OrderRestrictionAction extends AbstractAction implements PropertyChangeListener {
    
    private static final Logger log = LoggerFactory.getLogger(OrderRestrictionAction.class.getName());
    private final TCAbstractNode node;
    private final OrderRestriction rest;
    private final PropID propId;

    public OrderRestrictionAction(TCAbstractNode node, OrderRestriction rest, PropID propId) {
        this.node = node;
        this.rest = rest;
        this.propId = propId;
        putValue(NAME, OrderRestrictionProperty.restrictionToString(rest));
        putValue(SHORT_DESCRIPTION, "Set " + SheetName.ORDER_RESTRICTION + " " + node.getName());
        // A toggle button bound to this action starts checked when the property's set already
        // holds rest.
        putValue(SELECTED_KEY, isSelected(rest));
        // Subscribing means every later property change reaches propertyChange below, not only the
        // changes made through this action.
        node.addPropertyChangeListener(this);
    }
    
    /**
     * Precondition: the property under propId must hold a non-null Set of OrderRestriction,
     * because the cast is unchecked and contains is called on it directly.
     */
    final Boolean isSelected(OrderRestriction or){
        Set<OrderRestriction> set = (Set<OrderRestriction>)node.getPropertyValue(propId);
        return set.contains(or);
    }
    
    /**
     * Changes the set returned by getPropertyValue in place and then hands that same set to
     * setPropertyValue. Adding a restriction already present, or removing one that is absent,
     * leaves the set as it was.
     */
    void setSelected(Boolean b){
        Set<OrderRestriction> set = (Set<OrderRestriction>)node.getPropertyValue(propId);
        if( b ) {
            set.add(rest);
        }
        else {
            set.remove(rest);
        }
        node.setPropertyValue(propId, set);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Events for other properties are ignored. A match recomputes the flag from the set rather
        // than from the event's values.
        if( propId.is(event) )
            putValue(SELECTED_KEY, isSelected(rest));
    }

    @Override // ActionListener
    public void actionPerformed(ActionEvent e) {
        if( e.getSource() instanceof ItemSelectable ){
            ItemSelectable ie = (ItemSelectable)e.getSource();
            // getSelectedObjects returns null for an unselected toggle, so null maps to removing
            // the restriction and any array maps to adding it.
            Object[] selected = ie.getSelectedObjects();
            if( selected != null )
                setSelected(true);
            else
                setSelected(false);
        }
        else {
            // Sources that are not ItemSelectable leave the property untouched and only log.
            log.warn("Select OrderRestriction Action triggered by non supported widget {}", e.getSource());
        }
    }
}
