/*
 * Backs the order entry and modify editor. The factories build the lookup the node wraps: a fixed
 * lookup holding a fresh or copied PrivateOrder plus its wrap for NEW, or
 * DynamicEditableOrderLookup around an existing wrap for MODIFY. The constructor registers the
 * named toggle and selection actions and a "SendToServer" action picked by edit mode. It also
 * builds the property sheet and listens to the lookup's PrivateOrderWrap result, so a change there
 * refreshes every property. createRequest turns the current order into a Requester on the private
 * channel; it reports any failure through rrSupport and returns null.
 */
package se.fennevik.tradingclient.common.nodes.order;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

import org.openide.nodes.Sheet;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.lookup.Lookups;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.cf.scs.Requester;
import se.fennevik.cf.util.CFException;
import se.fennevik.cf.util.DOMUtil;
import se.fennevik.fix.messages.enumeration.AuctionType;
import se.fennevik.marketmodel.MarketOrderRule;
import se.fennevik.marketmodel.OrderAttributeType;
import se.fennevik.marketmodel.OrderCapacity;
import se.fennevik.marketmodel.OrderOrigination;
import se.fennevik.marketmodel.OrderRestriction;
import se.fennevik.marketmodel.PartyId;
import se.fennevik.marketmodel.PartyIds;
import se.fennevik.marketmodel.PartyRole;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.marketmodel.Side;
import se.fennevik.marketmodel.UnmanagedOrderAction;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.EditMode;
import se.fennevik.tradingclient.common.nodes.PriceEditNode;
import se.fennevik.tradingclient.common.nodes.PricePropertyW;
import se.fennevik.tradingclient.common.nodes.SendNode;
import se.fennevik.tradingclient.common.nodes.actions.OrderAttributeAction;
import se.fennevik.tradingclient.common.nodes.actions.OrderAuctionTypeAction;
import se.fennevik.tradingclient.common.nodes.actions.OrderCapacityAction;
import se.fennevik.tradingclient.common.nodes.actions.OrderOriginationAction;
import se.fennevik.tradingclient.common.nodes.actions.OrderRestrictionAction;
import se.fennevik.tradingclient.common.nodes.actions.OrderSweepOrderbookAction;
import se.fennevik.tradingclient.common.nodes.actions.OrderTypeAction;
import se.fennevik.tradingclient.common.nodes.actions.PartyIDAction;
import se.fennevik.tradingclient.common.nodes.actions.RefreshWhenAction;
import se.fennevik.tradingclient.common.nodes.actions.SelectFixedAction;
import se.fennevik.tradingclient.common.nodes.actions.SelectRandomAction;
import se.fennevik.tradingclient.common.nodes.actions.SendActionDelegate;
import se.fennevik.tradingclient.common.nodes.actions.SideAction;
import se.fennevik.tradingclient.common.nodes.actions.ToggleIcebergAction;
import se.fennevik.tradingclient.common.nodes.actions.ToogleSuspendedAction;
import se.fennevik.tradingclient.common.nodes.actions.UMOAction;
import se.fennevik.tradingclient.common.nodes.market.LotSizeProperty;
import se.fennevik.tradingclient.common.nodes.market.MinTradeVolumeProperty;
import se.fennevik.tradingclient.common.nodes.market.OrderbookDisplayNameProperty;
import se.fennevik.tradingclient.common.nodes.market.PriceTypeProperty;
import se.fennevik.tradingclient.common.nodes.market.SegmentDisplayNameProperty;
import se.fennevik.tradingclient.common.nodes.market.TickRuleProperty;
import se.fennevik.tradingclient.common.nodes.market.TradedCurrencyProperty;
import se.fennevik.tradingclient.common.util.DynamicEditableOrderLookup;

/**
 * A node that listens to its own lookup result: it is both the editor of the order and the
 * LookupListener that refreshes it.
 */
public class EditableOrderNode extends OrderNode implements SendNode,PriceEditNode, LookupListener {
  
  /**
   * Keys under which the constructor registers actions with addAction; the same strings are needed
   * to fetch an action again.
   */
  public static final String TOOGLE_SUSPENDED_ACTION = "ToogleSuspend";
  public static final String TOOGLE_ICEBERG_ACTION = "Toogle Iceberg";
  public static final String REFRESH_FIXED_ACTION = "Set Fixed";
  public static final String REFRESH_RANDOM_ACTION = "Set Random";
  
  /**
   * Refresh-when keys are "RW." plus the enum's toString, so each key is tied to one RefreshWhen
   * constant.
   */
  public static final String REFRESH_IMMEDIATE_ACTION = "RW." + PrivateOrder.RefreshWhen.IMMEDIATE.toString();
  public static final String REFRESH_IMMEDIATE_HIGHER_ACTION = "RW." + PrivateOrder.RefreshWhen.IMMEDIATE_HIGHER.toString();
  public static final String REFRESH_EXHAUST_ACTION = "RW." + PrivateOrder.RefreshWhen.EXHAUST.toString();
 
  /**
   * Unmanaged-order-action keys use the prefix "UOA." followed by the enum name.
   */
  public static final String UMO_NONE_ACTION = "UOA."+ UnmanagedOrderAction.NONE.toString();
  public static final String UMO_CANCEL_ACTION ="UOA."+ UnmanagedOrderAction.CANCEL.toString();
  public static final String UMO_SUSPEND_ACTION = "UOA."+UnmanagedOrderAction.SUSPEND.toString();

  /**
   * Order restriction keys, and the auction type key below, share the "OR." prefix, so their
   * suffixes must stay distinct.
   */
  public static final String OR_ISSUER_HOLDING_ACTION ="OR."+ OrderRestriction.ISSUER_HOLDING;
  public static final String OR_PRICE_STABILIZATION_ACTION = "OR."+ OrderRestriction.ISSUE_PRICE_STABILIZATION;
  // Order Auction type
  public static final String OR_AUCTION_TYPE_QOD_AUTO_ACTION = "OR." + AuctionType.QodAuto;
  public static final String OR_SWEEP_ORDERBOOK = "SWEEP_ORDERBOOK";


  // Order Attribution
  public static final String OA_LIQUIDITY_PROVISION_ACTIVITY_ORDER_ACTION = "OA."+ OrderAttributeType.LIQUIDITY_PROVISION_ACTIVITY_ORDER;
  public static final String OA_RISK_REDUCTION_ORDER = "OA."+ OrderAttributeType.RISK_REDUCTION_ORDER;
  public static final String OA_SYSTEMATIC_INTERNALIZER_ORDER_ACTION = "OA."+ OrderAttributeType.SYSTEMATIC_INTERNALIZER_ORDER;

  /**
   * Party ID keys, one per PartyRole; each matching PartyIDAction edits the PARTY_IDS property for
   * that role.
   */
  public static final String PI_CLIENT_ID_ACTION = "PI." + PartyRole.CLIENT_ID;
  public static final String PI_EXECUTION_TRADER_ACTION = "PI." + PartyRole.EXECUTING_TRADER;
  public static final String PI_INVESTMENT_DECISION_ACTION = "PI." + PartyRole.INVESTMENT_DECISION_MAKER;

  /**
   * Order capacity keys use the prefix "OC.", one per capacity offered.
   */
  public static final String OC_MATCHED_PRINCIPAL_TRADING_ACTION = "OC." + OrderCapacity.MATCHED_PRINCIPAL_TRADING;
  public static final String OC_DEALING_ON_OWN_ACCOUNT_ACTION = "OC." + OrderCapacity.DEALING_ON_OWN_ACCOUNT;
  public static final String OC_OTHER_ACTION = "OC." + OrderCapacity.OTHER;

  /**
   * The only order origination key, for DEA.
   */
  public static final String OO_DEA_ACTION = "OO." + OrderOrigination.DEA;
  
  /**
   * Besides keying the side actions, these two strings are the label SendNewAction shows for the
   * current side.
   */
  public static final String BUY_ACTION = "Buy";
  public static final String SELL_ACTION = "Sell";
  public static final String ORDER_TYPE_LIMIT_ACTION = "OT." + PrivateOrder.OrderType.LIMIT.toString();
  public static final String ORDER_TYPE_MARKET_ACTION = "OT." + PrivateOrder.OrderType.MARKET.toString();

  
  private static final Logger log = LoggerFactory.getLogger(EditableOrderNode.class.getName());
  
  /**
   * Icons are loaded once per class from the classpath; the false argument asks for the
   * unlocalized resource.
   */
  private static final Icon ICEBERG_ICON = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/common/resources/iceberg.png", false);
  private static final Icon SUSPEND_ICON = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/common/resources/suspend.png", false);
  /**
   * This flag is only set and read through its accessor pair; nothing else in this class consults
   * it.
   */
  private boolean filledByHttpRequest = false;

  // Factory method for new orders
  public static EditableOrderNode createInstance(Side s, String instrumentID) {
	  // A new order starts with round-lot volume, price 0, the literal id "Order" and LIMIT type
	  // until the user edits it.
	  PrivateOrder order= new PrivateOrder(instrumentID, s);
	  // Default= round lot size.
	  order.setOrderVolume(DEFAULT_ROUND_LOT_SIZE);
      order.setPrice(0);
      order.setOrderId("Order");
		  order.setOrderType(PrivateOrder.OrderType.LIMIT);

      // The owner sub id is the logged-in user's ID taken from TCUtilities.
      String userID = TCUtilities.getUserID();
      order.setOwnerSubId(userID);

      PrivateOrderWrap wrap = new PrivateOrderWrap(order);      
		  // Both the order and its wrap go into a fixed lookup, so properties can find either; a
		  // fixed lookup never changes content, so resultChanged has nothing to report for this
		  // node.
		  Lookup uppsala = Lookups.fixed(order, wrap);
		  return new EditableOrderNode(uppsala, EditMode.NEW);
	  }
  
  // Factory method for updates - is passed an OrderNode
  public static EditableOrderNode createModifyInstance(OrderNode node) {
	  // The existing wrap is not copied here; DynamicEditableOrderLookup is built around it and
	  // the node edits in MODIFY mode.
	  PrivateOrderWrap readOnly = node.getPrivateOrderWrap();
	  Lookup uppsala = DynamicEditableOrderLookup.createInstance(readOnly);
	  return new EditableOrderNode(uppsala, EditMode.MODIFY);	
  }

  // Factory method for copy - is passed an OrderNode
  public static EditableOrderNode createNewInstance(OrderNode node) {
    PrivateOrderWrap readOnly = node.getPrivateOrderWrap();
    // The new order is built from readOnly.copy(), wrapped afresh and put in a fixed lookup, so
    // the copy is sent as a NEW order like one from createInstance.
    PrivateOrder backing = readOnly.copy();
    PrivateOrderWrap newReadOnly = new PrivateOrderWrap(backing);   
    Lookup uppsala = Lookups.fixed(backing, newReadOnly);
    return new EditableOrderNode(uppsala, EditMode.NEW);
    }

  /**
   * Fixed at construction; it decides the node name, which send action is registered, which side
   * property is shown and the request type.
   */
  private final EditMode editMode;
  /**
   * Held in a field so the result, and the listener on it, lives as long as the node; an
   * unreferenced Lookup.Result can be garbage collected and stop notifying.
   */
  final Lookup.Result result;

  private EditableOrderNode(Lookup lookup, EditMode mode){
    super(lookup);
    editMode= mode;

    addAction(TOOGLE_SUSPENDED_ACTION, new ToogleSuspendedAction(this));
    addAction(TOOGLE_ICEBERG_ACTION, new ToggleIcebergAction(this));
    addAction(REFRESH_FIXED_ACTION, new SelectFixedAction(this));
    addAction(REFRESH_RANDOM_ACTION, new SelectRandomAction(this));
    
    Action ria = new RefreshWhenAction(this, PrivateOrder.RefreshWhen.IMMEDIATE);
    addAction(REFRESH_IMMEDIATE_ACTION, ria);

    addAction(REFRESH_EXHAUST_ACTION, new RefreshWhenAction(this, PrivateOrder.RefreshWhen.EXHAUST));

    addAction(SELL_ACTION, new SideAction(this, Side.SELL));
    addAction(BUY_ACTION, new SideAction(this, Side.BUY));

    addAction(UMO_NONE_ACTION,new UMOAction(this, UnmanagedOrderAction.NONE));
    addAction(UMO_SUSPEND_ACTION,new UMOAction(this, UnmanagedOrderAction.SUSPEND));
    addAction(UMO_CANCEL_ACTION, new UMOAction(this, UnmanagedOrderAction.CANCEL));
    
    addAction(ORDER_TYPE_LIMIT_ACTION, new OrderTypeAction(this, PrivateOrder.OrderType.LIMIT));
    addAction(ORDER_TYPE_MARKET_ACTION, new OrderTypeAction(this, PrivateOrder.OrderType.MARKET));
    
    // The send action's lookup carries this node and the request type; getSendAction fetches it
    // back by the "SendToServer" key.
    if(editMode==EditMode.NEW){
    	Lookup l = Lookups.fixed(this, RequestType.NEW);
    	addAction("SendToServer", new SendNewAction(l));
    } else {
    	Lookup l = Lookups.fixed(this, RequestType.MODIFY);
      	addAction("SendToServer", new SendModifyAction(l));
    }
    // editMode must already be set here, because getSheet runs createSheet, and createSheet calls
    // isModifyMode to choose between the read-only and editable side property.
    getSheet();

    addAction(OR_PRICE_STABILIZATION_ACTION, new OrderRestrictionAction(this,OrderRestriction.ISSUE_PRICE_STABILIZATION));
    addAction(OR_ISSUER_HOLDING_ACTION, new OrderRestrictionAction(this,OrderRestriction.ISSUER_HOLDING));
    addAction(OR_AUCTION_TYPE_QOD_AUTO_ACTION,new OrderAuctionTypeAction(this,AuctionType.QodAuto));
    addAction(OR_SWEEP_ORDERBOOK,(new OrderSweepOrderbookAction(this)));

    addAction(OA_LIQUIDITY_PROVISION_ACTIVITY_ORDER_ACTION, new OrderAttributeAction(this,OrderAttributeType.LIQUIDITY_PROVISION_ACTIVITY_ORDER));
    addAction(OA_RISK_REDUCTION_ORDER,new OrderAttributeAction(this,OrderAttributeType.RISK_REDUCTION_ORDER));
    addAction(OA_SYSTEMATIC_INTERNALIZER_ORDER_ACTION,(new OrderAttributeAction(this,OrderAttributeType.SYSTEMATIC_INTERNALIZER_ORDER)));

    // Each PartyIDAction gets its role and the PARTY_IDS property id, so all three edit the same
    // PartyIds collection.
    addAction(PI_CLIENT_ID_ACTION, new PartyIDAction(this, PartyRole.CLIENT_ID , OrderID.PARTY_IDS));
    addAction(PI_EXECUTION_TRADER_ACTION, new PartyIDAction(this, PartyRole.EXECUTING_TRADER , OrderID.PARTY_IDS));
    addAction(PI_INVESTMENT_DECISION_ACTION, new PartyIDAction(this, PartyRole.INVESTMENT_DECISION_MAKER , OrderID.PARTY_IDS));

    addAction(OC_DEALING_ON_OWN_ACCOUNT_ACTION, new OrderCapacityAction(this,OrderCapacity.DEALING_ON_OWN_ACCOUNT));
    addAction(OC_MATCHED_PRINCIPAL_TRADING_ACTION,(new OrderCapacityAction(this,OrderCapacity.MATCHED_PRINCIPAL_TRADING)));
    addAction(OC_OTHER_ACTION,(new OrderCapacityAction(this,OrderCapacity.OTHER)));

    addAction(OO_DEA_ACTION,(new OrderOriginationAction(this,OrderOrigination.DEA)));

    result = getLookup().lookupResult(PrivateOrderWrap.class);
    // allItems() is called once so the result starts tracking the lookup; a Lookup.Result does not
    // fire change events until its items have been asked for.
    result.allItems();
    result.addLookupListener(this);
    
    // The short description is refreshed only when price, volume or orderbook id change; any other
    // property change leaves it as it was.
    addPropertyChangeListener(new PropertyChangeListener(){
      
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        if(OrderID.PRICE.is(evt) || 
            OrderID.ORDER_VOLUME.is(evt) || 
            OrderID.ORDERBOOK_ID.is(evt)){
          
          fireShortDescriptionChange("", getShortDescription());
        }
      }
      
    });
    
  }

  @Override
  public void resultChanged(LookupEvent ev){
    updateNode();
  }

  @Override
  public void updateNode(){
    super.updateNode();
    // A null property name tells listeners that every property may have changed, so sheets and
    // actions re-read all values.
    firePropertyChange(null, null, null);
    
  }
  
  @Override
  public String getName() {
    // The name follows edit mode only, and the display name reuses it, so every node in a given
    // mode shows the same title.
    return (editMode == EditMode.NEW) ? "New Order" : "Edit Order";
  }
  
  @Override
  public String getDisplayName() {
    return getName();
  }

  /**
   * Reads the AllowMarketOrder flag from the instrument XML. There is no instrument when a segment
   * or nothing is selected, and then the answer is true. Otherwise it walks all nodes, and the
   * first whose name matches case-insensitively decides via Boolean.parseBoolean: "TRUE" gives
   * true, "yes" gives false. A missing node or a CFException while parsing also yields true.
   */
  public boolean isMarketOrderAllowed(){
    String NODE_NAME = "AllowMarketOrder";
    InstrumentWrap instrumentWrap = TCUtilities.getInstrument(getOrderbookID());
    if (instrumentWrap == null) {
      log.info("No instrument found to determine if market order type is allowed - selected segment or nothing.");
      return true;
    } else {
      try {
        String xml = instrumentWrap.getXML();
        log.info("Content of selected instrument XML: {}",xml);
        Document doc = DOMUtil.create(xml);
        List<Node> nodes= DOMUtil.getAllSubnodesRecursively(doc);
        for(Node node: nodes){
          if(node.getNodeName().equalsIgnoreCase(NODE_NAME)){
            boolean result = Boolean.parseBoolean(node.getTextContent());
            log.info("MarketOrderAllowed for instrument {}: {}", getOrderID(), result);
            return result;
          }
        }
      } catch (CFException ex) {
        Exceptions.printStackTrace(ex);
      }
    }
    return true;
  }
  
  /**
   * True when no instrument is found for the orderbook; otherwise true only if the instrument's
   * trading rules with defaults list MarketOrderRule.OrderProtection.
   */
  public boolean isOrderProtectionEnabled() {
    // Find the right instrument (eq,deriv, fund...)
    InstrumentWrap instrumentWrap = TCUtilities.getInstrument(getOrderbookID());
    if (instrumentWrap == null) {
      log.info("No instrument found to determine if order protection is enabled - selected segment or nothing.");
      return true;
      
    } else {
      return instrumentWrap.getTradingRulesWrapWithDefaults().getMarketOrderRules().contains(MarketOrderRule.OrderProtection);
    }
  }

  /**
   * Returns the mode in which the PrivateOrder is being edited.
   */

  public EditMode getEditMode(){
    return editMode;
  }

  public boolean isModifyMode(){
    return editMode == EditMode.MODIFY;
  }

  public boolean isNewMode(){
    return editMode == EditMode.NEW;
  }

  public RequestType getSendRequestType(){
    // Maps NEW and MODIFY to the matching RequestType; any other mode throws
    // IllegalStateException.
    switch(editMode){
      case NEW: return RequestType.NEW;
      case MODIFY: return RequestType.MODIFY;
      default: throw new IllegalStateException("No support for editMode "+editMode);
    }
  }

  public String getOrderbookID(){
    // Reads through the node's property value rather than the order, cast to String, so callers
    // see what the sheet holds.
    return (String) getPropertyValue(OrderID.ORDERBOOK_ID);
  }

  public Side getSide(){
    // Side comes from the SIDE property value, cast to Side; a null value passes through as null.
    return (Side) getPropertyValue(OrderID.SIDE);
  }

  public String getID(){
    return getOrderID();
  }

  public PartyIds<PartyId.ShortCode> getPartyIDs(){
    // Unchecked cast: the generic type of the stored PartyIds is not verified at runtime.
    return (PartyIds<PartyId.ShortCode>) getPropertyValue(OrderID.PARTY_IDS);
  }

  public String getOrderCapacity(){
    return (String) getPropertyValue(OrderID.ORDER_CAPACITY);
  }


  @Override
  @Deprecated
  public void setPrice(Integer price){
    // Writes straight to the backing PrivateOrder, bypassing the price property on the sheet.
    getPrivateOrder().setPrice(price);
  }

  @Override
  protected Sheet createSheet() {
	
    // Starts from the base sheet and adds editable variants that read and write through this
    // node's lookup.
    Sheet sheet = super.createSheet();
    Lookup lkl = getLookup();
    addProperty(sheet, new PricePropertyW(lkl,this));
    // In MODIFY mode the side is shown read-only; in NEW mode it is editable, seeded with the
    // wrap's current side.
    addProperty(sheet, isModifyMode() ? new SideProperty(lkl) : new SidePropertyW(lkl,this,
        getPrivateOrderWrap().getSide()));    
    // This property takes the node and the current order book id directly instead of the lookup.
    addProperty(sheet, new OrderbookIDPropertyW(this,
        getPrivateOrderWrap()
                .getOrderBookId()));
    addProperty(sheet, new IsinIDPropertyW(lkl,this));
    addProperty(sheet, new OrderVolumePropertyW(lkl,this));
    addProperty(sheet, new StatusPropertyW(lkl,this));
    addProperty(sheet, new TimeInForcePropertyW(lkl,this));
    addProperty(sheet, new ExpireTimePropertyW(lkl,this));
    addProperty(sheet, new AccountPropertyW(lkl,this));
    addProperty(sheet, new OrderRestrictionPropertyW(lkl,this));        
    addProperty(sheet, new RefreshMethodPropertyW(lkl,this));
    addProperty(sheet, new DisplayVolumePropertyW(lkl,this));
    addProperty(sheet, new RefreshWhenPropertyW(lkl,this));
    addProperty(sheet, new RefreshVolumeLowPropertyW(lkl,this));
    addProperty(sheet, new RefreshVolumeHighPropertyW(lkl,this));
    addProperty(sheet, new RefreshVolumeMinIncrementW(lkl,this));    
    addProperty(sheet, new UnmanagedOrderActionPropertyW(lkl,this));
    addProperty(sheet, new OrderTypePropertyW(lkl,this));
    addProperty(sheet, new OrderAuctionTypePropertyW(lkl,this));
    addProperty(sheet, new SweepOrderbookPropertyW(lkl,this));
    addProperty(sheet, new OrderAttributePropertyW(lkl,this));    
    addProperty(sheet, new PartyIDPropertyW(lkl,this));
    addProperty(sheet, new OrderCapacityPropertyW(lkl,this));
    addProperty(sheet, new OrderOriginationPropertyW(lkl,this));

    // On instrument
    Lookup lkl2 = Lookups.fixed(this);
    // The instrument-derived properties get a lookup holding only this node, so they resolve their
    // values from the node, not from the order wrap.
    addProperty(sheet, new LotSizeProperty(OrderID.ROUND_LOT_SIZE, lkl2));
    addProperty(sheet, new MinTradeVolumeProperty(OrderID.MIN_TRADE_VOLUME, lkl2));
    addProperty(sheet, new PriceTypeProperty(OrderID.PRICE_TYPE, lkl2));
    addProperty(sheet, new TradedCurrencyProperty(OrderID.TRADED_CURRENCY, lkl2));
    addProperty(sheet, new OrderbookDisplayNameProperty(OrderID.ORDERBOOK_DISPLAY_NAME, lkl2));
    addProperty(sheet, new TickRuleProperty(OrderID.TICK_RULE, lkl2));
    addProperty(sheet, new SegmentDisplayNameProperty(OrderID.SEGMENT_DISPLAY_NAME, lkl2));
    return sheet;
  }
  
  @Override
  public Requester createRequest(RequestType type) {

	  // NEW builds a fresh wrap from the orderbook, side and order via TCUtilities.createOrder;
	  // MODIFY sends the wrap found in the lookup unchanged.
	  PrivateOrderWrap toSend = null;
	  try {
        if (type == RequestType.NEW) {
            toSend = TCUtilities.createOrder(getOrderbookID(), getSide(), getPrivateOrder());
        } else if (type == RequestType.MODIFY) {
            toSend = getLookup().lookup(PrivateOrderWrap.class);
        } else {
            throw new UnsupportedOperationException("Only NEW and MODIFY supported for EditableOrderNode");
        }
	  } catch(RuntimeException e) {
		  String errStr = "Failed to create send object. Node was "+this.toString();
          rrSupport.requestFailed(null, Requester.Status.ERROR_CREATING, 903, errStr, -1L);
		  log.warn(errStr, e);
		  return null;
	  }

      // Without a connected private channel the request fails the same way; callers must handle a
      // null Requester.
      PrivateChannel pChannel = TCUtilities.getPrivateChannel();
	  if (pChannel == null) {
        log.info("Can't send order because no connected private channel was found");
		rrSupport.requestFailed(null, Requester.Status.ERROR_CREATING, 903, "No Connection Service Found", -1L);
		return null;
	  }
	  
	  try {
		  // rrSupport is handed to the requester, so later outcomes reach the same listeners as
		  // the failures reported here.
		  return pChannel.createRequester(toSend, type, rrSupport);
	  } catch (Exception e) {
		  String errStr = "Failed to create "+type+" request on order "+this.toString()+" Error was "+e.getMessage();
		  rrSupport.requestFailed(null, Requester.Status.ERROR_CREATING, 903, errStr, -1L);
				  log.warn(errStr, e);
		  return null;
	  }
  }
  
  @Override
  public Action getSendAction() {
    // Returns whichever send action the constructor registered for this node's mode.
    return getAction("SendToServer");
  }

  /**
   * The NEW send action: its label tracks the side, and its enabled state is recomputed when side,
   * price, orderbook or volume change.
   */
  private class SendNewAction extends SendActionDelegate implements PropertyChangeListener{
    
	private SendNewAction(Lookup lkl){
		super(lkl);
		putValue(NAME, getName());		
		// Registered on the outer node, so property changes fired by the editor reach this action.
		EditableOrderNode.this.addPropertyChangeListener( this);
		updateEnabled();
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event){
		if(OrderID.SIDE.is(event)){
			putValue(NAME, getName());
			updateEnabled();
		 }
		if(OrderID.PRICE.is(event) || OrderID.ORDERBOOK_ID.is(event) || OrderID.ORDER_VOLUME.is(event)){
		    updateEnabled();
		}
	}
	
	public String getName() {
		// Any side other than BUY, including null, labels the action "Sell".
		String name = (EditableOrderNode.this.getSide()==Side.BUY) ? BUY_ACTION : SELL_ACTION;
		return name;
	}  
  }

  /**
   * The MODIFY send action has no property listener, so its name is set once at construction and
   * not updated afterwards.
   */
  private class SendModifyAction extends SendActionDelegate{
	private SendModifyAction(Lookup l) {
      super(l);
      putValue(NAME, getName());
    }

    public String getName(){
    	return "Modify "+EditableOrderNode.this.getOrderID();
    }
  }

  public void setFilledByHttpRequest(boolean byHttp){
    this.filledByHttpRequest = byHttp;
  }

  public boolean isFilledByHttpRequest(){
    return filledByHttpRequest;
  }

}
