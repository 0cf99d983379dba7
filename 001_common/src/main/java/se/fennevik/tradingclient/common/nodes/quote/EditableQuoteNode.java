/*
 * Wraps a private quote that is being created or modified as a node whose lookup holds an
 * EditableQuoteWrap. Static factories build that lookup: new quotes get a fixed lookup with a
 * fresh PrivateQuote and wrap, and modified quotes get one from DynamicEditableQuoteLookup around
 * an existing wrap. The constructor builds buy and sell price edit nodes and volume nodes for the
 * property sheet, registers the send, response-level, validation-support and party-ID actions, and
 * listens for lookup and key-property changes. Setters route edits into the EditableQuoteWrap, and
 * createRequest turns the current wrap into a NEW or MODIFY requester on the private channel.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

import org.openide.nodes.Sheet;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.lookup.Lookups;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.EditableQuoteWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.QuoteKey;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.cf.scs.Requester;
import se.fennevik.fix.messages.enumeration.QuoteCancelType;
import se.fennevik.fix.messages.enumeration.QuoteResponseLevel;
import se.fennevik.marketmodel.PartyId;
import se.fennevik.marketmodel.PartyIds;
import se.fennevik.marketmodel.PartyRole;
import se.fennevik.marketmodel.PrivateQuote;
import se.fennevik.marketmodel.TickRule;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.EditMode;
import se.fennevik.tradingclient.common.nodes.PriceEditNode;
import se.fennevik.tradingclient.common.nodes.PricePropertyW;
import se.fennevik.tradingclient.common.nodes.SendNode;
import se.fennevik.tradingclient.common.nodes.VolumeNode;
import se.fennevik.tradingclient.common.nodes.actions.PartyIDAction;
import se.fennevik.tradingclient.common.nodes.actions.SelectQuoteResponseLevelAction;
import se.fennevik.tradingclient.common.nodes.actions.SendActionDelegate;
import se.fennevik.tradingclient.common.util.DynamicEditableQuoteLookup;

/**
 * Represents a quote that can be edited. Its lookup holds a {@link EditableQuoteWrap}
 * with the editable data for the quote.
 */
@SuppressWarnings("rawtypes")
public class EditableQuoteNode extends QuoteNode implements SendNode, LookupListener {

	/**
	 * Key under which the constructor registers the QuoteValidationSupportAction.
	 */
	public static final String VALIDATION_SUPPORT_ACTION = "AT.QuoteValidationSupport";
	/**
	 * The QRL. and PI. keys join a prefix to the string form of a response level or party role, so
	 * keys with the same prefix differ only by that value; the constructor registers each one with
	 * addAction.
	 */
	public static final String QUOTE_RESPONSE_LEVEL_ACK_ALL_ACTION = "QRL." + QuoteResponseLevel.AcknowledgeAllQuotes;
	public static final String QUOTE_RESPONSE_LEVEL_ACK_ERRORONLY_ACTION = "QRL." + QuoteResponseLevel.AcknowledgeErroneousQuotes;
	public static final String QUOTE_RESPONSE_LEVEL_ACK_NO_ACTION = "QRL." + QuoteResponseLevel.NoAcknowledgement;
	public static final String PI_EXECUTION_TRADER_ACTION = "PI." + PartyRole.EXECUTING_TRADER;
	public static final String PI_INVESTMENT_DECISION_ACTION = "PI." + PartyRole.INVESTMENT_DECISION_MAKER;
    private static final Logger log = LoggerFactory.getLogger(EditableQuoteNode.class.getName());
    
	/**
	 * Held as a field so this node keeps a reference to the lookup result it listens on; a change
	 * in the PrivateQuoteWrap items leads to updateNode.
	 */
	private final Lookup.Result quoteLookupResult;
    private final EditMode editMode;
    
    private final PriceEditNode buyPriceEditNode;
    private final PriceEditNode sellPriceEditNode;
    private final VolumeNode totalBuyVolumeNode;
    private final VolumeNode totalSellVolumeNode;
    
    /**
     * Stored and returned through its setter and getter only; nothing in this class reads it when
     * building or sending the quote.
     */
    private boolean filledByHttpRequest = false;
    
    /**
     * Builds a new-quote node with a freshly generated key and a null instrument ID.
     */
    public static EditableQuoteNode createNewEditableInstance() {
    	return createNewEditableInstance(null);
    }
    
    /**
     * Uses the fixed QuoteKey.DUMMY_QUOTE_KYE instead of a generated key, so every dummy node
     * shares one key; the instrument ID is null.
     */
    public static EditableQuoteNode createDummyEditableInstance() {
    	return createNewEditableInstance(QuoteKey.DUMMY_QUOTE_KYE, null);
    }
   

    public static EditableQuoteNode createNewEditableInstance( String instrumentID ) {
    	return createNewEditableInstance(QuoteKey.generateNewQuoteKey(), instrumentID);
    }
    
    /**
     * The quote starts with no quote ID, zero buy and sell prices, the default round lot as both
     * total and available volume on each side, and the current user ID as owner sub ID. The wrap
     * is flagged as new and its own available volumes are set to 0, so quote and wrap start with
     * different available volumes. Both objects go into a fixed lookup, and the node is built in
     * NEW mode.
     */
    private static EditableQuoteNode createNewEditableInstance(QuoteKey key, String instrumentID) {
    	PrivateQuote quote = new PrivateQuote(instrumentID);
    	quote.setQuoteId( null );    	
    	quote.setBuyPrice(0);
    	quote.setSellPrice(0);
    	quote.setTotalBuyVolume( QuoteNode.DEFAULT_ROUND_LOT_SIZE );
    	quote.setTotalSellVolume( QuoteNode.DEFAULT_ROUND_LOT_SIZE );

    	quote.setAvailBuyVolume( QuoteNode.DEFAULT_ROUND_LOT_SIZE );
    	quote.setAvailSellVolume( QuoteNode.DEFAULT_ROUND_LOT_SIZE );
    	
    	quote.setOwnerSubId( TCUtilities.getUserID() );

    	EditableQuoteWrap wrap = new EditableQuoteWrap(key, quote);
    	wrap.setIsNewQuote(true);    	    	

    	wrap.setAvailBuyVolume(0L);
    	wrap.setAvailSellVolume(0L);

    	Lookup uppsala = Lookups.fixed( quote, wrap );
    	return new EditableQuoteNode( uppsala, EditMode.NEW );
    }
    
    
    /**
     * Starts from the given node's PrivateQuoteWrap, so the edit begins with that quote's current
     * data.
     */
    public static EditableQuoteNode createModifyInstance( QuoteNode node ) {
    	return createModifyInstance( node.getPrivateQuoteWrap() );
    }
    
    public static EditableQuoteNode createModifyInstance( PrivateQuoteWrap quote ) {
       	// The lookup comes from DynamicEditableQuoteLookup rather than Lookups.fixed. The node is
       	// built in MODIFY mode, and its response level is set at once to the default from
       	// TCUtilities.
       	Lookup lookup = DynamicEditableQuoteLookup.createInstance( quote );
    	EditableQuoteNode node = new EditableQuoteNode( lookup, EditMode.MODIFY );

    	node.setPropertyValue( QuoteID.RESPONSE_LEVEL, TCUtilities.getDefaultQuoteResponseLevel() );
    	return node;
    }
    
    private EditableQuoteNode( Lookup lookup, EditMode mode ) {
    	super(lookup);
    	editMode = mode;
    	
    	buyPriceEditNode = new QuoteBuyPriceEditNode(this);
    	sellPriceEditNode = new QuoteSellPriceEditNode(this);
    	totalBuyVolumeNode = QuoteVolumeNode.createTotalBuyVolumeNode(this);
    	totalSellVolumeNode = QuoteVolumeNode.createTotalSellVolumeNode(this);
    	
    	// NEW mode gets a send action for NEW requests, and every other mode gets one for MODIFY
    	// requests; getSendAction finds it under the SendToServer key.
    	addAction( "SendToServer", createSendQuoteAction(mode)  );
    	addAction( QUOTE_RESPONSE_LEVEL_ACK_ALL_ACTION, new SelectQuoteResponseLevelAction(this, QuoteResponseLevel.AcknowledgeAllQuotes, QuoteID.RESPONSE_LEVEL));
    	addAction( QUOTE_RESPONSE_LEVEL_ACK_ERRORONLY_ACTION, new SelectQuoteResponseLevelAction(this, QuoteResponseLevel.AcknowledgeErroneousQuotes, QuoteID.RESPONSE_LEVEL));
    	addAction( QUOTE_RESPONSE_LEVEL_ACK_NO_ACTION, new SelectQuoteResponseLevelAction(this, QuoteResponseLevel.NoAcknowledgement, QuoteID.RESPONSE_LEVEL));
    	// Forces createSheet to run now; it needs the four edit and volume fields assigned above,
    	// because the price properties are built from the buy and sell edit nodes.
    	getSheet();
    	
    	addAction(VALIDATION_SUPPORT_ACTION, new QuoteValidationSupportAction(this, QuoteID.VALIDATION_SUPPORT));
    	addAction(PI_EXECUTION_TRADER_ACTION, new PartyIDAction(this, PartyRole.EXECUTING_TRADER, QuoteID.PARTY_ID));
    	addAction(PI_INVESTMENT_DECISION_ACTION, new PartyIDAction(this, PartyRole.INVESTMENT_DECISION_MAKER, QuoteID.PARTY_ID));
    	
    	
    	quoteLookupResult = getLookup().lookupResult(PrivateQuoteWrap.class);
    	// Calling allItems once before adding the listener makes the result compute its contents,
    	// which the NetBeans lookup API needs before it sends change events to resultChanged.
    	quoteLookupResult.allItems();
    	quoteLookupResult.addLookupListener( this );
    	
    	// A change to the orderbook ID, either price or either total volume refires the short
    	// description and makes the send action recheck whether it is enabled. Other changes, such
    	// as available volume or account, do neither.
    	addPropertyChangeListener( new PropertyChangeListener ( ) {
    		@Override
    		public void propertyChange(PropertyChangeEvent evt) {
    			if( hasKeyPropertyChanged(evt) ) {
    				fireShortDescriptionChange("", getShortDescription()) ;
    				((SendActionDelegate)getSendAction()).updateEnabled();
    			}
    		}
    	});
    }

    @Override 
    protected Sheet createSheet() {
		// Adds the writable properties on top of the base sheet; the two price properties edit
		// through the buy and sell PriceEditNode fields.
		Sheet sheet = super.createSheet();
		Lookup lkl = getLookup();

		addProperty( sheet, new QuoteOrderbookIDPropertyW(this) ) ;
    	addProperty( sheet, new PricePropertyW(lkl, buyPriceEditNode));
    	addProperty( sheet, new PricePropertyW(lkl, sellPriceEditNode));
		addProperty( sheet, new QuoteTotalBuyVolumePropertyW(lkl, this) );
		addProperty( sheet, new QuoteAvailableBuyVolumePropertyW(lkl, this) );    	
		addProperty( sheet, new QuoteTotalSellVolumePropertyW(lkl, this) );
		addProperty( sheet, new QuoteAvailableSellVolumePropertyW(lkl, this) );
		addProperty( sheet, new QuoteAccountPropertyW(lkl, this) );
		addProperty( sheet, new QuoteValidationSupportPropertyW(lkl, this)) ;
		addProperty( sheet, new QuoteResponseLevelPropertylW(lkl, this) );
		addProperty( sheet, new QuotePartyIDPropertyW(lkl, this) );		
		return sheet;
    } 
    
    /**
     * Creates a requester that sends this quote as a NEW or MODIFY request
     * on the private channel. Returns null if the request could not be created.
     */ 
    @Override
    public Requester createRequest(RequestType type) {
    	PrivateQuoteWrap toSend;
    	try {
    		// NEW sends a copy made by createWrapCopy, while MODIFY passes the node's own wrap
    		// object.
    		if( type == RequestType.NEW ) {
    			toSend = getPrivateQuoteWrap().createWrapCopy();
    		} else if (type == RequestType.MODIFY) {
    			toSend = getPrivateQuoteWrap();
    		} else {
    			// The catch below takes this exception as well, so any type other than NEW or
    			// MODIFY ends as an ERROR_CREATING failure with code 903 and a null return,
    			// without reaching the channel.
    			throw new UnsupportedOperationException("Only NEW and MODIFY supported for EditableQuoteNode");
    		}
    	} catch ( RuntimeException e) {
    		String errStr = "Failed to create send object. Node was " + toString();
    		// Each failure path reports through rrSupport as well as logging, and then returns
    		// null.
    		rrSupport.requestFailed(null, Requester.Status.ERROR_CREATING, 903, errStr, -1L);
        	log.warn( errStr, e );
        	return null;
    	}
    	
    	PrivateChannel pChannel = TCUtilities.getPrivateChannel();
    	// A missing private channel counts as a creation failure too, with the same status and
    	// code.
    	if( pChannel == null ) {
    		log.info("Can't send quote because no connected private channel was found");
    		rrSupport.requestFailed(null, Requester.Status.ERROR_CREATING, 903, "No Connection Service Found", -1L);
    		return null;
    	} else {
    		try { 
    			return pChannel.createRequester( toSend, type, rrSupport );
        	}
        	catch ( Exception e ) {
        		String errStr = "Failed to create " + type + " request on quote " + toString() + " Error was " + e.getMessage();
        		rrSupport.requestFailed(null, Requester.Status.ERROR_CREATING, 903, errStr, -1L);
        		log.warn(errStr, e);
        		return null;
        	}
    	}
    }
        
    @Override
    public Action getSendAction() {
    	return getAction( "SendToServer" );	
    }
        
    /**
     * Called when the PrivateQuoteWrap items in this node's lookup change, and hands the change to
     * updateNode.
     */
    public void resultChanged(LookupEvent le) {
		updateNode();
	}
	
	@Override
	public String getName() {
		// The name depends only on the edit mode, so quote data changes never alter it;
		// getDisplayName returns the same text.
		return editMode == EditMode.NEW ? "New Quote" : "Edit Quote";
	}

	@Override
	public String getDisplayName() {
		return getName();
	}

	public EditMode getEditMode() {
		return editMode;
	}

    public TickRule getCurrentBuyPriceTickRule() {
    	// Tick rules are read from the node's property values under the same IDs that the price
    	// edit nodes give through getTickRulePropID.
    	return (TickRule)getPropertyValue(QuoteID.BUY_TICK_RULE );
    }

    public TickRule getCurrentSellPriceTickRule() {
    	return (TickRule)getPropertyValue(QuoteID.SELL_TICK_RULE );
    }
    
    public boolean isModifyMode() {
    	return editMode == EditMode.MODIFY;
    }
    
    public boolean isNewMode() {
    	return editMode == EditMode.NEW;
    }
    
	public QuoteKey getID() {
		return getQuoteKey();
	}
	
	public PriceEditNode getBuyPriceEditNode() {
		return buyPriceEditNode;
	}
	
	public PriceEditNode getSellPriceEditNode() {
		return sellPriceEditNode;
	}
	
	public VolumeNode getTotalBuyVolumeNode() {
		return totalBuyVolumeNode;
	}
	
	public VolumeNode getTotalSellVolumeNode() {
		return totalSellVolumeNode;
	}
   
    // The following setters delegate changes to the EditableQuoteWrap in the lookup.

    public void setOrderbookID( String newOrderbookID ) {
    	getEditableQuoteWrap().setOrderBookId( newOrderbookID );
    }

    public void setTotalBuyVolume( Long newValue ) {
    	getEditableQuoteWrap().setTotalBuyVolume( newValue );
    }
    
    public void setTotalSellVolume(Long newValue) {
    	getEditableQuoteWrap().setTotalSellVolume( newValue );
    }
    
    public void setAvailableBuyVolume(Long newValue) {
    	getEditableQuoteWrap().setAvailBuyVolume( newValue );
    }
    
    public void setAvailableSellVolume(Long newValue) {
    	getEditableQuoteWrap().setAvailSellVolume( newValue );
    }

    /**
     * Only the wrap is updated here; QuoteAccountPropertyW reads the value before and after this
     * call and fires the change itself.
     */
    public void setAccount(String account) {
    	getEditableQuoteWrap().setAccount(account);
    } 
    
    public void setBuyPrice(Integer price) {
    	getEditableQuoteWrap().setBuyPrice(price);
    }

    public void setSellPrice(Integer price) {
    	getEditableQuoteWrap().setSellPrice(price);
    }

	 public void setQuoteCancelType(QuoteCancelType quoteCancelType) {
		getEditableQuoteWrap().setQuoteCancelType(quoteCancelType);
	}
    
	 public void setValidationSupport(Boolean validationSupport) {
		// A null value is stored as false.
		getEditableQuoteWrap()
				.setValidationSupport(validationSupport != null ? validationSupport.booleanValue() : false);
	}
	
	public void setFilledByHttpRequest(boolean byHttp) {
		this.filledByHttpRequest = byHttp;
	}
	
	public boolean isFilledByHttpRequest() {
		return filledByHttpRequest;
	}
	
	public QuoteResponseLevel getQuoteResponseLevel() {
		return getEditableQuoteWrap().getQuoteResponseLevel();
	}
	
	public void  setQuoteResponseLevel(QuoteResponseLevel responseLevel) {
		getEditableQuoteWrap().setQuoteResponseLevel(responseLevel);
	}
	
	@SuppressWarnings("unchecked")
	public PartyIds<PartyId.ShortCode> getPartyIDs() {
		// Unchecked cast of the PARTY_ID property value; both PartyIDAction instances are also
		// given this ID.
		return (PartyIds<PartyId.ShortCode>) getPropertyValue(QuoteID.PARTY_ID);
	}
	
	private EditableQuoteWrap getEditableQuoteWrap() {
		// Every setter and both response-level accessors go through here, so all of them throw
		// RuntimeException when the lookup holds no EditableQuoteWrap.
		EditableQuoteWrap wrap = getLookup().lookup(EditableQuoteWrap.class);
    	if(wrap == null ) {
    		throw new RuntimeException("Cannot lookup editable quote wrapper");
    	}
    	return wrap;
	}
	 
	private static boolean hasKeyPropertyChanged( PropertyChangeEvent event ) {
		return QuoteID.ORDERBOOK_ID.is(event) ||
			   QuoteID.BUY_PRICE.is(event) ||
			   QuoteID.SELL_PRICE.is(event) ||
			   QuoteID.TOTAL_BUY_VOLUME.is(event) ||
			   QuoteID.TOTAL_SELL_VOLUME.is(event); 
	}
	
    private SendQuoteAction createSendQuoteAction(EditMode mode) { 
         SendQuoteAction action;  
         // The action's context lookup holds this node and the request type; in modify mode the
         // label is Modify followed by the quote key's string form.
         if( mode == EditMode.NEW ) {
        	 Lookup context = Lookups.fixed( this, RequestType.NEW);
        	 action = new SendQuoteAction(context, "New Quote");
         } else {
    		 Lookup context = Lookups.fixed( this, RequestType.MODIFY);
        	 action = new SendQuoteAction(context, "Modify " + getQuoteKey());
         }
         // Sets the initial enabled state before the constructor registers the action.
         action.updateEnabled();
         return action;
    }
}
