/*
 * Shows three order-attribute checkboxes, each driven by an action looked up on the order node.
 * The constructor builds the widgets. bindInterfaceToNode attaches the actions and applies the
 * input rule, and each ORDERBOOK_ID change applies it again. The boxes are enabled only when the
 * orderbook id is set and not "-1", and the node is not in modify mode.
 */
package se.fennevik.tradingclient.main.components.order;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.JCheckBox;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;

@SuppressWarnings("serial")
public class TCEditOrderAttributes extends TCEditOrderComponent {

	private static final Logger log = LoggerFactory
				.getLogger(TCEditOrderAttributes.class.getName());

	private JCheckBox liquidityProvisionActivityOrder;
	private JCheckBox riskReductionOrder;
	private JCheckBox systematicInternalizerOrder;

	public TCEditOrderAttributes() {
		myInitComponents();
		setName(NbBundle.getMessage(getClass(),
			"TCEditOrderAttributes.name.text")); // NOI18N
	}

	@Override
	protected Logger getLog() {
		return log;
	}

	@Override
	protected void bindInterfaceToNode() {

		// Actions are attached before the enable rule below, because setAction copies each
		// action's enabled state onto its box and the rule must win.
		connectAction(EditableOrderNode.OA_LIQUIDITY_PROVISION_ACTIVITY_ORDER_ACTION,
			liquidityProvisionActivityOrder);

		connectAction(EditableOrderNode.OA_RISK_REDUCTION_ORDER,
				riskReductionOrder);

		connectAction(EditableOrderNode.OA_SYSTEMATIC_INTERNALIZER_ORDER_ACTION,
				systematicInternalizerOrder);

		String newOrderbookID = getNode().getOrderbookID();
		// Example: id "42" in modify mode gives false, so the boxes cannot be changed while
		// modifying. The same id outside modify mode gives true.
		changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1") && !getNode().isModifyMode());
	}

	@Override
	protected void refreshInterface() {
	}

	@Override
	protected void nodePropertyChange(PropertyChangeEvent event) {

		if (OrderID.ORDERBOOK_ID.is(event)) {
			String newOrderbookID = getNode().getOrderbookID();
			// On a later orderbook change, the same rule as the initial bind applies.
			changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1") && !getNode().isModifyMode());
		}
	}

	private void myInitComponents() {

		liquidityProvisionActivityOrder = new JCheckBox();
		riskReductionOrder = new JCheckBox();
		systematicInternalizerOrder = new JCheckBox();

		liquidityProvisionActivityOrder.setOpaque(false);
		riskReductionOrder.setOpaque(false);
		systematicInternalizerOrder.setOpaque(false);

		// Boxes go in columns 3 and 7 of row 1, then column 3 of row 3.
		FormLayout layout = FormLayoutHelper.createRowLayout(3);
		PanelBuilder pb = setupPanelBuilder(layout);
		CellConstraints cw = new CellConstraints();

		pb.add(liquidityProvisionActivityOrder, cw.xy(3, 1));
		pb.add(riskReductionOrder, cw.xy(7, 1));

		// second row
		pb.add(systematicInternalizerOrder, cw.xy(3, 3));
	}

	private void connectAction(final String actionIdentifier,
		final JCheckBox box) {

		final Action action = getNode().getAction(actionIdentifier);
		// A missing action is only logged and the box stays without one, so binding of the other
		// boxes still goes on.
		if (action == null) {
			log.warn("No action " + actionIdentifier + " found in node "
				+ getNode());
			return;
		}
		box.setAction(action);
	}

	/**
	 * All three boxes share one rule and switch together.
	 */
	private void changeUserInputAccessibility(boolean enable) {
		liquidityProvisionActivityOrder.setEnabled(enable);
		riskReductionOrder.setEnabled(enable);
		systematicInternalizerOrder.setEnabled(enable);
	}


}
