/*
 * Toggles the sweep-orderbook flag of the order behind its node. The starting checked state is
 * read from the node's PrivateOrderWrap, and each event from an ItemSelectable widget writes
 * Boolean TRUE or FALSE into the node's SWEEP_ORDERBOOK property.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;

public class OrderSweepOrderbookAction extends EditableOrderNodeActionAdapter {

	private static final Logger log = LoggerFactory.getLogger(OrderSweepOrderbookAction.class.getName());

	public OrderSweepOrderbookAction(TCAbstractNode node) {
		super(node);
		// The order's current sweep flag is read once here and passed as the third argument.
		initializeActionConstants("Sweep Orderbook", "SweepOrderbook", isSelected());
	}

	private String getName() {
		return ((EditableOrderNode) node).getName();
	}

	private Boolean isSelected() {
		return node.getLookup().lookup(PrivateOrderWrap.class).isSweepOrderbook();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof ItemSelectable) {
			ItemSelectable ie = (ItemSelectable) e.getSource();
			Object[] selected = ie.getSelectedObjects();
			// ItemSelectable returns null from getSelectedObjects when nothing is selected, so
			// checked maps to TRUE and unchecked to FALSE.
			if (selected != null) {
				setSelected(Boolean.TRUE);
			} else {
				setSelected(Boolean.FALSE);
			}
		} else {
			// Other sources are only logged here and nothing is written.
			log.warn("Select Auction Type Action triggered by non supported widget {}", e.getSource());
		}
	}

	void setSelected(Boolean selected) {
		node.setPropertyValue(OrderID.SWEEP_ORDERBOOK, selected);
	}

}
