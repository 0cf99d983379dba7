/*
 * Builds one side of a trade editor, reporter or counterparty, by stacking eight sub-panels in a
 * StackedBox, each created with the same side type. Binding names the panel with a title made of a
 * match type label and a buyer or seller label. It also enables the sub-panels only while the
 * node's orderbook id is non-null and not "-1". Counter side and match type change events rebuild
 * the title, and orderbook id change events redo the enabling. The editable flag shows or hides
 * six sub-panels; the group id and trader id panels stay visible either way.
 */
package se.fennevik.tradingclient.main.components.trade;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.nodes.trade.CounterSideProperty;
import se.fennevik.tradingclient.common.nodes.trade.MatchTypeProperty;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;
import se.fennevik.tradingclient.main.components.TCComponent;
import se.fennevik.tradingclient.main.components.util.StackedBox;

public class TCEditSide extends TCEditTradeComponent  {

	private static final Logger log = LoggerFactory.getLogger(TCEditSide.class.getName());
	/**
	 * Passed to the group/member id panel in initComponents; it is read only there.
	 */
	private final boolean groupEditable;
	/**
	 * Passed to the trader id panel in initComponents; it is read only there.
	 */
	private final boolean traderEditable;
	/**
	 * Taken from the side type's trade group id and returned by getGroupPropID.
	 */
	private final TradeSideID GROUP_ID;
	private final TradeSideID TRADER_ID;
	private final TradeSideID.SideType sideType;

	private TCEditTradeAccount myAccountPanel;
	private TCEditGroupIdMemberId groupIdMemberIdComponent;
	private TCEditTraderId traderIdComponent;
	private TCEditOrderCapacity myOrderCapacityPanel;
	private TCEditOrderOrigination myOrderOriginationPanel;
	private TCEditOrderAttributes tCEditOrderAttributes;
	private TCEditOrderRestriction tCEditOrderRestrictions;
	private TCEditPartyIDs tcEditPartyID;
	private StackedBox stackedBox1;

	/**
	 * Default: an editable reporter side whose group and trader ids are not editable.
	 */
	public TCEditSide() {
		this(true, TradeSideID.SideType.REPORTER, false, false);
	}
	
	public TCEditSide(boolean editable, TradeSideID.SideType sideType, boolean groupEditable, boolean traderEditable) {
		super();

		// Only REPORTER and COUNTERPARTY pass. Any other side type, including null (both
		// comparisons are then false), throws IllegalArgumentException before any sub-panel is
		// built.
		if (!((sideType == TradeSideID.SideType.COUNTERPARTY) || (sideType == TradeSideID.SideType.REPORTER))) {
			throw new IllegalArgumentException(
			        NbBundle.getMessage(TCEditSide.class, "TCEditSide.counterOrReporterOnly")); //$NON-NLS-1$
		}

		this.groupEditable = groupEditable;
		this.traderEditable = traderEditable;

		// sideType must be set before initComponents, which passes it to every sub-panel and to
		// calcName.
		this.sideType = sideType;
		this.TRADER_ID = sideType.getTraderID();
		this.GROUP_ID = sideType.getTradeGroupID();
		initComponents();
		this.validate();
		this.repaint();
		// Runs after initComponents because it calls setVisible on sub-panels that initComponents
		// creates.
		setShowEditablePanels(editable);
	}

	@Override
	protected Logger getLog() {
		return log;
	}

	@Override
	protected void bindInterfaceToNode() {

		// Replaces the name set by calcName in initComponents with a title that depends on the
		// node's match type and counter side.
		String title = updateTitle();
		this.setName(title);

		String orderbookID = getNode().getOrderbookID();
		this.changeUserInputAccessibility(orderbookID != null && !orderbookID.equals("-1"));

	}

	@Override
	protected void refreshInterface() {

	}

	private String updateTitle() {
		if(sideType == TradeSideID.SideType.COUNTERPARTY) {
			return updateTitleCounterSide();
		} else {
			return updateTitleMySide();
		}
	}

	/**
	 * The reporter side is the opposite of the node's counter side. For example, with counter side
	 * SELL and a match type other than TWO_PARTY_MANUAL, the title is the "mySide" label, " - ",
	 * then the buyer label. The counter side value must be non-null, since opposite() is called on
	 * it.
	 */
	private String updateTitleMySide() {
		final MatchTypeProperty matchTypeProp = (MatchTypeProperty) getNode().getProperty(TradeID.MATCH_TYPE);

		String matchTypeLabel;
		if (matchTypeProp.getValue() == PrivateTrade.MatchType.TWO_PARTY_MANUAL){
			matchTypeLabel = NbBundle.getMessage(TCEditSide.class, "TCEditSide.internalTrade"); //$NON-NLS-1$
		} else {
			matchTypeLabel = NbBundle.getMessage(TCEditSide.class, "TCEditSide.mySide"); //$NON-NLS-1$
		}

		final CounterSideProperty counterSideProp = (CounterSideProperty) getNode().getProperty(TradeID.COUNTER_SIDE);
		Side mySide = counterSideProp.getValue().opposite();
		String sideLabel = mySide == Side.BUY ? 
				NbBundle.getMessage(TCEditSide.class, "TCEditSide.buyer") : 
				NbBundle.getMessage(TCEditSide.class, "TCEditSide.seller"); //$NON-NLS-1$

		String title = matchTypeLabel+" - "+sideLabel;
		return title;
	}

	/**
	 * Counterparty variant: it uses the counter side as it stands, so counter side SELL yields the
	 * seller label, and a TWO_PARTY_MANUAL match type yields the internal trade label.
	 */
	private String updateTitleCounterSide() {
		final MatchTypeProperty matchTypeProp = (MatchTypeProperty) getNode().getProperty(TradeID.MATCH_TYPE);

		String matchTypeLabel;
		if (matchTypeProp.getValue() == PrivateTrade.MatchType.TWO_PARTY_MANUAL){
			matchTypeLabel = NbBundle.getMessage(TCEditSide.class, "TCEditSide.internalTrade"); //$NON-NLS-1$
		} else {
			matchTypeLabel = NbBundle.getMessage(TCEditSide.class, "TCEditSide.counterParty"); //$NON-NLS-1$
		}

		final CounterSideProperty counterSideProp = (CounterSideProperty) getNode().getProperty(TradeID.COUNTER_SIDE);
		Side mySide = counterSideProp.getValue();
		String sideLabel = mySide == Side.BUY ? 
				NbBundle.getMessage(TCEditSide.class, "TCEditSide.buyer") : 
				NbBundle.getMessage(TCEditSide.class, "TCEditSide.seller"); //$NON-NLS-1$

		String title = matchTypeLabel+" - "+sideLabel;
		return title;
	}

	@Override
	public void nodePropertyChange(PropertyChangeEvent evt) {
		// The title depends only on counter side and match type, so only those two events rebuild
		// it.
		if (TradeID.COUNTER_SIDE.is(evt) || TradeID.MATCH_TYPE.is(evt)) {
			this.setName(updateTitle());
		} 
		if (TradeID.ORDERBOOK_ID.is(evt)) {
			String orderbookID = getNode().getOrderbookID();
			this.changeUserInputAccessibility(orderbookID != null && !orderbookID.equals("-1"));
		}
	}

	/** Side section is visible if editable is true */ 
	protected final void setShowEditablePanels(boolean editable) {
		myAccountPanel.setVisible(editable);
		myOrderCapacityPanel.setVisible(editable);
		myOrderOriginationPanel.setVisible(editable);
		tCEditOrderAttributes.setVisible(editable);
		tCEditOrderRestrictions.setVisible(editable);
		tcEditPartyID.setVisible(editable);
	}

	/** Enables or disables the input of all sub sections */
	private void changeUserInputAccessibility(boolean notMissing) {
		// Applies the same enabled flag to all eight sub-panels, including the group and trader id
		// panels that setShowEditablePanels leaves alone.
		myAccountPanel.setEnabled(notMissing);
		groupIdMemberIdComponent.setEnabled(notMissing);
		traderIdComponent.setEnabled(notMissing);
		myOrderCapacityPanel.setEnabled(notMissing);
		myOrderOriginationPanel.setEnabled(notMissing);
		tCEditOrderAttributes.setEnabled(notMissing);
		tCEditOrderRestrictions.setEnabled(notMissing);
		tcEditPartyID.setEnabled(notMissing);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	protected void initComponents() {

		// The box is filled below and placed in the BorderLayout centre, so it takes all of this
		// panel's space.
		stackedBox1 = new StackedBox();

		groupIdMemberIdComponent = new TCEditGroupIdMemberId(sideType, groupEditable);
		traderIdComponent = new TCEditTraderId(sideType, traderEditable);
		tCEditOrderAttributes = new TCEditOrderAttributes(sideType);
		tCEditOrderRestrictions = new TCEditOrderRestriction(sideType);
		tcEditPartyID = new TCEditPartyIDs(sideType);
		myAccountPanel = new TCEditTradeAccount(sideType);
		myOrderCapacityPanel = new TCEditOrderCapacity(sideType);
		myOrderOriginationPanel = new TCEditOrderOrigination(sideType);

		this.setBackground(TCComponent.DEFAULT_COLOR);
		// Large maximum and zero minimum sizes let the enclosing layout stretch or shrink this
		// panel freely.
		setMaximumSize(new java.awt.Dimension(3000, 5000));
		setMinimumSize(new java.awt.Dimension(0, 0));
		setLayout(new BorderLayout());

		// Sub-panels are added in this order: account, group/member id, trader id, capacity,
		// origination, attributes, restrictions, party ids.
		stackedBox1.add(myAccountPanel);
		stackedBox1.add(groupIdMemberIdComponent);
		stackedBox1.add(traderIdComponent);
		stackedBox1.add(myOrderCapacityPanel);
		stackedBox1.add(myOrderOriginationPanel);
		stackedBox1.add(tCEditOrderAttributes);
		stackedBox1.add(tCEditOrderRestrictions);
		stackedBox1.add(tcEditPartyID);

		add(stackedBox1, BorderLayout.CENTER);

		// Provisional name until bindInterfaceToNode sets the title from the node.
		setName(calcName());
	}

	/**
	 * Gives subclasses the group/member id panel built in initComponents.
	 */
	protected JComponent getGroupIDComponent(){
		return groupIdMemberIdComponent;
	}
	public TradeSideID getGroupPropID(){
		return GROUP_ID;
	}
	private String calcName(){
		// The default branch covers side types other than the two named ones; the constructor
		// rejects those before initComponents runs.
		switch (sideType) {
		case REPORTER:
			return NbBundle.getMessage(TCEditSide.class, "TCEditSide.mySide"); //$NON-NLS-1$
		case COUNTERPARTY:
			return NbBundle.getMessage(TCEditSide.class, "TCEditSide.counterPartySide"); //$NON-NLS-1$
		default:
			return NbBundle.getMessage(TCEditSide.class, "TCEditSide.XSide", sideType.name()); //$NON-NLS-1$
		}
	}

}
