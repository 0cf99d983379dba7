/*
 * Shows a fixed set of time zones in a combo box, each drawn as a flag icon with a city label, and
 * converts between the selection and time zone id strings. The constructor fills its own
 * DefaultComboBoxModel from TimeZoneItem.getAllItems() and installs the renderer. Selecting by id
 * scans that model, and a null or unknown id clears the selection.
 */
package se.fennevik.tradingclient.main.components.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * A combo box that renders time zones with corresponding country flag and
 * country name
 * 
 * 
 */
public class TimeZoneComboBox extends JComboBox {

	/**
	 * The same object installed as the combo's model, kept typed so items can be appended and
	 * scanned directly.
	 */
	private DefaultComboBoxModel model;

	public TimeZoneComboBox() {
		super();
		model = new DefaultComboBoxModel();
		setModel(model);
		this.addAllItems(TimeZoneItem.getAllItems());
		this.setRenderer(new CountryItemRenderer());
	}

	private void addAllItems(List<TimeZoneItem> items) {
		for (TimeZoneItem item : items) {
			model.addElement(item);
		}
	}

	/**
	 * Overloads JComboBox.addItem for TimeZoneItem and appends straight to the model.
	 */
	public void addItem(TimeZoneItem item) {
		this.model.addElement(item);
	}

	public void addItems(List<TimeZoneItem> items) {
		this.addAllItems(items);
	}

	/**
	 * Returns the selected time zone id or null if nothing selected
	 * 
	 * @return string containing the time zone id
	 */
	public String getSelectedTimeZoneId() {
		TimeZoneItem item = (TimeZoneItem) this.getSelectedItem();
		return item != null ? item.getTimeZoneId() : null;
	}

	/**
	 * Sets the selection to the provided timezone id.
	 * 
	 * @param timeZoneId
	 *            the id to select in the combox
	 */
	public void setSelectedTimeZoneId(String timeZoneId) {
		TimeZoneItem selectedItem = null;
		if (timeZoneId != null) {
			// validate if id exist
			for (int i = 0; i < model.getSize(); i++) {
				TimeZoneItem item = (TimeZoneItem) model.getElementAt(i);
				if (timeZoneId.equals(item.getTimeZoneId())) {
					selectedItem = item;
					break;
				}
			}
		}

		// If the id was null or no element matched, selectedItem stays null and the selection is
		// cleared. For example, an id outside the four built-in entries, with nothing else added,
		// leaves nothing selected.
		this.setSelectedItem(selectedItem);
	}

	/**
	 * Draws every row with this one panel and its single opaque label, returning the same instance
	 * each time.
	 */
	private static class CountryItemRenderer extends JPanel implements
			ListCellRenderer {

		private JLabel labelItem;

		public CountryItemRenderer() {
			super();

			labelItem = new JLabel();
			setLayout(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1.0;
			constraints.insets = new Insets(1, 1, 1, 1);

			labelItem.setOpaque(true);
			labelItem.setHorizontalAlignment(SwingConstants.LEFT);

			add(labelItem, constraints);

			setBackground(Color.LIGHT_GRAY);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {

			TimeZoneItem item = (TimeZoneItem) value;
			if (item != null) {
				labelItem.setText(item.getLabel());
				labelItem.setIcon(item.getIcon());
				labelItem.setFont(list.getFont());
			} else {
				// A null value, such as an empty selection in the closed combo, clears text and
				// icon so the reused label shows nothing from the previous row.
				labelItem.setText("");
				labelItem.setIcon(null);
			}

			if (isSelected) {
				labelItem.setBackground(list.getSelectionBackground());
				labelItem.setForeground(list.getSelectionForeground());
			} else {
				labelItem.setBackground(list.getBackground());
				labelItem.setForeground(list.getForeground());
			}

			return this;
		}
	}
}
