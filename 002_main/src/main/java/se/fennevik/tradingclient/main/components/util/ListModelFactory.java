/*
 * Builds combo box models for time-in-force and order-restriction choices and installs them on
 * JComboBoxes. Each getter returns a new model, so two combos set up from the same method do not
 * share a selection. Only setupTIFCombo also installs a renderer, which turns each TimeInForce
 * into text through TimeInForceProperty.enumToString.
 */
package se.fennevik.tradingclient.main.components.util;

import static se.fennevik.marketmodel.OrderRestriction.ISSUER_HOLDING;
import static se.fennevik.marketmodel.OrderRestriction.ISSUE_PRICE_STABILIZATION;
import static se.fennevik.marketmodel.PrivateOrder.TimeInForce.FILL_OR_KILL;
import static se.fennevik.marketmodel.PrivateOrder.TimeInForce.GOOD_FOR_AUCTION;
import static se.fennevik.marketmodel.PrivateOrder.TimeInForce.GOOD_TILL_CANCEL;
import static se.fennevik.marketmodel.PrivateOrder.TimeInForce.GOOD_TILL_DATE;
import static se.fennevik.marketmodel.PrivateOrder.TimeInForce.IMMEDIATE_OR_CANCEL;
import static se.fennevik.marketmodel.PrivateOrder.TimeInForce.SESSION;

import java.util.Arrays;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.jdesktop.swingx.combobox.EnumComboBoxModel;
import org.jdesktop.swingx.combobox.ListComboBoxModel;

import se.fennevik.marketmodel.OrderRestriction;
import se.fennevik.marketmodel.PrivateOrder.TimeInForce;
import se.fennevik.tradingclient.common.nodes.order.TimeInForceProperty;

/**
 * Static methods to make setup of models for list elements easier
 */
public abstract class ListModelFactory {
		
	public static ComboBoxModel getTimeInForceModel() {
		// Lists every TimeInForce constant in declaration order.
		return new EnumComboBoxModel<TimeInForce>(TimeInForce.class);
	}
	
	public static DefaultComboBoxModel getTIFModel() {
		// A fixed subset and order; the instant and in-book models below split this same list into
		// two groups that do not overlap.
		final TimeInForce[] tifs = new TimeInForce[] {SESSION, IMMEDIATE_OR_CANCEL, FILL_OR_KILL, GOOD_TILL_DATE, GOOD_TILL_CANCEL, GOOD_FOR_AUCTION};
		return new DefaultComboBoxModel(tifs);
	}
	
	public static DefaultComboBoxModel getInstantTimeInForceModel() {
		final TimeInForce[] instantTifs = new TimeInForce[] {IMMEDIATE_OR_CANCEL, FILL_OR_KILL, GOOD_FOR_AUCTION};
		return new DefaultComboBoxModel(instantTifs);
	}
	
	public static DefaultComboBoxModel getInBookTimeInForceModel() {
		final TimeInForce[] inBookTifs = new TimeInForce[] {SESSION, GOOD_TILL_DATE, GOOD_TILL_CANCEL};
		return new DefaultComboBoxModel(inBookTifs);
	}
	
	public static ComboBoxModel getOrderRestrictionModel() {
		final List<OrderRestriction> list = Arrays.asList(ISSUER_HOLDING, ISSUE_PRICE_STABILIZATION);
		ListComboBoxModel<OrderRestriction> model = new ListComboBoxModel<OrderRestriction>(list);
		return model;
	}
	
	public static void setupTIFCombo(final JComboBox box) {
		box.setModel(ListModelFactory.getTimeInForceModel());
		// The other setup methods change only the model and leave the combo's current renderer in
		// place.
		EnumListRenderer.setup(box, new TIFConverter());
	}
	
	public static void setupDefaultTIFCombo(final JComboBox box) {
		box.setModel(getTIFModel());
	}
	
	public static void setupInstantTIFCombo(final JComboBox box) {
		box.setModel(getInstantTimeInForceModel());
	}
	
	public static void setupInBookTIFCombo(final JComboBox box) {
		box.setModel(getInBookTimeInForceModel());
	}

	private static class TIFConverter implements EnumConverter {
		@Override public String convert(Enum value) {
			// The cast means this converter works only for combos whose items are TimeInForce.
			TimeInForce tif = (TimeInForce) value;
			return TimeInForceProperty.enumToString(tif);
		}
	}

}
