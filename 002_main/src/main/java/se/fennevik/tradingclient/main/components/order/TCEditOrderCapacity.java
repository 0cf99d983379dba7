/*
 * Offers the order capacity as three mutually exclusive radio buttons. bindInterfaceToNode first
 * selects the button that matches the node's stored capacity. It then attaches one node action per
 * button and applies the input rule, which each ORDERBOOK_ID change applies again.
 * refreshInterface labels each button with its capacity's FIX value. Input is enabled only for a
 * set orderbook id other than "-1", outside modify mode.
 */
package se.fennevik.tradingclient.main.components.order;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.OrderCapacity;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;

@SuppressWarnings("serial")
public class TCEditOrderCapacity extends TCEditOrderComponent {

	private static final Logger log = LoggerFactory
			.getLogger(TCEditOrderCapacity.class.getName());

	private JRadioButton jDeal;

	private JRadioButton jMatched;

	private JRadioButton jAny;

	private ButtonGroup group;

	public TCEditOrderCapacity() {
		myInitComponents();
		setName(NbBundle.getMessage(getClass(),
				"TCEditOrderCapacity.name.text")); // NOI18N

	}

	@Override
	protected Logger getLog()
	{
		return log;
	}

	@Override
	protected void bindInterfaceToNode() {
		// The stored value must be an OrderCapacity constant name; see setValue for what happens
		// otherwise.
		setValue(getNode().getOrderCapacity());
		connectAction(EditableOrderNode.OC_DEALING_ON_OWN_ACCOUNT_ACTION,
				jDeal);
		connectAction(EditableOrderNode.OC_MATCHED_PRINCIPAL_TRADING_ACTION,
				jMatched);
		connectAction(EditableOrderNode.OC_OTHER_ACTION, jAny);

		String newOrderbookID = getNode().getOrderbookID();
		// Applied after the actions, so the enabled state that setAction copies from each action
		// cannot override this rule.
		changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1") && !getNode().isModifyMode());
	}

	@Override
	protected void refreshInterface() {

		// Button labels come from each enum constant's FIX value, not from the bundle.
		jDeal.setText(OrderCapacity.DEALING_ON_OWN_ACCOUNT.getFixValue()
				.toString());
		jMatched.setText(OrderCapacity.MATCHED_PRINCIPAL_TRADING.getFixValue()
				.toString());
		jAny.setText(OrderCapacity.OTHER.getFixValue().toString());
	}

	@Override
	protected void nodePropertyChange(PropertyChangeEvent event) {

		if (OrderID.ORDERBOOK_ID.is(event)) {
			String newOrderbookID = getNode().getOrderbookID();
			// On a later orderbook change, the same rule as the initial bind applies.
			changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1") && !getNode().isModifyMode());
		}
	}

	/**
	 * Same lookup as the other order panels: a missing action is logged and the button is left
	 * without one.
	 */
	private void connectAction(String actionIdentifier, JRadioButton component) {
		final Action action = getNode().getAction(actionIdentifier);

		if (action == null) {
			log.warn("No action " + actionIdentifier + " found in node "
					+ getNode());
			return;
		}

		component.setAction(action);
	}

	private void myInitComponents() {

		jMatched = new JRadioButton();
		jDeal = new JRadioButton();
		jAny = new JRadioButton();

		jMatched.setOpaque(false);
		jDeal.setOpaque(false);
		jAny.setOpaque(false);

		// The group keeps at most one capacity selected at a time.
		group = new ButtonGroup();
		group.add(jAny);
		group.add(jMatched);
		group.add(jDeal);

		FormLayout layout = FormLayoutHelper.createRowLayout(3);
		PanelBuilder pb = setupPanelBuilder(layout);
		CellConstraints cw = new CellConstraints();

		pb.add(jDeal, cw.xy(3, 1));
		pb.add(jMatched, cw.xy(7, 1));
		pb.add(jAny, cw.xy(3, 3));

	}

	private void changeUserInputAccessibility(boolean value) {
		jMatched.setEnabled(value);
		jDeal.setEnabled(value);
		jAny.setEnabled(value);
	}

	private void setValue(String value) {
		// Enum valueOf throws IllegalArgumentException for a name that is not a constant and
		// NullPointerException for null, so value must be an exact constant name such as "OTHER".
		switch (OrderCapacity.valueOf(value)) {
		case DEALING_ON_OWN_ACCOUNT:
			jDeal.setSelected(true);
			break;
		case MATCHED_PRINCIPAL_TRADING:
			jMatched.setSelected(true);
			break;
		case OTHER:
			jAny.setSelected(true);
			break;
		default:
			break;
		}
	}

}
