/*
 * Presents one private trade as a NetBeans node whose lookup carries the PrivateTradeWrap; most
 * getters read through the node's property values, while price, trade time and icon state come
 * straight from the wrap. A non-flat node gets lazy children, one TradeSideNode for the buy side
 * and one for the sell side, keyed by TradeSideKey. A flat node is a leaf and instead puts both
 * sides' fields, plus combined buy/sell properties, into its own property sheet. Instrument data
 * such as tick rules and segments is looked up by orderbook ID through TCUtilities, with fixed
 * defaults when it is absent.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import java.util.List;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.fms.service.SegmentWrap;
import se.fennevik.marketmodel.MktSegmKey;
import se.fennevik.marketmodel.OrderCapacity;
import se.fennevik.marketmodel.PriceType;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.Side;
import se.fennevik.marketmodel.TickRule;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.IsinIDProperty;
import se.fennevik.tradingclient.common.nodes.OrderbookNode;
import se.fennevik.tradingclient.common.nodes.PriceNode;
import se.fennevik.tradingclient.common.nodes.PriceProperty;
import se.fennevik.tradingclient.common.nodes.SheetName;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.TwoSideProperty;
import se.fennevik.tradingclient.common.nodes.VolumeNode;
import se.fennevik.tradingclient.common.nodes.market.LotSizeProperty;
import se.fennevik.tradingclient.common.nodes.market.MinTradeVolumeProperty;
import se.fennevik.tradingclient.common.nodes.market.OrderbookDisplayNameProperty;
import se.fennevik.tradingclient.common.nodes.market.OrderbookIDProperty;
import se.fennevik.tradingclient.common.nodes.market.PriceTypeProperty;
import se.fennevik.tradingclient.common.nodes.market.SegmentDisplayNameProperty;
import se.fennevik.tradingclient.common.nodes.market.TickRuleProperty;
import se.fennevik.tradingclient.common.nodes.market.TradedCurrencyProperty;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;
import se.fennevik.tradingclient.common.util.ClearCacheLookup;

public class TradeNode extends TCAbstractNode implements OrderbookNode, PriceNode, VolumeNode {

	/**
	 * True when the node was built with Children.LEAF; only then does createSheet add the buy,
	 * sell and combined buy/sell sets.
	 */
	final private boolean flat;

	/**
	 * Builds a node with per-side children; both wrap-based factories reject a null wrap up front
	 * with a NullPointerException.
	 */
	public static TradeNode createInstance(PrivateTradeWrap wrap) {

		if (wrap == null) {
			throw new NullPointerException("PrivateTradeWrap cant be null in TradeNode constructor");
		}

		Lookup l = ClearCacheLookup.singleton(wrap);
		return createInstance(l, false);
	}

	/**
	 * Same as createInstance but yields a leaf node whose sheet shows both trade sides instead of
	 * child nodes.
	 */
	public static TradeNode createFlatInstance(PrivateTradeWrap wrap) {

		if (wrap == null) {
			throw new NullPointerException("PrivateTradeWrap cant be null in TradeNode constructor");
		}

		Lookup l = ClearCacheLookup.singleton(wrap);
		return createInstance(l, true);
	}


	/**
	 * The lookup must hold a PrivateTradeWrap, since the constructor and TradeChildren read the
	 * trade ID from it immediately.
	 */
	public static TradeNode createInstance(Lookup lkl, boolean flat) {
		Children children;
		if (flat) {
			children = Children.LEAF;
		} else {
			children = new TradeChildren(lkl);
		}

		return new TradeNode(children, lkl);

	}

	/**
	 * Name and display name are both the trade ID; flat is derived from the children so callers
	 * pass no separate flag, and the icon is chosen from the current trade state.
	 */
	TradeNode(Children c, Lookup data) {
		super(c, data);
		setDisplayName(getPrivateTradeWrap().getTradeId());
		setName(getPrivateTradeWrap().getTradeId());
		flat = c == Children.LEAF;
		updateIconBase();
	}

	/**
	 * Always produces a non-flat node with buy and sell children.
	 */
	TradeNode(Lookup data) {
		this(new TradeChildren(data), data);
	}

	@Override
	public String toString() {
		return this.getClass() + " Price = " + getPrice() + " Vol=" + getVolume() + " TradeId=" + getID();
	}

	final PrivateTradeWrap getPrivateTradeWrap() {
		return getLookup().lookup(PrivateTradeWrap.class);
	}

	/**
	 * CANCELLED trades get the deleted-trade icon and every other state the normal one; a null
	 * state would throw NullPointerException from the switch.
	 */
	private void updateIconBase() {
		PrivateTrade.TradeState status = getPrivateTradeWrap().getTradeState();
		switch (status) {
			case CANCELLED:
				setIconBaseWithExtension("se/fennevik/tradingclient/common/resources/trade_deleted.png");
				break;
			default:
				setIconBaseWithExtension("se/fennevik/tradingclient/common/resources/trade.png");
				break;
		}
	}

	/**
	 * Re-evaluates the icon after the base refresh so a trade that turns CANCELLED shows the
	 * deleted icon.
	 */
	@Override
	public void updateNode() {
		super.updateNode();
		updateIconBase();
	}

	/**
	 * Price is read from the wrap directly, unlike volume and most other getters, which go through
	 * the node's property values.
	 */
	@Override
	public Integer getPrice() {
		return getPrivateTradeWrap().getPrice();
	}

	@Override
	public TradeID getPricePropID() {

		return TradeID.PRICE;
	}

	@Override
	public TradeID getPriceTypePropID() {

		return TradeID.PRICE_TYPE;
	}

	@Override
	public TradeID getTickRulePropID() {
		return TradeID.TICK_RULE;
	}


	@Override
	public Long getVolume() {

		return (Long) getPropertyValue(TradeID.VOLUME);
	}

	@Override
	public TradeID getVolPropID() {

		return TradeID.VOLUME;
	}

	public String getID() {
		return (String) getPropertyValue(TradeID.TRADE_ID);
	}


	@Override
	public String getOrderbookID() {
		return (String) getPropertyValue(TradeID.ORDERBOOK_ID);
	}

	/**
	 * The orderbook ID is used as the instrument ID, and the instrument's market and segment IDs
	 * form the MktSegmKey for the segment lookup; returns null when the instrument is unknown.
	 */
	public SegmentWrap getSegmentWrap() {
		String instrumentID = getOrderbookID();
		InstrumentWrap iWrap = TCUtilities.getInstrument(instrumentID);
		if (iWrap != null) {
			String segmentID = iWrap.getMarketSegmentId();
			String marketID = iWrap.getMarketId();
			MktSegmKey key = new MktSegmKey(marketID, segmentID);
			return TCUtilities.getSegmentWrap(key);
		}
		return null;
	}


	public String getTradeReportID() {
		return (String) getPropertyValue(TradeID.TRADE_REPORT_ID);
	}


	public Side getCounterSide() {
		return (Side) getPropertyValue(TradeID.COUNTER_SIDE);
	}


	public OrderCapacity getOrderCapacity() {
		return (OrderCapacity) getPropertyValue(TradeID.ORDER_CAPACITY);
	}


	public Long getTradeTime() {
		return getPrivateTradeWrap().getTradeTime();
	}


	public PrivateTrade.TradeType getTradeType() {
		return (PrivateTrade.TradeType) getPropertyValue(TradeID.TRADE_TYPE);
	}


	public PrivateTrade.MatchType getMatchType() {
		return (PrivateTrade.MatchType) getPropertyValue(TradeID.MATCH_TYPE);
	}


	public PrivateTrade.TradeState getTradeState() {
		return (PrivateTrade.TradeState) getPropertyValue(TradeID.TRADE_STATE);
	}

	/**
	 * Returns the start of the instrument's first tick rule, falling back to
	 * OrderNode.DEFAULT_PRICE_TICK when the orderbook ID is null, the instrument is unknown or the
	 * rule list is empty.
	 */
	Integer getDefaultPriceOrDefault() {
		String orderbookID = getOrderbookID();
		if (orderbookID != null) {
			InstrumentWrap instrument = TCUtilities.getInstrument(orderbookID);
			if (instrument == null) {
				return OrderNode.DEFAULT_PRICE_TICK;
			}
			List<TickRule> list = instrument.getTradingRulesWrapWithDefaults().getTickRules();
			if (list.size() > 0) {
				TickRule firstRule = list.get(0);
				return firstRule.getStart();
			}
		}

		return OrderNode.DEFAULT_PRICE_TICK;
	}

	@Override
	public TickRule getCurrentTickRule() {
		return (TickRule) getPropertyValue(TradeID.TICK_RULE);
	}

	/**
	 * No rounding is applied; the price is returned as given.
	 */
	@Override
	public Integer roundPrice(Integer price) {
		return price;
	}

	/**
	 * An argument of 0 asks TCUtilities for the next tick from the trade price; any other value,
	 * for example 1 or -1, asks for the previous tick. A null price, or a null tick from
	 * TCUtilities, yields OrderNode.DEFAULT_PRICE_TICK.
	 */
	@Override
	public Integer getNextPriceTick(int upOrDown) {
		Integer price = getPrice();
		String orderbookID = getOrderbookID();
		Integer tick = null;
		if (price != null) {
			if (upOrDown == 0) {
				tick = TCUtilities.getNextTick(orderbookID, price);
			} else {
				tick = TCUtilities.getPrevTick(orderbookID, price);
			}
		}

		return tick == null ? OrderNode.DEFAULT_PRICE_TICK : tick;
	}

	@Override
	public TCAbstractNode getNode() {
		return this;
	}

	@Override
	public String getTradedCurrency() {
		return (String) getPropertyValue(TradeID.TRADED_CURRENCY);
	}


	/**
	 * Falls back to SEK when no traded currency is known.
	 */
	public String getTradedCurrencyOrDefault() {
		String currency = this.getTradedCurrency();
		if (currency == null) {
			currency = "SEK";
		}
		return currency;
	}

	@Override
	public PriceType getPriceType() {
		return (PriceType) getPropertyValue(TradeID.PRICE_TYPE);
	}

	/**
	 * Falls back to PER_UNIT when the price type is unknown.
	 */
	public PriceType getPriceTypeOrDefault() {
		PriceType type = getPriceType();
		if (type == null) {
			type = PriceType.PER_UNIT;
		}
		return type;
	}

	// OrderBookNode
	@Override
	public Long getRoundLotSize() {
		return (Long) this.getPropertyValue(TradeID.ROUND_LOT_SIZE);
	}

	// OrderBookNode
	@Override
	public Long getRoundLotSizeOrDefault() {
		// A null lot size falls back to OrderNode.DEFAULT_ROUND_LOT_SIZE.
		Long size = this.getRoundLotSize();

		if (size == null) {
			return OrderNode.DEFAULT_ROUND_LOT_SIZE;
		}

		return size;
	}


	/**
	 * Reads through the property object registered under MIN_TRADE_VOLUME rather than through
	 * getPropertyValue.
	 */
	public Integer getMinTradeVolume() {
		return (Integer) getProperty(TradeID.MIN_TRADE_VOLUME).getValue();
	}

	@Override
	public String getOrderbookDisplayName() {
		return (String) getProperty(TradeID.ORDERBOOK_DISPLAY_NAME).getValue();

	}

	@Override
	protected Sheet createSheet() {

		// Two expert, non-preferred sets, EXPERT and TRADE_DETAILS, are put into the sheet before
		// any property is added.
		Sheet s = super.createSheet();
		Sheet.Set set = new Sheet.Set();
		set.setExpert(true);

		set.setName(SheetName.EXPERT.toString());
		set.setPreferred(false);
		set.setShortDescription("Extras");
		set.setPreferred(false);
		s.put(set);

		set = new Sheet.Set();
		set.setExpert(true);

		set.setName(SheetName.TRADE_DETAILS.toString());
		set.setPreferred(false);
		set.setShortDescription("Trade Details");
		set.setPreferred(false);
		s.put(set);

		// Trade-wide properties all read from the node's own lookup, so they reflect the
		// PrivateTradeWrap it currently holds.
		Lookup lkl = getLookup();
		addProperty(s, new OrderbookIDProperty(TradeID.ORDERBOOK_ID, lkl));
		addProperty(s, new OrderbookDisplayNameProperty(TradeID.ORDERBOOK_DISPLAY_NAME, lkl));
		addProperty(s, new IsinIDProperty(TradeID.ISIN, lkl));
		addProperty(s, new SegmentDisplayNameProperty(TradeID.SEGMENT_DISPLAY_NAME, lkl));
		addProperty(s, new ActiveSideProperty(lkl));
		addProperty(s, new CounterSideProperty(lkl));
		addProperty(s, new PriceProperty(this, TradeID.PRICE, lkl));
		addProperty(s, new TradeIDProperty(lkl));
		addProperty(s, new TradedVolumeProperty(lkl));
		addProperty(s, new MatchTypeProperty(lkl));
		addProperty(s, new TradeTimeProperty(lkl));
		addProperty(s, new TradeConditionsProperty(lkl));
		addProperty(s, new TradeStateProperty(lkl));
		addProperty(s, new TradedCurrencyProperty(TradeID.TRADED_CURRENCY, lkl));
		addProperty(s, new MinTradeVolumeProperty(TradeID.MIN_TRADE_VOLUME, lkl));
		addProperty(s, new OutsideSpreadProperty(lkl));
		addProperty(s, new ExecutionTimeProperty(lkl));
		addProperty(s, new ReportingTimeProperty(lkl)); 
		addProperty(s, new TradeReportIDProperty(lkl));
		
		addProperty(s, new LotSizeProperty(TradeID.ROUND_LOT_SIZE, lkl));
		addProperty(s, new TickRuleProperty(TradeID.TICK_RULE, lkl));
		addProperty(s, new PriceTypeProperty(TradeID.PRICE_TYPE, lkl));
		
		addProperty(s, new TradeTypeProperty(lkl));
		addProperty(s, new SecondaryTradeTypeProperty(lkl));
		addProperty(s, new TradePriceConditionProperty(lkl));
		addProperty(s, new OrderCategoryProperty(lkl));
		
		addProperty(s, new TradeRegPublicationTypeProperty(lkl));
		addProperty(s, new TradeRegPublicationReasonProperty(lkl));
		

		// Only flat nodes show side details in their own sheet; non-flat nodes show them in their
		// TradeSideNode children.
		if (flat) {

			Sheet.Set buySet = new Sheet.Set();
			buySet.setExpert(false);

			buySet.setName(SheetName.BUY_SIDE.toString());
			buySet.setPreferred(false);
			buySet.setShortDescription("Buy Side");
			s.put(buySet);

			Sheet.Set sellSet = new Sheet.Set();
			sellSet.setExpert(false);

			sellSet.setName(SheetName.SELL_SIDE.toString());
			sellSet.setPreferred(false);
			sellSet.setShortDescription("Sell Side");
			s.put(sellSet);


			// BUY
			Lookup buySide = Lookups.singleton(getPrivateTradeWrap().getBuySide());

			// Each side's properties read from a lookup holding just that side's TradeSide, so the
			// same property classes serve both sides under different IDs.
			addProperty(s, new AccountProperty(buySide, TradeSideID.ACCOUNT_BUY));
			addProperty(s, new ParticipantIDProperty(buySide, TradeSideID.PARTICIPANT_ID_BUY));


			addProperty(s, new TraderGroupIDProperty(buySide, TradeSideID.TRADER_GROUP_ID_BUY));
			addProperty(s, new TraderIDProperty(buySide, TradeSideID.TRADER_ID_BUY));
			addProperty(s, new SubIDProperty(buySide, TradeSideID.SUB_ID_BUY));
			addProperty(s, new OrderIDProperty(buySide, TradeSideID.ORDER_ID_BUY));
			addProperty(s, new QuoteIDProperty(buySide, TradeSideID.QUOTE_ID_BUY));
			addProperty(s, new OrderPriorityProperty(buySide, TradeSideID.ORDER_PRIORITY_BUY));

			addProperty(s, new ClientOrderIDProperty(buySide, TradeSideID.CLIENT_ORDER_ID_BUY));
			addProperty(s, new LotProperty(buySide, TradeSideID.LOT_BUY));
			addProperty(s, new TradeSideReportIDProperty(buySide, TradeSideID.TRADE_REPORT_ID_BUY));
			addProperty(s, new OrderCapacityProperty(buySide, TradeSideID.ORDER_CAPACITY_BUY));
			addProperty(s, new OrderOriginationProperty(buySide, TradeSideID.ORDER_ORIGINATION_BUY));

			// SELL
			Lookup sellSide = Lookups.singleton(getPrivateTradeWrap().getSellSide());

			addProperty(s, new AccountProperty(sellSide, TradeSideID.ACCOUNT_SELL));

			addProperty(s, new ParticipantIDProperty(sellSide, TradeSideID.PARTICIPANT_ID_SELL));

			addProperty(s, new TraderGroupIDProperty(sellSide, TradeSideID.TRADER_GROUP_ID_SELL));
			addProperty(s, new TraderIDProperty(sellSide, TradeSideID.TRADER_ID_SELL));

			addProperty(s, new SubIDProperty(sellSide, TradeSideID.SUB_ID_SELL));
			addProperty(s, new OrderIDProperty(sellSide, TradeSideID.ORDER_ID_SELL));
			addProperty(s, new QuoteIDProperty(sellSide, TradeSideID.QUOTE_ID_SELL));
			addProperty(s, new OrderPriorityProperty(sellSide, TradeSideID.ORDER_PRIORITY_SELL));


			addProperty(s, new ClientOrderIDProperty(sellSide, TradeSideID.CLIENT_ORDER_ID_SELL));

			addProperty(s, new LotProperty(sellSide, TradeSideID.LOT_SELL));
			addProperty(s, new TradeSideReportIDProperty(sellSide, TradeSideID.TRADE_REPORT_ID_SELL));
			addProperty(s, new OrderCapacityProperty(sellSide, TradeSideID.ORDER_CAPACITY_SELL));
			addProperty(s, new OrderOriginationProperty(sellSide, TradeSideID.ORDER_ORIGINATION_SELL));

			// BUYSELL

			Sheet.Set buySellSet = new Sheet.Set();
			buySellSet.setExpert(false);
			buySellSet.setName(SheetName.BUYSELL_SIDE.toString());
			buySellSet.setPreferred(false);
			buySellSet.setShortDescription(SheetName.BUYSELL_SIDE.description());
			s.put(buySellSet);

			// Each combined property wraps the buy and sell properties fetched by ID with
			// getProperty, so these calls must follow the per-side additions above.
			createTwoSideProperty(s, TradeSideID.ACCOUNT_BUYSELL, TradeSideID.ACCOUNT_BUY, TradeSideID.ACCOUNT_SELL);
			createTwoSideProperty(s, TradeSideID.PARTICIPANT_ID_BUYSELL, TradeSideID.PARTICIPANT_ID_BUY, TradeSideID.PARTICIPANT_ID_SELL);

			createTwoSideProperty(s, TradeSideID.TRADER_GROUP_ID_BUYSELL, TradeSideID.TRADER_GROUP_ID_BUY, TradeSideID.TRADER_GROUP_ID_SELL);
			createTwoSideProperty(s, TradeSideID.TRADER_ID_BUYSELL, TradeSideID.TRADER_ID_BUY, TradeSideID.TRADER_ID_SELL);

			createTwoSideProperty(s, TradeSideID.SUB_ID_BUYSELL, TradeSideID.SUB_ID_BUY, TradeSideID.SUB_ID_SELL);
			createTwoSideProperty(s, TradeSideID.ORDER_ID_BUYSELL, TradeSideID.ORDER_ID_BUY, TradeSideID.ORDER_ID_SELL);
			createTwoSideProperty(s, TradeSideID.QUOTE_ID_BUYSELL, TradeSideID.QUOTE_ID_BUY, TradeSideID.QUOTE_ID_SELL);
			createTwoSideProperty(s, TradeSideID.ORDER_PRIORITY_BUYSELL, TradeSideID.ORDER_PRIORITY_BUY, TradeSideID.ORDER_PRIORITY_SELL);


			createTwoSideProperty(s, TradeSideID.CLIENT_ORDER_ID_BUYSELL, TradeSideID.CLIENT_ORDER_ID_BUY, TradeSideID.CLIENT_ORDER_ID_SELL);
			createTwoSideProperty(s, TradeSideID.LOT_BUYSELL, TradeSideID.LOT_BUY, TradeSideID.LOT_SELL);
			createTwoSideProperty(s, TradeSideID.TRADE_REPORT_ID_BUYSELL, TradeSideID.TRADE_REPORT_ID_BUY, TradeSideID.TRADE_REPORT_ID_SELL);
			createTwoSideProperty(s, TradeSideID.ORDER_CAPACITY_BUYSELL, TradeSideID.ORDER_CAPACITY_BUY, TradeSideID.ORDER_CAPACITY_SELL);
			createTwoSideProperty(s, TradeSideID.ORDER_ORIGINATION_BUYSELL, TradeSideID.ORDER_ORIGINATION_BUY, TradeSideID.ORDER_ORIGINATION_SELL);
		}
		
		// System properties are added last, after all trade and side properties.
		addSystemSet(s);

		return s;
	}

	/**
	 * Pairs the already added buy and sell properties under one combined ID and adds the result to
	 * the sheet.
	 */
	final private void createTwoSideProperty(Sheet s, TradeSideID twoSide, TradeSideID buy, TradeSideID sell) {
		TwoSideProperty prop = new TwoSideProperty(twoSide, getProperty(buy), getProperty(sell));
		addProperty(s, prop);
	}

	/**
	 * Builds a prefix such as "P1 buys " when the active side is BUY and its participant is P1, or
	 * "P1 sells " for any other active side; with no active side the prefix is empty. Prefix,
	 * orderbook name, volume and price are then formatted by the bundle message
	 * TradeNodeShortDesc.
	 */
	@Override
	public String getShortDescription() {
		Side active = (Side) getProperty(TradeID.ACTIVE_SIDE).getValue();

		String str = "";

		if (active != null) {
			PrivateTrade.TradeSide s = getPrivateTradeWrap().getSide(active);
			String activeMember = s.getParticipantId();
			if (active == Side.BUY) {
				str = activeMember + " buys ";
			} else {
				str = activeMember + " sells ";
			}
		}

		String orderbookName = getProperty(TradeID.ORDERBOOK_DISPLAY_NAME).stringValue();
		String volume = getProperty(TradeID.VOLUME).stringValue();
		String price = getProperty(TradeID.PRICE).stringValue();

		return Bundle.TradeNodeShortDesc(str, orderbookName, volume, price);
	}

	/**
	 * The renderAsSuspended attribute is TRUE only for CANCELLED trades; every other attribute
	 * name is left to the superclass.
	 */
	@Override
	public Object getValue(String attributeName) {
		if ("renderAsSuspended".equals(attributeName)) {

			return getTradeState() == PrivateTrade.TradeState.CANCELLED ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.getValue(attributeName);
	}

	/**
	 * Lazy Children.Keys holding exactly two keys for the trade, one for BUY and one for SELL.
	 */
	static class TradeChildren extends Children.Keys<TradeSideKey> {

		final Lookup data;

		TradeChildren(Lookup data) {
			super(true);
			// The field is assigned before the lookup below because getLookup reads it.
			this.data = data;
			PrivateTradeWrap trade = getLookup().lookup(PrivateTradeWrap.class);
			String tradeID = trade.getTradeId();
			// Trades without a trade ID are keyed by their trade report ID; if both are null,
			// TradeSideKey throws IllegalArgumentException.
			if (tradeID == null) {
				tradeID = trade.getTradeReportId();
			}
			TradeSideKey[] keys = {new TradeSideKey(tradeID, Side.BUY), new TradeSideKey(tradeID, Side.SELL)};
			setKeys(keys);
		}

		Lookup getLookup() {
			return data;
		}

		/**
		 * Maps each key to one TradeSideNode for the matching side of the trade; any side other
		 * than BUY gets the sell side.
		 */
		@Override
		protected Node[] createNodes(TradeSideKey key) {

			PrivateTradeWrap trade = getLookup().lookup(PrivateTradeWrap.class);
			PrivateTrade.TradeSide ts;
			if (key.side == Side.BUY) {
				ts = trade.getBuySide();
			} else {
				ts = trade.getSellSide();
			}

			return new Node[]{new TradeSideNode(ts, key.side)};

		}
	}

	/**
	 * Identifies one side of one trade; equal keys let Children.Keys keep existing child nodes
	 * when keys are set again.
	 */
	static class TradeSideKey {

		final String id;
		final Side side;

		public TradeSideKey(String id, Side s) {

			if (id == null) {
				throw new IllegalArgumentException("TradeID cant be null");
			}

			if (s == null) {
				throw new IllegalArgumentException("Side cant be null");
			}

			this.id = id;
			side = s;
		}

		/**
		 * Keys match only when both side and ID are equal.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj != null && obj instanceof TradeSideKey) {
				TradeSideKey other = (TradeSideKey) obj;
				return (side == other.side) && other.id.equals(id);
			}
			return false;
		}

		/**
		 * Combines a constant, the side's hash shifted 16 bits and the ID's hash with XOR, so keys
		 * that are equal under equals also hash alike.
		 */
		@Override
		public int hashCode() {
			int hash = 3453453;
			hash ^= side.hashCode() << 16;

			hash ^= id.hashCode();

			return hash;
		}
	}

}
