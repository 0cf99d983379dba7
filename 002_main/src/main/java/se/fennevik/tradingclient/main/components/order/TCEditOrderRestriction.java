/*
 * Shows two order-restriction checkboxes, price stabilization and issuer holding, each wired to a
 * node action. The constructor builds and lays them out. bindInterfaceToNode attaches the actions
 * and applies the input rule, and each ORDERBOOK_ID change applies it again. Unlike the attribute,
 * capacity and origination panels, this rule ignores modify mode: the boxes are enabled whenever
 * the orderbook id is set and not "-1".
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
public class TCEditOrderRestriction extends TCEditOrderComponent {

	private static final Logger log = LoggerFactory
				.getLogger(TCEditOrderRestriction.class.getName());

	private JCheckBox priceStabilization;
	private JCheckBox issuerHolding;

	public TCEditOrderRestriction()
	{
		myInitComponents();
		setName(NbBundle.getMessage(getClass(),
				"TCEditOrderRestriction.name.text")); // NOI18N
	}

	@Override
	protected Logger getLog()
	{
		return log;
	}

	@Override
	protected void bindInterfaceToNode() {

		// Actions go on first because setAction copies each action's enabled state, which the
		// accessibility call below then overrides.
		connectAction(EditableOrderNode.OR_PRICE_STABILIZATION_ACTION,
			priceStabilization);

		connectAction(EditableOrderNode.OR_ISSUER_HOLDING_ACTION,
				issuerHolding);

		String newOrderbookID = getNode().getOrderbookID();
		// Example: id "17" enables both boxes even while an existing order is modified, and null
		// or "-1" disables both.
		changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1"));
	}

	private void connectAction(final String actionIdentifier,
		final JCheckBox box)
	{

		final Action action = getNode().getAction(actionIdentifier);
		// A missing action is only logged, so the other box is still bound.
		if (action == null) {
			log.warn("No action " + actionIdentifier + " found in node "
				+ getNode());
			return;
		}
		box.setAction(action);
	}

	@Override
	protected void refreshInterface() {
	}

	private void changeUserInputAccessibility(boolean enable) {
		priceStabilization.setEnabled(enable);
		issuerHolding.setEnabled(enable);
	}

	private void myInitComponents() {

		priceStabilization = new JCheckBox();
		issuerHolding = new JCheckBox();

		priceStabilization.setOpaque(false);
		issuerHolding.setOpaque(false);

		// A one-row layout, with the two boxes side by side in columns 3 and 7.
		FormLayout layout = FormLayoutHelper.createRowLayout(1);
		PanelBuilder pb = setupPanelBuilder(layout);
		CellConstraints cw = new CellConstraints();

		pb.add(priceStabilization, cw.xy(3, 1));
		pb.add(issuerHolding, cw.xy(7, 1));
	}

	@Override
	protected void nodePropertyChange(PropertyChangeEvent event) {

		if (OrderID.ORDERBOOK_ID.is(event)) {
			String newOrderbookID = getNode().getOrderbookID();
			// On a later orderbook change, a null or "-1" id disables the boxes.
			changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1"));
		}
	}

}
