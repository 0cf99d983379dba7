package se.fennevik.tradingclient.common.nodes.quote;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.openide.nodes.Children;
import org.openide.nodes.Sheet;
import org.openide.util.ContextAwareAction;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.EditableQuoteWrap;
import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.QuoteKey;
import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.fix.messages.enumeration.QuoteCancelType;
import se.fennevik.fix.messages.enumeration.QuoteResponseLevel;
import se.fennevik.marketmodel.PriceType;
import se.fennevik.marketmodel.PrivateQuote;
import se.fennevik.marketmodel.QuoteStatus;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.actions.Deletable;
import se.fennevik.tradingclient.common.nodes.AccountNode;
import se.fennevik.tradingclient.common.nodes.IsinIDProperty;
import se.fennevik.tradingclient.common.nodes.OrderbookNode;
import se.fennevik.tradingclient.common.nodes.SheetName;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.actions.QuoteActionManager;
import se.fennevik.tradingclient.common.nodes.actions.QuoteNodeAction;
import se.fennevik.tradingclient.common.nodes.market.LotSizeProperty;
import se.fennevik.tradingclient.common.nodes.market.MinTradeVolumeProperty;
import se.fennevik.tradingclient.common.nodes.market.OrderbookDisplayNameProperty;
import se.fennevik.tradingclient.common.nodes.market.OrderbookIDProperty;
import se.fennevik.tradingclient.common.nodes.market.PriceTypeProperty;
import se.fennevik.tradingclient.common.nodes.market.SegmentDisplayNameProperty;
import se.fennevik.tradingclient.common.nodes.market.TradedCurrencyProperty;
import se.fennevik.tradingclient.common.util.ClearCacheLookup;
import se.fennevik.tradingclient.common.util.RequestReplySupport;

/**
 * Quote Node
 */
public class QuoteNode extends TCAbstractNode implements AccountNode, OrderbookNode, Deletable {

  /**
   * Fallback for getRoundLotSizeOrDefault when the instrument's lot size is unknown.
   */
  public static final Long DEFAULT_ROUND_LOT_SIZE = 1L;
  /**
   * Returned by QuotePriceNode.getNextPriceTick when no neighbouring tick can be found.
   */
  public static final Integer DEFAULT_PRICE_TICK = 100;
  private static final Logger log = LoggerFactory.getLogger(QuoteNode.class.getName());
  protected final RequestReplySupport rrSupport = new RequestReplySupport();

  /**
   * Factory method to create a new QuoteNode for a PrivateQuoteWrap wrapping an existing PrivateQuote
   *
   * @param wrap wrapping the newPrivate Quote
   * @return new QuoteNode instance
   */
  public static QuoteNode createInstance(final PrivateQuoteWrap wrap) {
    // Fail fast here, since the constructor reads the wrap from the lookup straight away.
    if (wrap == null) {
      throw new NullPointerException("PrivateQuoteWrap cant be null in QuoteNode constructor");
    }
    Lookup l = ClearCacheLookup.singleton(wrap);
    return new QuoteNode(l);
  }

  public static QuoteNode createDummyInstance() {
    // The lookup holds both the wrap and the raw quote, so lookups for PrivateQuote, as in
    // QuotePartyIDPropertyW, also succeed on this dummy node.
    PrivateQuote quote = new PrivateQuote(null);
    PrivateQuoteWrap wrap = new PrivateQuoteWrap(QuoteKey.DUMMY_QUOTE_KYE, quote);
    Lookup l = Lookups.fixed(wrap, quote);
    return createInstance(l);
  }

  /**
   * Factory method to create a new QuoteNode for a Lookup node when there is a  PrivateQuoteWrap are available for processing
   *
   * @param lkl Lookup instance with a PrivateQuoteWrap registered
   * @return new QuoteNode instance
   */
  public static QuoteNode createInstance(final Lookup lkl) {
    return new QuoteNode(lkl);
  }

  /**
   * Constructor for QuoteNode will initialise the Node
   *
   * @param data PrivateQuoteWrap wrapping data source
   */
  QuoteNode(final Lookup data) {
    // The lookup must already hold a PrivateQuoteWrap; without one the next lines throw
    // NullPointerException.
    super(Children.LEAF, data);
    PrivateQuoteWrap quoteWrap = data.lookup(PrivateQuoteWrap.class);
    // Name and display name both come from the quote key. updateNode relies on the display name
    // not changing afterwards.
    setDisplayName(quoteWrap.getQuoteKey().toString());
    setIconBase(quoteWrap.getStatus());
    setName(quoteWrap.getQuoteKey().toString());
  }

  /**
   * fetch the underlying PrivateQuote object representing this Node
   *
   * @return PrivateQuote object for this Node
   */
  public final PrivateQuoteWrap getPrivateQuoteWrap() {
    return getLookup().lookup(PrivateQuoteWrap.class);
  }

  /**
   * fetch the key of the underlying PrivateQuote represented by this Node
   *
   * @return QuoteKey of the Private Quote being represented by this Node
   */
  public QuoteKey getQuoteKey() {
    return getPrivateQuoteWrap().getQuoteKey();
  }

  /**
   * fetch the Id of this PrivateQuote
   *
   * @return quoteID
   */
  public String getQuoteId() {
    return getPrivateQuoteWrap().getQuoteId();
  }

  /**
   * fetch the Buy side price
   *
   * @return Integer BuyPrice
   */
  public Integer getBuyPrice() {
    return getPrivateQuoteWrap().getBuyPrice();
  }

  /**
   * fetch the SellPrice side price
   *
   * @return Integer SellPrice
   */
  public Integer getSellPrice() {
    return getPrivateQuoteWrap().getSellPrice();
  }

  public Long getAvailableBuyVolume() {
    return getPrivateQuoteWrap().getAvailBuyVolume();
  }

  public Long getAvailableSellVolume() {
    return getPrivateQuoteWrap().getAvailSellVolume();
  }

  public Long getTotalBuyVolume() {
    return getPrivateQuoteWrap().getTotalBuyVolume();
  }

  public Long getTotalSellVolume() {
    return getPrivateQuoteWrap().getTotalSellVolume();
  }

  public Long getTradedBuyVolume() {
    return getPrivateQuoteWrap().getTradedBuyVolume();
  }

  public Long getTradedSellVolume() {
    return getPrivateQuoteWrap().getTradedSellVolume();
  }

  public QuoteStatus getStatus() {
    return getPrivateQuoteWrap().getStatus();
  }

  public int getMinTradeVolume() {
    // The value is cast and unboxed, so a null property value raises NullPointerException. The
    // property is only present once createSheet has run.
    return (Integer) getProperty(QuoteID.MIN_TRADE_VOLUME).getValue();
  }

  public PriceType getPriceType() {
    PriceTypeProperty ptp = (PriceTypeProperty) getProperty(QuoteID.PRICE_TYPE);
    return ptp.getValue();
  }

  public QuoteCancelType getQuoteCancelType() {
    return getPrivateQuoteWrap().getQuoteCancelType();
  }

  /**
   * fetch the Account associated with this PrivateQuoteWrap
   *
   * @return Account
   */
  @Override
  public String getAccount() {
    return getPrivateQuoteWrap().getAccount();
  }

  /*
   * (non-Javadoc)
   * @see se.fennevik.tradingclient.common.nodes.OrderbookNode#getOrderbookID()
   */
  @Override
  public String getOrderbookID() {
    return getPrivateQuoteWrap().getOrderBookId();
  }

  @Override
  public Long getRoundLotSizeOrDefault() {
    Long size = getRoundLotSize();
    // Example: with no instrument loaded for the orderbook, this returns 1.
    if (size == null) {
      return DEFAULT_ROUND_LOT_SIZE;
    }
    return size;
  }

  @Override
  public Long getRoundLotSize() {
    // Returns null when the orderbook ID is null or its instrument is not loaded. Callers must
    // handle that case.
    String orderbookID = getOrderbookID();
    if (orderbookID != null) {
      InstrumentWrap instrument = TCUtilities.getInstrument(orderbookID);
      if (instrument != null) {
        return instrument.getTradingRulesWrapWithDefaults().getRoundLotSize();
      }
    }

    log.trace("LotSize not known, Instrument may not have been loaded");
    return null;
  }

  /*
   * (non-Javadoc)
   * @see se.fennevik.tradingclient.common.nodes.OrderbookNode#getTradedCurrency()
   */
  @Override
  public String getTradedCurrency() {
    String orderbookID = getOrderbookID();
    // Like getRoundLotSize, this gives null until the instrument for the orderbook is known.
    if (orderbookID != null) {
      InstrumentWrap instrument = TCUtilities.getInstrument(orderbookID);
      if (instrument != null) {
        return instrument.getTradingRulesWrapWithDefaults().getTradedCurrency();
      }
    }
    return null;
  }

  @Override
  public String getOrderbookDisplayName() {
    return (String) getProperty(QuoteID.ORDERBOOK_DISPLAY_NAME).getValue();
  }

  /*
   * (non-Javadoc)
   * @see se.fennevik.tradingclient.common.actions.Deletable#delete()
   */
  @Override
  public void delete() {
    ContextAwareAction action = QuoteActionManager.getInstance().getDeleteAction();
    // The delete action is bound to this node only, so its enabled state reflects this quote
    // alone.
    Lookup lkl = Lookups.singleton(this);
    Action delAction = action.createContextAwareInstance(lkl);
    if (delAction.isEnabled()) {
      delAction.actionPerformed(new ActionEvent(this, 20, "DeleteQuote"));
    } else {
      // A disabled action is not an error. The user gets a beep instead.
      log.trace("DeleteQuoteAction is not enabled");
      TCUtilities.errorBeep();
    }
  }

  /**
   * queries lookup for a list of Action objects to be part of this Node Action Collection
   *
   * @param contex not used
   * @return Array of Actions (may be of size 0 but never null)
   */
  @Override
  public Action[] getActions(final boolean contex) {
    // These actions are returned unbound, unlike getPreferredAction, which binds one to this node.
    Collection<? extends QuoteNodeAction> actionList = Lookup.getDefault().lookupAll(QuoteNodeAction.class);
    return actionList.toArray(new Action[actionList.size()]);
  }

  /*
   * queries lookup for a QuoteNodeAction and returns an instance of it bound to this Node, or null if none is registered
   */
  public Action getPreferredAction() {
    // Only the first registered QuoteNodeAction is used.
    QuoteNodeAction quoteAction = Lookup.getDefault().lookup(QuoteNodeAction.class);
    if (quoteAction == null) {
      log.debug("No QuoteNodeAction found in lookup getPreferredAction will return null");
      return null;
    }
    Lookup thisNode = Lookups.singleton(this);
    return quoteAction.createContextAwareInstance(thisNode);
  }

  /**
   * fetch the current value of the RequestSupport callback for this node
   *
   * @return this nodes current RequestCallback
   */
  public RequestCallback getRequestCallback() {
    return rrSupport;
  }

  /**
   * Add a Request Listener to the Request support impl
   *
   * @param rc the request listener to be added
   */
  public void addRequestListener(final RequestCallback rc) {
    rrSupport.addRequestListener(rc);
  }

  /**
   * Remove a Request Listener to the Request support impl
   *
   * @param rc the request listener to be removed
   */
  public void removeRequestListener(final RequestCallback rc) {
    rrSupport.removeRequestListener(rc);
  }

  /**
   * Creates an editable copy of this quote prepared for a delete request
   *
   * @return the Wrapped delete quote
   */
  public PrivateQuoteWrap createDeleteQuote() {
    EditableQuoteWrap wrap = new EditableQuoteWrap(getPrivateQuoteWrap());
    // The response level comes from the client defaults, and the owner sub ID is the current
    // user's rather than the quote's.
    QuoteResponseLevel level = TCUtilities.getDefaultQuoteResponseLevel();
    wrap.setQuoteResponseLevel(level);
    wrap.setOwnerSubId(TCUtilities.getUserID());
    return wrap;
  }

  /**
   * Sets the icon based on the state of its underlying PrivateQuote.
   */
  protected void updateIconBase() {
    QuoteStatus status = getStatus();
    setIconBase(status);
  }

  private void setIconBase(final QuoteStatus status) {
    // A null status makes this switch throw. Only ACCEPTED and PARTIALLY_FILLED get the live icon;
    // every other status shows the deleted icon.
    switch (status) {
      case ACCEPTED:
      case PARTIALLY_FILLED:
        setIconBaseWithExtension("se/fennevik/tradingclient/common/resources/quote.png");
        break;
      default:
        setIconBaseWithExtension("se/fennevik/tradingclient/common/resources/quote_deleted.png");
        break;
    }
  }

  /*
   * (non-Javadoc)
   * @see se.fennevik.tradingclient.common.nodes.TCAbstractNode#getShortDescription()
   */
  @Override
  public String getShortDescription() {
    // Relies on the properties added in createSheet. A missing one makes getProperty unusable
    // here.
    String orderbookName = getProperty(QuoteID.ORDERBOOK_DISPLAY_NAME).stringValue();
    String buyVolume = getProperty(QuoteID.TOTAL_BUY_VOLUME).stringValue();
    String buyPrice = getProperty(QuoteID.BUY_PRICE).stringValue();
    String sellVolume = getProperty(QuoteID.TOTAL_SELL_VOLUME).stringValue();
    String sellPrice = getProperty(QuoteID.SELL_PRICE).stringValue();

    // The fixed part is 13 chars: " Buy " (5) + "@" (1) + " Sell " (6) + "@" (1).
    StringBuilder sb = new StringBuilder(orderbookName.length() + buyVolume.length() + buyPrice.length()
            + sellVolume.length() + sellPrice.length() + 13);
    sb.append(orderbookName);
    sb.append(" Buy ").
            append(buyVolume).append("@").append(buyPrice);
    sb.append(" Sell ").append(sellVolume).append("@").append(sellPrice);
    return sb.toString();
  }

  @Override
  protected Sheet createSheet() {
    Sheet sheet = super.createSheet();

    sheet.put(createSet(SheetName.ACCOUNT, "Account"));
    sheet.put(createSet(SheetName.EXPERT, "Extras"));
    sheet.put(createSet(SheetName.PARTY_IDS, "Party ID"));

    Lookup lkl = getLookup();

    // getPriceType, getMinTradeVolume, getOrderbookDisplayName and getShortDescription look these
    // properties up by ID, so each must stay registered.
    addProperty(sheet, new OrderbookIDProperty(QuoteID.ORDERBOOK_ID, lkl));
    addProperty(sheet, new OrderbookDisplayNameProperty(QuoteID.ORDERBOOK_DISPLAY_NAME, lkl));
    addProperty(sheet, new IsinIDProperty(QuoteID.ISIN, lkl));
    addProperty(sheet, new SegmentDisplayNameProperty(QuoteID.SEGMENT_DISPLAY_NAME, lkl));

    addProperty(sheet, new QuoteIDProperty(lkl));

    addProperty(sheet, new QuoteBuyPriceProperty(lkl));

    addProperty(sheet, new QuoteTotalBuyVolumeProperty(lkl));
    addProperty(sheet, new QuoteAvailableBuyVolumeProperty(lkl));
    addProperty(sheet, new QuoteTradedBuyVolumeProperty(lkl));

    addProperty(sheet, new QuoteSellPriceProperty(lkl));

    addProperty(sheet, new QuoteTotalSellVolumeProperty(lkl));
    addProperty(sheet, new QuoteAvailableSellVolumeProperty(lkl));
    addProperty(sheet, new QuoteTradedSellVolumeProperty(lkl));

    addProperty(sheet, new QuoteTimeStampProperty(lkl));

    addProperty(sheet, new QuoteStatusProperty(lkl));

    addProperty(sheet, new QuoteOwnerParticipantIDProperty(lkl));
    addProperty(sheet, new QuoteOwnerTraderGroupIDProperty(lkl));
    addProperty(sheet, new QuoteOwnerSubIDProperty(lkl));

    addProperty(sheet, new TradedCurrencyProperty(QuoteID.TRADED_CURRENCY, lkl));
    addProperty(sheet, new PriceTypeProperty(QuoteID.PRICE_TYPE, lkl));
    addProperty(sheet, new LotSizeProperty(QuoteID.ROUND_LOT_SIZE, lkl));
    addProperty(sheet, new MinTradeVolumeProperty(QuoteID.MIN_TRADE_VOLUME, lkl));
    addProperty(sheet, new QuoteBuyPriceTickRuleProperty(lkl));
    addProperty(sheet, new QuoteSellPriceTickRuleProperty(lkl));

    addProperty(sheet, new QuoteAccountProperty(lkl));
    addProperty(sheet, new QuoteValidationSupportProperty(lkl));
    addProperty(sheet, new QuotePartyIDProperty(lkl));
    addSystemSet(sheet);
    return sheet;
  }

  /**
   * Refreshes the node and its icon and fires a display name change. Node changed events
   * must only occur in the EDT, so calls from other threads are rescheduled there.
   */
  @Override
  public void updateNode() {
    if (SwingUtilities.isEventDispatchThread()) {
      if (log.isTraceEnabled()) {
        log.trace("Update Node called on {} this will generate a table event", getQuoteKey());
      }
      super.updateNode();
      updateIconBase();
      // The old value is a placeholder that differs from the current name, so listeners see a
      // change even though the name itself stays the same.
      fireDisplayNameChange("foo", getDisplayName());   //display name should be static
    } else {
      // The rescheduled call re-enters updateNode on the EDT and takes the first branch. Off-EDT
      // callers return before the refresh has happened.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          updateNode();
        }
      });
    }
  }

  private Sheet.Set createSet(final SheetName sheet, final String shortDescription) {
    Sheet.Set set = new Sheet.Set();
    set.setExpert(true);
    set.setName(sheet.toString());
    set.setPreferred(false);
    set.setShortDescription(shortDescription);
    set.setPreferred(false);
    return set;
  }
}
