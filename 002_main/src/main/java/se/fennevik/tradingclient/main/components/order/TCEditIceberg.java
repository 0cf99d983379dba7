/*
 * Builds and drives the iceberg panel of the order editor: a toggle checkbox, a refresh-method
 * combo, four volume spinners and a pair of refresh-timing radio buttons. The constructor only
 * creates and lays out the widgets. bindInterfaceToNode later hands the shared order node to the
 * combo, the buttons' actions and every spinner. From then on the node's refresh method decides
 * which controls are enabled or shown, both in refreshInterface and on each REFRESH_METHOD change,
 * while the orderbook id alone gates the iceberg checkbox.
 */
package se.fennevik.tradingclient.main.components.order;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.beans.PropertyChangeEvent;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.editors.VolumeSpinner;
import se.fennevik.tradingclient.common.nodes.SheetName;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.main.components.FormLayoutHelper;

@SuppressWarnings("serial")
public class TCEditIceberg extends TCEditOrderComponent
{

	private static final Logger log = LoggerFactory
			.getLogger(TCEditIceberg.class.getName());

	private VolumeSpinner incrementVolume;
	private VolumeSpinner lowVolume;
	private VolumeSpinner highVolume;
	private VolumeSpinner displayVolume;
	private JComboBox methodInput;
	private JLabel dispVolLabel;
	private JLabel lowVolLabel;
	private JLabel highVolLabel;
	private JLabel incrVolLabel;

	private JCheckBox icebergCheckbox;

	/**
	 * Holds exhaustRadio and immediateRadio, so selecting one deselects the other.
	 */
	private ButtonGroup refreshWhenGroup;
	private JLabel refreshWhenLabel;
	private JRadioButton immediateRadio;
	private JRadioButton exhaustRadio;

	public TCEditIceberg()
	{
		myInitComponents();
	}

	@Override
	protected Logger getLog()
	{
		return log;
	}

	@Override
	protected void bindInterfaceToNode()
	{
		// The combo edits the node's REFRESH_METHOD property directly by using it as its model, so
		// the cast needs that property to implement ComboBoxModel.
		methodInput.setModel((ComboBoxModel) getNode().getProperty(
				OrderID.REFRESH_METHOD));
		icebergCheckbox.setAction(getNode().getAction("Toogle Iceberg"));

		immediateRadio.setAction(getNode().getAction(
				EditableOrderNode.REFRESH_IMMEDIATE_ACTION));
		exhaustRadio.setAction(getNode().getAction(
				EditableOrderNode.REFRESH_EXHAUST_ACTION));

		// Each spinner was created with its own OrderID and can only read and write that property
		// once it has the node.
		incrementVolume.setNode(getNode());
		lowVolume.setNode(getNode());
		highVolume.setNode(getNode());
		displayVolume.setNode(getNode());

		String newOrderbookID = getNode().getOrderbookID();
		// Runs after the setAction calls because Swing copies an action's enabled state onto its
		// button, so the orderbook rule has the last word for the checkbox. A null id or "-1"
		// gives false and disables it.
		changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1"));
	}

	@Override
	protected void refreshInterface()
	{
		updateRefreshMethod(getNode().getRefreshMethod());
	}

	/**
	 * A null method disables the display spinner, the refresh-when label and radios, the combo and
	 * the low spinner, while the high and increment spinners are only hidden.
	 */
	private void updateRefreshMethod(PrivateOrder.RefreshMethod rm)
	{
		boolean ice = rm != null;
		lowVolume.setEnabled(ice);
		lowVolLabel.setEnabled(ice);

		displayVolume.setEnabled(ice);
		dispVolLabel.setEnabled(ice);
		refreshWhenLabel.setEnabled(ice);
		immediateRadio.setEnabled(ice);
		exhaustRadio.setEnabled(ice);
		methodInput.setEnabled(ice);

		// Worked cases: RANDOM shows high and increment, enables low and relabels it "Between:".
		// FIXED hides high and increment, enables low and restores the bundle text. Any other
		// non-null method keeps display volume and the radios enabled but disables low.
		boolean random = rm == PrivateOrder.RefreshMethod.RANDOM;
		boolean fixed = rm == PrivateOrder.RefreshMethod.FIXED;

		// Overrides the enablement set from ice above, so these two lines must stay after it.
		lowVolLabel.setEnabled(fixed || random);
		lowVolume.setEnabled(fixed || random);
		highVolLabel.setVisible(random);
		incrVolLabel.setVisible(random);
		highVolume.setVisible(random);
		incrementVolume.setVisible(random);
		if (random)
			lowVolLabel.setText("Between:");
		else
			lowVolLabel.setText(NbBundle.getMessage(TCEditIceberg.class,
					"TCEditIceberg.lowVolLabel.text"));
	}

	@Override
	public void nodePropertyChange(PropertyChangeEvent evt)
	{
		if (OrderID.REFRESH_METHOD.is(evt))
		{
			// Reads the new value from the node rather than from the event, so the node must
			// already hold it when the event fires.
			PrivateOrder.RefreshMethod rm = getNode().getRefreshMethod();
			log.debug("RefreshMethod changed to{}", rm);
			updateRefreshMethod(rm);
		}
		if (OrderID.ORDERBOOK_ID.is(evt)) {
			String newOrderbookID = getNode().getOrderbookID();
			// On a later orderbook change, "-1" still counts as no orderbook.
			changeUserInputAccessibility(newOrderbookID != null && !newOrderbookID.equals("-1"));
		}
	}

	private void changeUserInputAccessibility(boolean enable) {
		icebergCheckbox.setEnabled(enable);
	}

	private void myInitComponents()
	{

		// Each spinner is tied to its OrderID here but gets no node until bindInterfaceToNode.
		lowVolume = new VolumeSpinner(OrderID.REFRESH_VOLUME_LOW, false);
		highVolume = new VolumeSpinner(OrderID.REFRESH_VOLUME_HIGH, false);
		incrementVolume = new VolumeSpinner(
				OrderID.REFRESH_VOLUME_MIN_INCREMENT, false);
		displayVolume = new VolumeSpinner(OrderID.DISPLAY_VOLUME, false);
		highVolume.setOpaque(false);
		lowVolume.setOpaque(false);
		incrementVolume.setOpaque(false);
		displayVolume.setOpaque(false);

		dispVolLabel = new JLabel();
		lowVolLabel = new JLabel();
		highVolLabel = new JLabel();
		incrVolLabel = new JLabel();
		methodInput = createJComboBox(OrderID.REFRESH_METHOD);
		refreshWhenGroup = new ButtonGroup();
		icebergCheckbox = new JCheckBox();
		refreshWhenLabel = new JLabel();
		exhaustRadio = new JRadioButton();
		immediateRadio = new JRadioButton();

		// The panel's name comes from SheetName.REFRESH, whereas the sibling panels take theirs
		// from the bundle.
		setName(SheetName.REFRESH.toString());
		setOpaque(false);

		icebergCheckbox.setText(NbBundle.getMessage(TCEditIceberg.class,
				"TCEditIceberg.icebergCheckbox.text")); // NOI18N
		icebergCheckbox.setHorizontalAlignment(SwingConstants.LEFT);
		icebergCheckbox.setOpaque(false);

		dispVolLabel.setText(NbBundle.getMessage(TCEditIceberg.class,
				"TCEditIceberg.dispVolLabel.text")); // NOI18N

		lowVolLabel.setText(NbBundle.getMessage(TCEditIceberg.class,
				"TCEditIceberg.lowVolLabel.text")); // NOI18N

		highVolLabel.setText(NbBundle.getMessage(TCEditIceberg.class,
				"TCEditIceberg.highVolLabel.text")); // NOI18N

		incrVolLabel.setText(NbBundle.getMessage(TCEditIceberg.class,
				"TCEditIceberg.incrVolLabel.text")); // NOI18N

		refreshWhenLabel.setText(NbBundle.getMessage(TCEditIceberg.class,
				"TCEditIceberg.refreshWhenLabel.text")); // NOI18N
		refreshWhenLabel.setToolTipText(NbBundle.getMessage(TCEditIceberg.class,
				"TCEditIceberg.refreshWhenLabel.tooltip")); // NOI18N

		refreshWhenGroup.add(exhaustRadio);
		exhaustRadio.setText(NbBundle.getMessage(TCEditIceberg.class,
				"TCEditIceberg.exhaustRadio.text")); // NOI18N
		exhaustRadio.setOpaque(false);

		refreshWhenGroup.add(immediateRadio);
		immediateRadio.setText(NbBundle.getMessage(TCEditIceberg.class,
				"TCEditIceberg.immediateRadio.text")); // NOI18N
		immediateRadio.setOpaque(false);

		// Widgets sit on rows 1, 3, 5 and 7 and in columns 1, 3, 5 and 7, so labels and fields
		// alternate across each row.
		FormLayout layout = FormLayoutHelper.createRowLayout(4);
		PanelBuilder pb = setupPanelBuilder(layout);
		CellConstraints cw = new CellConstraints();
		int FIRST_ROW = 1;
		int SECOND_ROW = 3;
		int THIRD_ROW = 5;
		int LAST_ROW = 7;

		// FormLayout indices start at 1, so this sets row 6, the row between THIRD_ROW and
		// LAST_ROW, to 8 dialog units.
		layout.setRowSpec(6, RowSpec.decode("8dlu"));

		pb.add(icebergCheckbox, cw.xy(3, FIRST_ROW));
		pb.add(methodInput, cw.xy(7, FIRST_ROW));
		pb.add(dispVolLabel, cw.xy(1, SECOND_ROW));
		pb.add(displayVolume, cw.xy(3, SECOND_ROW));
		pb.add(incrVolLabel, cw.xy(5, SECOND_ROW));
		pb.add(incrementVolume, cw.xy(7, SECOND_ROW));
		pb.add(lowVolLabel, cw.xy(1, THIRD_ROW));
		pb.add(lowVolume, cw.xy(3, THIRD_ROW));
		pb.add(highVolLabel, cw.xy(5, THIRD_ROW));
		pb.add(highVolume, cw.xy(7, THIRD_ROW));
		pb.add(refreshWhenLabel, cw.xy(1, LAST_ROW));
		JPanel p = FormLayoutHelper.createRadioPanel(exhaustRadio,
				immediateRadio);
		// The radio panel spans three columns, 3 through 5, on the last row.
		pb.add(p, cw.xywh(3, LAST_ROW, 3, 1));
	}
}
