/*
 * Shows a single DEA checkbox backed by a node action. The constructor builds it, and
 * bindInterfaceToNode attaches the action and applies the input rule, which each ORDERBOOK_ID
 * change applies again. The box is enabled only for a set orderbook id other than "-1", outside
 * modify mode. Every refreshInterface call resets the box's label and clears its tick.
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
public class TCEditOrderOrigination extends TCEditOrderComponent {

	private static final Logger log = LoggerFactory
			.getLogger(TCEditOrderOrigination.class.getName());

	private JCheckBox jDea;

	public TCEditOrderOrigination()
	{
		myInitComponents();
		setName(NbBundle.getMessage(getClass(),
				"TCEditOrderOrigination.name.text")); // NOI18N
	}

	private void myInitComponents() {

		jDea = new JCheckBox();
		jDea.setOpaque(false);

		FormLayout layout = FormLayoutHelper.createRowLayout(3);
		PanelBuilder pb = setupPanelBuilder(layout);
		CellConstraints cw = new CellConstraints();

		pb.add(jDea, cw.xy(3, 1));
	}

	@Override
	protected Logger getLog() {
		return log;
	}

	@Override
	protected void bindInterfaceToNode() {
		// Attached before the enable rule, so the rule overrides the enabled state that setAction
		// copies from the action.
		connectAction(EditableOrderNode.OO_DEA_ACTION, jDea);

		String newOrderbookID = getNode().getOrderbookID();
		changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1") && !getNode().isModifyMode());
	}

	@Override
	protected void refreshInterface() {

		jDea.setText("DEA");
		// setSelected(false) fires no ActionEvent, so clearing the tick here does not run the
		// bound node action; only the shown state changes.
		if (jDea.isSelected()) {
			jDea.setSelected(false);
		}
	}

	@Override
	protected void nodePropertyChange(PropertyChangeEvent event) {

		if (OrderID.ORDERBOOK_ID.is(event)) {
			String newOrderbookID = getNode().getOrderbookID();
			// On a later orderbook change, the same rule as at binding decides whether the box is
			// enabled.
			changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1") && !getNode().isModifyMode());
		}
	}

	private void changeUserInputAccessibility(boolean value) {
		jDea.setEnabled(value);
	}

	/**
	 * A missing action is logged and the box is left without one.
	 */
	private void connectAction(String actionIdentifier, JCheckBox component) {
		final Action action = getNode().getAction(actionIdentifier);

		if (action == null) {
			log.warn("No action " + actionIdentifier + " found in node "
					+ getNode());
			return;
		}

		component.setAction(action);
	}

}
