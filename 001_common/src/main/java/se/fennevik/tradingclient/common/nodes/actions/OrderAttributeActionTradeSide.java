/*
 * Swing action that switches one OrderAttributeType on or off in a node's order-attribute set
 * property for one trade side. The constructor computes the initial selected state from the node's
 * current set. propertyChange keeps that state in step when the property changes elsewhere.
 * actionPerformed reads the toggle widget's state and writes an updated set back through the node.
 * If the node lacks the property, the action shows as unselected and a click changes nothing.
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
import se.fennevik.tradingclient.common.nodes.trade.OrderAttributeProperty;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;

public class OrderAttributeActionTradeSide extends EditableOrderNodeActionAdapter {
    private static final Logger log = LoggerFactory.getLogger(OrderAttributeActionTradeSide.class.getName());

    private final OrderAttributeType orderAttribute;
    /**
     * Property id of the chosen side's order-attribute set, used both to read and write the set
     * and to filter incoming change events.
     */
    private TradeSideID propId;

    public OrderAttributeActionTradeSide(TCAbstractNode node, OrderAttributeType orderAttributeType,
                                         TradeSideID.SideType sideType) {
        super(node);
        orderAttribute = orderAttributeType;
        propId = sideType.getOrderAttributes();
        // Label is the attribute's display text; the description combines the sheet name with the
        // node name; the initial selected state comes from the node's current set.
        initializeActionConstants(OrderAttributeProperty.orderAttributeToString(orderAttributeType),
                "Set " + SheetName.ORDER_ATTRIBUTE + " " + getName(),
                isSelected(orderAttributeType));
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (propId.is(event)) {
            // "SwingSelectedKey" is the value of Action.SELECTED_KEY, so bound toggle buttons
            // redraw their checked state from this.
            putValue("SwingSelectedKey", isSelected(orderAttribute));
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof ItemSelectable) {
            ItemSelectable ie = (ItemSelectable) e.getSource();
            // getSelectedObjects returns null when the toggle is unchecked, so null maps to
            // deselect and anything else to select.
            Object[] selected = ie.getSelectedObjects();
            setSelected(selected != null);
        } else {
            log.warn("Select OrderAttribute Action triggered by non supported widget {}", e.getSource());
        }
    }

    void setSelected(Boolean selected) {
        if (!node.hasProperty(propId)) {
            return;
        }

        // The set is edited and then written back with setPropertyValue, so the change reaches the
        // node through its property setter rather than only through the edited collection.
        Set<OrderAttributeType> set = (Set<OrderAttributeType>) node.getPropertyValue(propId);
        if (selected) {
            set.add(orderAttribute);
        } else {
            set.remove(orderAttribute);
        }
        node.setPropertyValue(propId, set);
    }

    private Boolean isSelected(OrderAttributeType orderAttributeType) {
        if (!node.hasProperty(propId)) {
            return false;
        }

        Set<OrderAttributeType> set = (Set<OrderAttributeType>) node.getPropertyValue(propId);
        return set.contains(orderAttributeType);
    }

    private String getName() {
        return node.getName();
    }
}
