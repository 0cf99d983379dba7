/*
 * Builds, edits and sends a manual trade report as a node. The factory methods create a
 * PrivateTrade in the ALLEGED_NEW state, either fresh for an orderbook or taken from an inbox
 * node's trade, and put it with its wrap in a fixed lookup. The reporter and counterparty
 * TradeSide objects are held in fields, apart from that trade, and are edited through per-side
 * sheet properties and actions. createRequest maps the two sides to buyer and seller by the
 * counter side and joins them with the trade into a new PrivateTrade to send. The side,
 * exchange-granted, internal-trade and send actions keep their state in step by listening to this
 * node's property changes, and replies go to listeners through one RequestReplySupport.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.nodes.Sheet;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.cf.scs.Requester;
import se.fennevik.marketmodel.OrderAttributeType;
import se.fennevik.marketmodel.OrderCapacity;
import se.fennevik.marketmodel.OrderOrigination;
import se.fennevik.marketmodel.OrderRestriction;
import se.fennevik.marketmodel.PartyId;
import se.fennevik.marketmodel.PartyIds;
import se.fennevik.marketmodel.PartyRole;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.actions.OrderRestrictionAction;
import se.fennevik.tradingclient.common.nodes.PriceEditNode;
import se.fennevik.tradingclient.common.nodes.PricePropertyW;
import se.fennevik.tradingclient.common.nodes.SendNode;
import se.fennevik.tradingclient.common.nodes.SheetName;
import se.fennevik.tradingclient.common.nodes.actions.OrderAttributeActionTradeSide;
import se.fennevik.tradingclient.common.nodes.actions.OrderCapacityAction;
import se.fennevik.tradingclient.common.nodes.actions.OrderOriginationAction;
import se.fennevik.tradingclient.common.nodes.actions.PartyIDAction;
import se.fennevik.tradingclient.common.nodes.actions.SendActionDelegate;
import se.fennevik.tradingclient.common.nodes.market.LotSizeProperty;
import se.fennevik.tradingclient.common.nodes.market.MinTradeVolumeProperty;
import se.fennevik.tradingclient.common.nodes.market.OrderbookDisplayNameProperty;
import se.fennevik.tradingclient.common.nodes.market.PriceTypeProperty;
import se.fennevik.tradingclient.common.nodes.market.TickRuleProperty;
import se.fennevik.tradingclient.common.nodes.market.TradedCurrencyProperty;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.util.RequestReplySupport;
import se.fennevik.util.NativeSystemTime;

/**
 * <code>EditOutboxNode</code> represents an editable trade report that can
 * be sent to the server.
 *
 */
public final class EditOutboxNode extends TradeNode implements SendNode, PriceEditNode {

    private final static Logger log = LoggerFactory.getLogger(EditOutboxNode.class.getName());
    /**
     * The reporter side, kept apart from the lookup's trade until createRequest joins both sides
     * into the object that is sent; the reporter sheet properties are bound to this object.
     */
    private final PrivateTrade.TradeSide reporterTradeSide;
    /**
     * The counterparty side; its trader group id also decides whether the send action is enabled.
     */
    private final PrivateTrade.TradeSide counterpartTradeSide;
    // my side is wrt the reported trade
    public final static String BUY_ACTIVE_ACTION = "Buy";
    public final static String SELL_ACTIVE_ACTION = "Sell";
    /**
     * Key of the toggle that switches the trade type between EXCHANGE_GRANTED_TRADE and
     * REGULAR_TRADE.
     */
    public final static String EXCHANGE_GRANTED_ACTION = "ToggleEGT";
    public final static String NON_CLIENT_ACCOUNT_ACTION = "NonClient";
    public final static String CLIENT_ACCOUNT_ACTION = "Client";
    public final static String COUNTER_NON_CLIENT_ACCOUNT_ACTION = "CounterNonClient";
    public final static String COUNTER_CLIENT_ACCOUNT_ACTION = "CounterClient";
    /**
     * Key of the Internal Trade toggle, which switches the match type between TWO_PARTY_MANUAL and
     * ONE_PARTY_MANUAL.
     */
    public final static String TWO_PARTY_MANUAL = "TwoParty";
    /**
     * Action ids for the OrderCapacity actions.
     */
    public final String OC_MATCHED_PRINCIPAL_TRADING_ACTION = "OC." + OrderCapacity.MATCHED_PRINCIPAL_TRADING;
    public final String OC_DEALING_ON_OWN_ACCOUNT_ACTION = "OC." + OrderCapacity.DEALING_ON_OWN_ACCOUNT;
    public final String OC_OTHER_ACTION = "OC." + OrderCapacity.OTHER;
    /**
     * Action id name for {@link se.fennevik.tradingclient.common.nodes.actions.OrderOriginationAction}
     */
    public final static String OO_DEA_ACTION = "OO." + OrderOrigination.DEA;
    /**
     * Per-side action ids: the order capacity, origination, restriction, attribute and party id
     * actions of each side are registered under these ids (see addSideActions).
     */
    public final static String OC_DEALING_ON_OWN_ACCOUNT_ACTION_REPORTER = "OC." + OrderCapacity.DEALING_ON_OWN_ACCOUNT + "_REPORTER";
    public final static String OC_MATCHED_PRINCIPAL_TRADING_ACTION_REPORTER = "OC." + OrderCapacity.MATCHED_PRINCIPAL_TRADING + "_REPORTER";
    public final static String OC_OTHER_ACTION_REPORTER = "OC." + OrderCapacity.OTHER + "_REPORTER";
    public final static String OO_DEA_ACTION_REPORTER = OO_DEA_ACTION + "_REPORTER";
    public final static String OR_PRICE_STABILIZATION_ACTION_REPORTER = EditableOrderNode.OR_PRICE_STABILIZATION_ACTION + "_REPORTER";
    public final static String OR_ISSUER_HOLDING_ACTION_REPORTER = EditableOrderNode.OR_ISSUER_HOLDING_ACTION + "_REPORTER";
    public final static String OA_LIQUIDITY_PROVISION_ACTIVITY_ORDER_ACTION_REPORTER = EditableOrderNode.OA_LIQUIDITY_PROVISION_ACTIVITY_ORDER_ACTION + "_REPORTER";
    public final static String OA_RISK_REDUCTION_ORDER_REPORTER = EditableOrderNode.OA_RISK_REDUCTION_ORDER + "_REPORTER";
    public final static String OA_SYSTEMATIC_INTERNALIZER_ORDER_ACTION_REPORTER = EditableOrderNode.OA_SYSTEMATIC_INTERNALIZER_ORDER_ACTION + "_REPORTER";
    public final static String PI_CLIENT_ID_ACTION_REPORTER = EditableOrderNode.PI_CLIENT_ID_ACTION + "_REPORTER";
    public final static String PI_EXECUTION_TRADER_ACTION_REPORTER = EditableOrderNode.PI_EXECUTION_TRADER_ACTION + "_REPORTER";
    public final static String PI_INVESTMENT_DECISION_ACTION_REPORTER = EditableOrderNode.PI_INVESTMENT_DECISION_ACTION + "_REPORTER";
    public final static String OC_DEALING_ON_OWN_ACCOUNT_ACTION_COUNTERPARTY = "OC." + OrderCapacity.DEALING_ON_OWN_ACCOUNT + "_COUNTERPARTY";
    public final static String OC_MATCHED_PRINCIPAL_TRADING_ACTION_COUNTERPARTY = "OC." + OrderCapacity.MATCHED_PRINCIPAL_TRADING + "_COUNTERPARTY";
    public final static String OC_OTHER_ACTION_COUNTERPARTY = "OC." + OrderCapacity.OTHER + "_COUNTERPARTY";
    public final static String OO_DEA_ACTION_COUNTERPARTY = OO_DEA_ACTION + "_COUNTERPARTY";
    public final static String OR_PRICE_STABILIZATION_ACTION_COUNTERPARTY = EditableOrderNode.OR_PRICE_STABILIZATION_ACTION + "_COUNTERPARTY";
    public final static String OR_ISSUER_HOLDING_ACTION_COUNTERPARTY = EditableOrderNode.OR_ISSUER_HOLDING_ACTION + "_COUNTERPARTY";
    public final static String OA_LIQUIDITY_PROVISION_ACTIVITY_ORDER_ACTION_COUNTERPARTY = EditableOrderNode.OA_LIQUIDITY_PROVISION_ACTIVITY_ORDER_ACTION + "_COUNTERPARTY";
    public final static String OA_RISK_REDUCTION_ORDER_COUNTERPARTY = EditableOrderNode.OA_RISK_REDUCTION_ORDER + "_COUNTERPARTY";
    public final static String OA_SYSTEMATIC_INTERNALIZER_ORDER_COUNTERPARTY = EditableOrderNode.OA_SYSTEMATIC_INTERNALIZER_ORDER_ACTION + "_COUNTERPARTY";
    public final static String PI_CLIENT_ID_ACTION_COUNTERPARTY = EditableOrderNode.PI_CLIENT_ID_ACTION + "_COUNTERPARTY";
    public final static String PI_EXECUTION_TRADER_ACTION_COUNTERPARTY = EditableOrderNode.PI_EXECUTION_TRADER_ACTION + "_COUNTERPARTY";
    public final static String PI_INVESTMENT_DECISION_ACTION_COUNTERPARTY = EditableOrderNode.PI_INVESTMENT_DECISION_ACTION + "_COUNTERPARTY";

    /**
     * Shared by every node of this class; generateID post-increments it, so ids count 1, 2, 3 in
     * creation order across both factory paths.
     */
    private static int instanceCount = 1; // used for trade ids so they stay human readable
    /**
     * Passed as the callback to the requester in createRequest and also used to report creation
     * failures; request listeners are registered on it.
     */
    private final RequestReplySupport rrSupport = new RequestReplySupport();

    private final static String ID_PREFIX = "Report";

    /**
     * Starts a report from the trade in an inbox node's wrap. It resets the state to ALLEGED_NEW,
     * gives the trade a new id and takes both sides from the trade itself. It passes addDefaults
     * false, so the group ids, volume and price already on the trade are kept.
     */
    public static EditOutboxNode createInstance(InboxNode in) {
	PrivateTrade trade = in.getPrivateTradeWrap().copy();
	trade.setTradeState(PrivateTrade.TradeState.ALLEGED_NEW);
	Side s = trade.getCounterSide();
	trade.setCounterSide(s);
	trade.setTradeId(generateID());
	PrivateTradeWrap wrap = new PrivateTradeWrap(trade);
	Lookup uppsala = Lookups.fixed(new Object[]{trade, wrap});
	PrivateTrade.TradeSide counter = trade.getSide(trade.getCounterSide());
	// The reporter is the side opposite the counter side; for example, counter side BUY makes the
	// sell side the reporter.
	PrivateTrade.TradeSide mySide = trade.getSide(trade.getCounterSide().opposite());
	// default the sub id to the logged in user
	if (mySide.getSubId() == null) {
	    mySide.setSubId(TCUtilities.getUserID());
	}
	return new EditOutboxNode(uppsala, mySide, counter, false);
    }

    public static EditOutboxNode createInstance() {
	// The cast picks the String overload; a bare null would match both the String and the
	// InboxNode overloads and would not compile.
	return createInstance((String) null);
    }

    /**
     * Creates a report node with all the defaults needed based on the given orderbook.
     * This is used when the report tab is used to start a new trade.
     * @param orderbookID for report
     * @return default node
     */
    public static EditOutboxNode createInstance(String orderbookID) {
	PrivateTrade trade = new PrivateTrade();
	trade.setOrderBookId(orderbookID);
	// SELL as counter side makes the reporter the buyer by default, so the Buyer action starts
	// selected.
	trade.setCounterSide(Side.SELL);
		
	trade.setTradeState(PrivateTrade.TradeState.ALLEGED_NEW);
	//Default report tab report is one-party
	trade.setMatchType(PrivateTrade.MatchType.ONE_PARTY_MANUAL);
	trade.setTradeId(generateID());
	// This wrap always reports itself as initiator related for reports begun from the report tab.
	PrivateTradeWrap wrap = new PrivateTradeWrap(trade) {
	    @Override
	    public boolean isInitiatorRelated() {
		return true;
	    }

	};
	Lookup uppsala = Lookups.fixed(new Object[]{trade, wrap});
	// The one-argument constructor supplies two empty sides and asks for defaults.
	return new EditOutboxNode(uppsala);
    }

    /**
     * Builds the prefix, a colon, the local group name, a space and the counter; with local name
     * GRP the first two ids are Report:GRP 1 and Report:GRP 2, and a null name gives Report: 1.
     */
    private static String generateID() {
	String groupID = TCUtilities.getLocalName();
	if (groupID == null) {
	    groupID = "";
	}
	String id = ID_PREFIX + ":" + groupID + " " + instanceCount++;
	return id;
    }

    /** Create a new report node with default values.
     * @param data underlying {@link PrivateTrade }
     */
    private EditOutboxNode(Lookup data) {
	this(data, new PrivateTrade.TradeSide(), new PrivateTrade.TradeSide(), true);
    }

    /**
     * The actions are registered after super(data) because their constructors read node properties
     * such as COUNTER_SIDE and the match type, and they add themselves as listeners on this node.
     * With addDefaults, both sides are filled from the login, and the volume and price from
     * inherited helpers; without it, the given sides are used as they are.
     */
    private EditOutboxNode(Lookup data, PrivateTrade.TradeSide reporter, PrivateTrade.TradeSide counter, boolean addDefaults) {
	super(data);
	reporterTradeSide = reporter;
	counterpartTradeSide = counter;
	addAction(BUY_ACTIVE_ACTION, new ReporterSideAction(Side.BUY));
	addAction(SELL_ACTIVE_ACTION, new ReporterSideAction(Side.SELL));
	addAction(EXCHANGE_GRANTED_ACTION, new ToogleExchangeGranted());
	addAction(TWO_PARTY_MANUAL, new TwoPartyManual());
	addSideActions(TradeSideID.SideType.REPORTER);
	addSideActions(TradeSideID.SideType.COUNTERPARTY);
	if (addDefaults) {
	    String myTraderGroupID = TCUtilities.getLocalName();
	    // If the login name is refused as a trader group id, it is passed as both arguments to
	    // setTradeSideIds instead.
	    try {
		reporterTradeSide.setTraderGroupId(myTraderGroupID);
	    } catch (IllegalArgumentException e) {
		reporterTradeSide.setTradeSideIds(myTraderGroupID, myTraderGroupID);
	    }
	    String myTraderID = TCUtilities.getUserID();
	    reporterTradeSide.setSubId(myTraderID);
	    // The counterparty starts with the same group and user as the reporter, so the send
	    // action's group check passes whenever the login name is not empty.
	    try {
		counterpartTradeSide.setTraderGroupId(TCUtilities.getLocalName());
	    } catch (IllegalArgumentException e) {
		counterpartTradeSide.setTradeSideIds(myTraderGroupID, myTraderGroupID);
	    }
	    counterpartTradeSide.setSubId(TCUtilities.getUserID());
	    // set defaults specific to this app
	    getLookup().lookup(PrivateTrade.class).setVolume(getRoundLotSizeOrDefault());
	    setPrice(getDefaultPriceOrDefault());
	}
	// The send action finds this node and the NEW request type in its lookup. It is stored under
	// SendToServer, the key getSendAction reads. The name put here holds until the next MATCH_TYPE
	// change makes the action rename itself.
	Lookup l = Lookups.fixed(this, RequestType.NEW);
	SendActionDelegate a = new SendNewAction(l);
	a.putValue(Action.NAME, "Send Request");
	addAction("SendToServer", a);

	// Keeps the description current: these are exactly the values getShortDescription reads, so a
	// change to any of them fires a fresh description, with an empty string as the old value.
	addPropertyChangeListener(new PropertyChangeListener() {

	    @Override
	    public void propertyChange(PropertyChangeEvent evt) {
		if (TradeID.PRICE.is(evt) || TradeID.VOLUME.is(evt) || TradeID.ORDERBOOK_ID.is(evt)
			|| TradeID.COUNTER_SIDE.is(evt) || TradeSideID.TRADER_GROUP_ID_COUNTERPARTY.is(evt)) {
		    fireShortDescriptionChange("", getShortDescription());
		}
	    }
	});
    }

    /**
     * Registers one side's order capacity, origination, restriction, attribute and party id actions
     * under the base action id plus "_" and the side, the per-side ids above.
     */
    private void addSideActions(TradeSideID.SideType side) {
	String s = "_" + side;
	addAction(OC_DEALING_ON_OWN_ACCOUNT_ACTION + s, new OrderCapacityAction(this, OrderCapacity.DEALING_ON_OWN_ACCOUNT, side));
	addAction(OC_MATCHED_PRINCIPAL_TRADING_ACTION + s, new OrderCapacityAction(this, OrderCapacity.MATCHED_PRINCIPAL_TRADING, side));
	addAction(OC_OTHER_ACTION + s, new OrderCapacityAction(this, OrderCapacity.OTHER, side));
	addAction(OO_DEA_ACTION + s, new OrderOriginationAction(this, OrderOrigination.DEA, side));
	// The restriction and party id actions get the side's id for its restrictions or party ids
	// property rather than the side type.
	addAction(EditableOrderNode.OR_PRICE_STABILIZATION_ACTION + s, new OrderRestrictionAction(this, OrderRestriction.ISSUE_PRICE_STABILIZATION, side.getOrderRestrictions()));
	addAction(EditableOrderNode.OR_ISSUER_HOLDING_ACTION + s, new OrderRestrictionAction(this, OrderRestriction.ISSUER_HOLDING, side.getOrderRestrictions()));
	addAction(EditableOrderNode.OA_LIQUIDITY_PROVISION_ACTIVITY_ORDER_ACTION + s, new OrderAttributeActionTradeSide(this, OrderAttributeType.LIQUIDITY_PROVISION_ACTIVITY_ORDER, side));
	addAction(EditableOrderNode.OA_RISK_REDUCTION_ORDER + s, new OrderAttributeActionTradeSide(this, OrderAttributeType.RISK_REDUCTION_ORDER, side));
	addAction(EditableOrderNode.OA_SYSTEMATIC_INTERNALIZER_ORDER_ACTION + s, new OrderAttributeActionTradeSide(this, OrderAttributeType.SYSTEMATIC_INTERNALIZER_ORDER, side));
	addAction(EditableOrderNode.PI_CLIENT_ID_ACTION + s, new PartyIDAction(this, PartyRole.CLIENT_ID, side.getPartyIds()));
	addAction(EditableOrderNode.PI_EXECUTION_TRADER_ACTION + s, new PartyIDAction(this, PartyRole.EXECUTING_TRADER, side.getPartyIds()));
	addAction(EditableOrderNode.PI_INVESTMENT_DECISION_ACTION + s, new PartyIDAction(this, PartyRole.INVESTMENT_DECISION_MAKER, side.getPartyIds()));
    }

    /**
     * Party ids of one side, by its PARTY_IDS_REPORTER or PARTY_IDS_COUNTERPARTY id.
     */
    public PartyIds<PartyId.ShortCode> getPartyIds(TradeSideID partyIdsID) {
	return getPropertyValue(partyIdsID);
    }

    @Override
    public String getShortDescription() {
	String volume = getProperty(TradeID.VOLUME).stringValue();
	String price = getProperty(TradeID.PRICE).stringValue();
	Side counterSide = getPropertyValue(TradeID.COUNTER_SIDE, Side.class);
	String counterSideGroupID = getPropertyValue(TradeSideID.TRADER_GROUP_ID_COUNTERPARTY, String.class);
	String transaction;
	if (counterSide == Side.BUY) {
	    transaction = "Buyer";
	} else if (counterSide == Side.SELL) {
	    transaction = "Seller";
	} else {
	    // A trade with no counter side ends here, so the description needs COUNTER_SIDE set; the
	    // String factory sets SELL.
	    throw new IllegalStateException("Unknown counterSide " + counterSide + " this should never happen");
	}
	String instrumentName = getOrderbookDisplayName();
	String basic = instrumentName + " " + volume + "@" + price;
	return "New report " + basic + " where " + counterSideGroupID + " is " + transaction;

    }

    /**
     * Takes the reporter's side and stores its opposite as COUNTER_SIDE through the property, so
     * listeners see the change; BUY stores SELL.
     */
    public void setMySide(Side mySide) {
	setPropertyValue(TradeID.COUNTER_SIDE, mySide.opposite());
    }

    @Override
    public void setPrice(final Integer price) {
	// Writes straight to the PrivateTrade in the lookup rather than through the price property.
	getLookup().lookup(PrivateTrade.class).setPrice(price);
    }

    final PrivateTrade getPrivateTrade() {
	return getLookup().lookup(PrivateTrade.class);
    }

    @Override
    protected Sheet createSheet() {
	// Adds two expert, non-preferred sets named after the SheetName values for the reporter and
	// counterparty sides.
	Sheet s = super.createSheet();
	Sheet.Set set = new Sheet.Set();
	set.setExpert(true);
	set.setName(SheetName.REPORTER_SIDE.toString());
	set.setPreferred(false);
	set.setShortDescription("Reporting side of the trade (we)");
	set.setPreferred(false);
	s.put(set);
	set = new Sheet.Set();
	set.setExpert(true);
	set.setName(SheetName.COUNTERPARTY_SIDE.toString());
	set.setPreferred(false);
	set.setShortDescription("The opposite side of the trade (them)");
	set.setPreferred(false);
	s.put(set);
	Lookup lkl = getLookup();
	// Trade-level properties read the trade and the wrap from the node's lookup.
	addProperty(s, new OrderbookIDPropertyW(lkl, this));
	addProperty(s, new IsinIDPropertyW(lkl, this));
	addProperty(s, new CounterSidePropertyW(lkl, this));
	addProperty(s, new PricePropertyW(lkl, this));
	addProperty(s, new TradedVolumePropertyW(lkl, this));
	addProperty(s, new MatchTypePropertyW(lkl, this));
	addProperty(s, new TradeTimePropertyW(lkl, this));
	// The market-data properties get a lookup that holds only this node.
	Lookup lkl2 = Lookups.fixed(new Object[]{this});
	addProperty(s, new LotSizeProperty(TradeID.ROUND_LOT_SIZE, lkl2));
	addProperty(s, new PriceTypeProperty(TradeID.PRICE_TYPE, lkl2));
	addProperty(s, new TradedCurrencyProperty(TradeID.TRADED_CURRENCY, lkl2));
	addProperty(s, new TickRuleProperty(TradeID.TICK_RULE, lkl2));
	addProperty(s, new OrderbookDisplayNameProperty(TradeID.ORDERBOOK_DISPLAY_NAME, lkl2));
	addProperty(s, new MinTradeVolumeProperty(TradeID.MIN_TRADE_VOLUME, lkl2));
	// add reporter side properties
	Lookup mySide = Lookups.singleton(reporterTradeSide);
	// Each side's properties are bound to that side's TradeSide object, not to the trade, and
	// carry the side's own property id.
	addProperty(s, new AccountPropertyW(mySide, TradeSideID.ACCOUNT_REPORTER, this));
	addProperty(s, new TraderGroupIDPropertyW(mySide, TradeSideID.TRADER_GROUP_ID_REPORTER, this));
	addProperty(s, new TraderIDPropertyW(mySide, TradeSideID.TRADER_ID_REPORTER, this));
	addProperty(s, new OrderCapacityPropertyW(mySide, TradeSideID.ORDER_CAPACITY_REPORTER, this));
	addProperty(s, new OrderOriginationPropertyW(mySide, TradeSideID.ORDER_ORIGINATION_REPORTER, this));
	addProperty(s, new ParticipantIDProperty(mySide, TradeSideID.PARTICIPANT_ID_REPORTER));
	addProperty(s, new OrderRestrictionPropertyW(mySide, TradeSideID.ORDER_RESTRICTIONS_REPORTER, this));
	addProperty(s, new OrderAttributesPropertyW(mySide, TradeSideID.ORDER_ATTRIBUTES_REPORTER, this));
	addProperty(s, new PartyIDPropertyW(mySide, TradeSideID.PARTY_IDS_REPORTER, this));

	// add visible counterside properties
	Lookup otherSide = Lookups.singleton(counterpartTradeSide);
	addProperty(s, new AccountPropertyW(otherSide, TradeSideID.ACCOUNT_COUNTERPARTY, this));
	addProperty(s, new TraderGroupIDPropertyW(otherSide, TradeSideID.TRADER_GROUP_ID_COUNTERPARTY, this));
	addProperty(s, new TraderIDPropertyW(otherSide, TradeSideID.TRADER_ID_COUNTERPARTY, this));
	addProperty(s, new ParticipantIDProperty(otherSide, TradeSideID.PARTICIPANT_ID_COUNTERPARTY));
	addProperty(s, new OrderCapacityPropertyW(otherSide, TradeSideID.ORDER_CAPACITY_COUNTERPARTY, this));
	addProperty(s, new OrderOriginationPropertyW(otherSide, TradeSideID.ORDER_ORIGINATION_COUNTERPARTY, this));
	addProperty(s, new OrderRestrictionPropertyW(otherSide, TradeSideID.ORDER_RESTRICTIONS_COUNTERPARTY, this));
	addProperty(s, new OrderAttributesPropertyW(otherSide, TradeSideID.ORDER_ATTRIBUTES_COUNTERPARTY, this));
	addProperty(s, new PartyIDPropertyW(otherSide, TradeSideID.PARTY_IDS_COUNTERPARTY, this));
	// The trade classification properties are bound to the trade lookup again.
	addProperty(s, new TradeTypePropertyW(lkl, this));
	addProperty(s, new OrderCategoryPropertyW(lkl, this));
	addProperty(s, new SecondaryTradeTypePropertyW(lkl, this));
	addProperty(s, new TradePriceConditionPropertyW(lkl, this));
	addProperty(s, new TradeRegPublicationTypePropertyW(lkl, this));
	addProperty(s, new TradeRegPublicationReasonPropertyW(lkl, this));
	addProperty(s, new TradeConditionsPropertyW(lkl, this));
	// removes the outside spread and active side properties
	removeProperty(s, TradeID.OUTSIDE_SPREAD);
	removeProperty(s, TradeID.ACTIVE_SIDE);
	return s;
    }

    @Override
    public Action getSendAction() {
	// Returns the action that the constructor registered under SendToServer.
	return getAction("SendToServer");
    }

    /**
     * One of two radio-like actions, Buyer and Seller. Each is selected when its side is the
     * opposite of COUNTER_SIDE. Both follow the node's property changes, so choosing one deselects
     * the other through the COUNTER_SIDE event.
     */
    private class ReporterSideAction extends AbstractAction implements PropertyChangeListener {

	Side mySide;

	private ReporterSideAction(Side s) {
	    String name = s == Side.SELL ? "Seller" : "Buyer";
	    mySide = s;
	    putValue(Action.NAME, name);
	    putValue(Action.SHORT_DESCRIPTION, "Set my side to " + name);
	    Side counterSide = getPropertyValue(TradeID.COUNTER_SIDE, Side.class);
	    // With no counter side yet, the selected state stays unset.
	    if (counterSide != null) {
		putValue(Action.SELECTED_KEY, mySide == counterSide.opposite());
	    }
	    EditOutboxNode.this.addPropertyChangeListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	    // Only sources that implement ItemSelectable, such as check boxes and toggle buttons, may
	    // fire it; any other source throws.
	    if (e.getSource() instanceof ItemSelectable) {
		setPropertyValue(TradeID.COUNTER_SIDE, mySide.opposite());
		putValue(Action.SELECTED_KEY, Boolean.TRUE);
	    } else {
		throw new UnsupportedOperationException("Select Active Side action triggered by non supported source component, only widgets implementing ItemSelectable is currently supporter");
	    }
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
	    if (TradeID.COUNTER_SIDE.is(event)) {
		log.trace("{} changed new value is {}", TradeID.COUNTER_SIDE, event.getNewValue());
		// A new COUNTER_SIDE of SELL selects the Buyer action and clears the Seller action.
		putValue(Action.SELECTED_KEY, mySide.opposite() == event.getNewValue());
	    }
	}
    }

    /** Adds a listener for replies from the server.
     * 
     * @param lst listener callback.
     */
    @Override
    public void addRequestListener(RequestCallback lst) {
	rrSupport.addRequestListener(lst);
    }

    @Override
    public void removeRequestListener(RequestCallback rc) {
	rrSupport.removeRequestListener(rc);
    }

    @Override
    public Requester createRequest(RequestType type) {
	// Builds the object to send. The counter side picks which stored TradeSide is the buyer and
	// which the seller; counter side SELL makes the counterpart the seller and the reporter the
	// buyer. Failures in building the object, finding a channel or creating the requester are
	// reported to the listeners as ERROR_CREATING with code 903 and return null, so callers must
	// handle null.
	PrivateTrade pt = getLookup().lookup(PrivateTrade.class);
	Side counter = pt.getCounterSide();
	if (counter == null){
	    throw new IllegalStateException("InternalError Counter side is null, can't create request");
	}
	PrivateTrade.TradeSide buySide = (counter == Side.BUY) ? counterpartTradeSide : reporterTradeSide;
	PrivateTrade.TradeSide sellSide = (counter == Side.SELL) ? counterpartTradeSide : reporterTradeSide;
	// The reporter's sub id is reset to the logged-in user on every request, replacing any value
	// set earlier.
	reporterTradeSide.setSubId(TCUtilities.getUserID());
	// The reporting time is stamped in microseconds only when it is still 0, so a later call keeps
	// the first stamp.
	if (pt.getReportingTime() == 0L) {
	    pt.setReportingTime(NativeSystemTime.getSystemTimeMicros());
	}
	PrivateTradeWrap toSend = null;
	try {
	    PrivateTrade ptSend = new PrivateTrade(buySide, sellSide, pt);
	    toSend = new PrivateTradeWrap(ptSend);
	} catch (Exception e) {
	    String errorStr = "Failed to create send object. Node was " + toString();
	    log.warn(errorStr, e);
	    rrSupport.requestFailed(null, Requester.Status.ERROR_CREATING, 903, errorStr, -1);
	    return null;
	}
	PrivateChannel pChannel = TCUtilities.getPrivateChannel();
	if (pChannel == null) {
	    log.debug("Can't send order because no connected private channel was found");
	    rrSupport.requestFailed(null, Requester.Status.ERROR_CREATING, 903, "No Connection Service Found", -1);
	    return null;
	}

	// A type other than NEW throws instead of being reported, and only after the reporting time is
	// stamped and a channel is found.
	if (type != RequestType.NEW) {
	    throw new UnsupportedOperationException("Only NEW supported for EditableOrderNode");
	}
	try {
	    // rrSupport is the callback, so replies reach the listeners added with addRequestListener.
	    return pChannel.createRequester(toSend, type, rrSupport);
	} catch (Exception e) {
	    String errStr = "Failed to create " + type + " request on manual trade "
		    + toString() + " Error was " + e.getMessage();
	    rrSupport.requestFailed(null, Requester.Status.ERROR_CREATING, 903, errStr, -1);
	    log.debug(errStr, e);
	    return null;
	}
    }

    /**
     * Returns Name:value lines, each ended by a newline, for price, volume, match type, state,
     * trade type, active side and execution time, then one block for each side.
     */
    String makePrivateTradeInfo(PrivateTrade t) {
	StringBuilder sb = new StringBuilder();
	sb.append("Price:").append(t.getPrice()).append("\n");
	sb.append("Volume:").append(t.getVolume()).append("\n");
	sb.append("MatchType:").append(t.getMatchType()).append("\n");
	sb.append("TradeState:").append(t.getTradeState()).append("\n");
	sb.append("TradeType:").append(t.getTradeType()).append("\n");
	sb.append("ActiveSide:").append(t.getActiveSide()).append("\n");
	sb.append("ExecutionTime:").append(t.getExecutionTime()).append("\n");
	sb.append("BuySide->").append(makePrivateTradeSideInfo(t.getBuySide()));
	sb.append("SellSide->").append(makePrivateTradeSideInfo(t.getSellSide()));
	return sb.toString();
    }

    /**
     * Uses the same line format for one side's group, sub and participant ids.
     */
    String makePrivateTradeSideInfo(PrivateTrade.TradeSide side) {
	StringBuilder sb = new StringBuilder();
	sb.append("TraderGroupID:").append(side.getTraderGroupId()).append("\n");
	sb.append("TraderID:").append(side.getSubId()).append("\n");
	sb.append("SubID:").append(side.getSubId()).append("\n");
	sb.append("ParticipantID:").append(side.getParticipantId()).append("\n");
	return sb.toString();
    }

    /**
     * Check-box action whose selected state mirrors whether TRADE_TYPE is EXCHANGE_GRANTED_TRADE.
     */
    private class ToogleExchangeGranted extends AbstractAction implements PropertyChangeListener {

	private ToogleExchangeGranted() {
	    putValue(Action.NAME, NbBundle.getMessage(getClass(), "ToogleEGT.name"));
	    Boolean isGranted = (getTradeType() == PrivateTrade.TradeType.EXCHANGE_GRANTED_TRADE);
	    putValue(Action.SELECTED_KEY, isGranted);
	    putValue(Action.SHORT_DESCRIPTION,
		    NbBundle.getMessage(getClass(), "ToogleEGT.shortDescription"));
	    EditOutboxNode.this.addPropertyChangeListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	    // Reads the selected value that the toggle component has already written: selected sets
	    // EXCHANGE_GRANTED_TRADE and cleared sets REGULAR_TRADE. The TRADE_TYPE event that follows
	    // syncs the state back from the trade.
	    Boolean selected = (Boolean) getValue(Action.SELECTED_KEY);
	    PrivateTrade.TradeType tt = selected ? PrivateTrade.TradeType.EXCHANGE_GRANTED_TRADE : PrivateTrade.TradeType.REGULAR_TRADE;
	    setPropertyValue(TradeID.TRADE_TYPE, tt);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
	    if (TradeID.TRADE_TYPE.is(event)) {
		putValue(Action.SELECTED_KEY, getTradeType() == PrivateTrade.TradeType.EXCHANGE_GRANTED_TRADE);
	    }
	}
    }

    /**
     * Check-box action labelled Internal Trade: selected means TWO_PARTY_MANUAL, cleared means
     * ONE_PARTY_MANUAL, and both are set through the match type property itself.
     */
    private class TwoPartyManual extends AbstractAction implements PropertyChangeListener {

	private TwoPartyManual() {
	    putValue(Action.NAME, "Internal Trade");
	    Boolean twoPartySelected = getProp().getValue() == PrivateTrade.MatchType.TWO_PARTY_MANUAL;
	    putValue(Action.SELECTED_KEY, twoPartySelected);
	    putValue(Action.SHORT_DESCRIPTION,
		    "Report internal trade");
	    EditOutboxNode.this.addPropertyChangeListener(this);
	}

	private MatchTypeProperty getProp() {
	    // The cast requires the MATCH_TYPE property to be a MatchTypeProperty.
	    MatchTypeProperty prop = (MatchTypeProperty) getProperty(TradeID.MATCH_TYPE);
	    return prop;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
	    Boolean selected = (Boolean) getValue(Action.SELECTED_KEY);
	    PrivateTrade.MatchType tt = selected ? PrivateTrade.MatchType.TWO_PARTY_MANUAL : PrivateTrade.MatchType.ONE_PARTY_MANUAL;
	    getProp().setValue(tt);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
	    if (TradeID.MATCH_TYPE.is(event)) {
		boolean isTwoParty = getProp().getValue() == PrivateTrade.MatchType.TWO_PARTY_MANUAL;
		putValue(Action.SELECTED_KEY, isTwoParty);

	    }
	}
    }

    /**
     * Send action whose label follows the match type and which needs a counterparty group id
     * before the superclass enabling rule applies.
     */
    private class SendNewAction extends SendActionDelegate implements PropertyChangeListener {

	private SendNewAction(Lookup lkl) {
	    super(lkl);
	    putValue(NAME, getName());
	    EditOutboxNode.this.addPropertyChangeListener(this);
	    updateEnabled();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
	    if (TradeID.MATCH_TYPE.is(event)) {
		putValue(NAME, getName());
	    }
	    // Enabling is checked again on the same values the short description uses, except the
	    // counter side.
	    if (TradeID.PRICE.is(event) || TradeID.ORDERBOOK_ID.is(event) || TradeID.VOLUME.is(event) || TradeSideID.TRADER_GROUP_ID_COUNTERPARTY.is(event)) {
		updateEnabled();
	    }
	}

	public final String getName() {
	    PrivateTrade.MatchType mt = EditOutboxNode.this.getMatchType();
	    // Two-party reports are labelled Send Report; every other match type gets Send Request.
	    String aName = (mt == PrivateTrade.MatchType.TWO_PARTY_MANUAL) ? "Send Report" : "Send Request";
	    return aName;
	}

	@Override
	public final void updateEnabled() {
	    String groupID = EditOutboxNode.this.counterpartTradeSide.getTraderGroupId();
	    // A null or empty counterparty group disables sending, whatever the superclass rule would
	    // say.
	    if (groupID == null || groupID.equals("")) {
		setEnabled(false);
	    } else {
		super.updateEnabled();
	    }
	}
    }
    
    // Tells whether this node was filled by an HTTP request
    private boolean filledByHttpRequest = false;
    
    public void setFilledByHttpRequest(boolean byHttp){
	filledByHttpRequest = byHttp;
    }
    
    public boolean isFilledByHttpRequest(){
	return filledByHttpRequest;
    }
}
