/*
 * An instrument node, with no children, that builds MODIFY requests for its instrument and reports
 * failures to listeners through RequestReplySupport. The send action is registered under
 * "SendToServer" and returned by getSendAction. A dummy instance built with "???" ids keeps that
 * action disabled. The user-chosen financial status must be set before createRequest, which copies
 * it onto the instrument before sending.
 */
package se.fennevik.tradingclient.common.nodes.market;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

import org.openide.nodes.Children;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.cf.scs.Requester;
import se.fennevik.cf.scs.UserSecurityFinancialStatus;
import se.fennevik.marketmodel.Instrument;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.SendNode;
import se.fennevik.tradingclient.common.nodes.actions.SendActionDelegate;
import se.fennevik.tradingclient.common.util.RequestReplySupport;

public class EditableInstrumentNode extends InstrumentNode implements SendNode {

 
	/**
	 * Passed to each Requester as its callback and also used directly for creation failures; it
	 * reaches the listeners added through addRequestListener.
	 */
	protected final RequestReplySupport rrSupport = new RequestReplySupport();
	/**
	 * Placeholder id; the send action compares the orderbook id with it, ignoring case.
	 */
	public final static String DUMMY = "???";
	
	private static final Logger log = LoggerFactory.getLogger(EditableInstrumentNode.class
			.getName());
	
	
	private UserSecurityFinancialStatus userSecurityFinancialStatus; 


	/**
	 * Its name and enabled state are computed once, at construction; propertyChange does nothing,
	 * so neither is refreshed here.
	 */
	private class SendModifyAction extends SendActionDelegate implements PropertyChangeListener {

		private SendModifyAction(Lookup l) {
			super(l);
			putValue(Action.NAME, getName());
			updateEnabled();
		}

		public String getName() {
			return DUMMY.equalsIgnoreCase(getOrderbookID()) ? "Modify " : "Modify " + getOrderbookDisplayName();
		}

		@Override
		public void updateEnabled() {
			setEnabled(!DUMMY.equalsIgnoreCase(getOrderbookID()));
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			
		}
	}

	private EditableInstrumentNode(final Lookup lookup, final RequestType reqType) {
		super(lookup.lookup(InstrumentWrap.class), Children.LEAF);
		
		// The action's lookup holds this node and the request type, while the superclass gets only
		// the InstrumentWrap.
		Lookup l = Lookups.fixed(new Object[] { this, reqType });
		addAction("SendToServer", new SendModifyAction(l));
	
	}

	public static EditableInstrumentNode createModifyInstance(InstrumentNode node) {
		final InstrumentWrap instrumentWrap = node.getInstrumentWrap();
		// Lookups.fixed holds the given object, so this node shares the InstrumentWrap of the
		// source node, and createRequest writes the financial status onto that shared wrap.
		final Lookup lookup = Lookups.fixed(instrumentWrap);
		return new EditableInstrumentNode(lookup, RequestType.MODIFY);
	}
	
	public static EditableInstrumentNode createDummyInstance() {
		Instrument instrument = new Instrument();
		// Instrument id, market id and segment id are all set to the placeholder.
		instrument.setId(DUMMY);
		instrument.setMarketId(DUMMY);
		instrument.setMarketSegmentId(DUMMY);
		InstrumentWrap instrumentWrap = new InstrumentWrap(instrument);
		final Lookup lookup = Lookups.fixed(instrumentWrap);
		return new EditableInstrumentNode(lookup, RequestType.MODIFY);
	}
	

	@Override
	public Requester createRequest(RequestType type) {
		
		InstrumentWrap toSend;
		try {
	
			if (type == RequestType.MODIFY){
				
				toSend = getLookup().lookup(InstrumentWrap.class);
				// The user's status overwrites the wrap's value before the null check, so the wrap
				// is changed even when the request then fails.
				toSend.setFinancialStatusDefinedByUser(getFinancialStatusDefinedByUser());
				if (null == toSend.getFinancialStatusDefinedByUser()) {
					throw new IllegalStateException("No Financial Status is selected.");
				}
				
			}else {
				throw new UnsupportedOperationException("Only MODIFY supported for " + EditableInstrumentNode.class.getSimpleName());
			}
		} catch (RuntimeException e) {
			String errStr = "Failed to create send object. Node was "+ this.toString(); 
			rrSupport.requestFailed(null, Requester.Status.ERROR_CREATING, 903, errStr, -1);
			log.warn(errStr, e);
			return null;
		}

		final PrivateChannel pChannel = TCUtilities.getPrivateChannel();

		// Each failure path ends the same way: 903 to the listeners, then null to the caller.
		if (pChannel ==null){
			log.info("Can't send instrument because no connected private channel was found");
			rrSupport.requestFailed(
					null, 
					Requester.Status.ERROR_CREATING, 
					903, 
					"No Connection Service Found", 
					-1);
			return null ;
		}
		
		
		try {
			final Requester req = pChannel.createRequester(toSend, type, rrSupport);
				
			return req;
			
		} catch (Exception e) {
			String errStr = "Failed to create "+ type +" request on instrument "+ this.toString() 
					+" Error was " + e.getMessage(); 
			rrSupport.requestFailed(null, Requester.Status.ERROR_CREATING, 
					903, errStr, -1);
			log.warn(errStr, e);
			
			return null;
		}	
	}


	@Override
	public void addRequestListener(RequestCallback rc) {
		rrSupport.addRequestListener(rc);
	}


	@Override
	public void removeRequestListener(RequestCallback rc) {
		rrSupport.removeRequestListener(rc);
		
	}
	
	@Override
	public Action getSendAction() {
		return getAction("SendToServer");
	}
	
	/**
	 * Null until setFinancialStatusDefinedByUser is called, and createRequest refuses to build a
	 * request while it is null.
	 */
	public UserSecurityFinancialStatus getFinancialStatusDefinedByUser() {
		return userSecurityFinancialStatus;
	}
	
	public void setFinancialStatusDefinedByUser(UserSecurityFinancialStatus userSecurityFinancialStatus) {
		this.userSecurityFinancialStatus = userSecurityFinancialStatus;
	}

	
}
