/*
 * An abstract NetBeans node action that sends one trade request for each selected trade node over
 * the private channel. Its enabled state follows the channel: a listener re-checks the connection
 * on login and disconnect. performAction first builds a Requester for each node that passes enable
 * and whose status can send. It then hands a send task and the requesters to
 * TCUtilities.showConfirmDialog. Subclasses supply the payload, the request type, the confirm key
 * and the logger.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;
import org.openide.util.actions.NodeAction;
import org.slf4j.Logger;

import se.fennevik.cf.fms.common.DisconnectReason;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.cf.scs.Requester;
import se.fennevik.cf.scs.adaptors.CLSwingAdapter;
import se.fennevik.cf.scs.adaptors.ChannelListenerAdapter;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.actions.ConfirmManager;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.trade.InboxNode;
import se.fennevik.tradingclient.common.nodes.trade.OutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeNode;

public abstract class TradeAction<T extends TradeNode> extends NodeAction {
	
	
	/**
	 * The throughput of 1 makes posted send tasks run one at a time, in the order they were
	 * posted.
	 */
	private static final RequestProcessor requestProcessor = new RequestProcessor(TradeAction.class.getSimpleName(), 1);
	/**
	 * Read once at construction and may be null; in that case no listener is registered and
	 * isChannelOn stays false.
	 */
	final transient PrivateChannel channel;
	
	
	/**
	 * getLog is called here, before any subclass field is initialised, so a subclass must return
	 * its logger without relying on instance state.
	 */
	public TradeAction() {
		getLog().debug("Creating Action {}", getName());
		this.channel = TCUtilities.getPrivateChannel();
		if (channel != null){
		 channel.addChannelListener(new CLSwingAdapter(new MyChannelListener()));
		}
		updateChannelEnabled(channel);
		
	}
	
	protected boolean isChannelOn(){
		return channel!= null && channel.isConnected();
	}
	
	
	/**
	 * By default the node is ignored and only the connection is checked; subclasses override this
	 * to judge each node.
	 */
	protected boolean enable(TCAbstractNode n){
		return channel!= null && channel.isConnected(); 
	}
	
	/**
	 * True as soon as any TCAbstractNode in the selection is enabled; an empty array or one with
	 * no TCAbstractNode gives false.
	 */
	protected boolean enable(Node[] selectedNodes){
		for (Node n : selectedNodes){
			if (n instanceof TCAbstractNode){
				if (enable((TCAbstractNode)n)){
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public Action createContextAwareInstance(Lookup lookup) {
		getLog().debug("In create ContextAwareInstnace {} lookup has {}", getName(), lookup);
		Action a = super.createContextAwareInstance(lookup);

		return a;
	}

	private class MyChannelListener extends ChannelListenerAdapter{
		 @Override
		 public void disconnected(Channel channel, String verboseReason, DisconnectReason dr) {
		   	updateChannelEnabled(channel);
		 }
		 @Override
		 public void loggedIn(Channel channel) {
			 updateChannelEnabled(channel);
		 }
	}

	private void updateChannelEnabled(Channel ch){
		
		// setEnabled is reached only when the superclass reports enabled and the channel is off;
		// in every other case both values match and no call is made.
		boolean superIsEnabled = super.isEnabled();
		boolean enabled = superIsEnabled && isChannelOn();
		
		getLog().trace("Will set enable on {} to {}. isChannelOn returned {}", new Object[] {toString(),enabled, isChannelOn()});
		
		if (superIsEnabled!= enabled){
			setEnabled(enabled);	
		}
	}
	
	
	protected abstract Logger getLog();

	
	protected abstract PrivateTradeWrap createSendObject(T node);

	protected abstract ConfirmManager.ConfirmKey getConfirmKey();
	
	protected abstract String getActivityString();

	protected abstract RequestType getRequestType();
	
	/**
	 * Nodes that are neither inbox nor outbox nodes get null here.
	 */
	protected RequestCallback getRequestCallback(T node){
		if (node instanceof InboxNode){
			return ((InboxNode) node).getRequestCallback();
		}else if (node instanceof OutboxNode){
			return ((OutboxNode) node).getRequestCallback();
		}
		return null;
	}
	
	@Override
	protected void performAction(Node[] nodes) {
		getLog().trace("Performing {} in Thread {} on {} nodes", 
						new Object[]{getName(), Thread.currentThread().getName(), nodes.length});
		
		NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
		if (service != null) {
			
			List<Requester> objectsToUpdate = new ArrayList<Requester>(nodes.length);

			for (Node n : nodes){
				getLog().trace("Action on node {}", n);
				
				// T erases to TradeNode, so a selected node that is not a TradeNode fails this
				// cast with ClassCastException.
				@SuppressWarnings("unchecked")
				T node = (T) n;
				
				if (enable(node)){
					String objectID = getID(node);
										
					MarketModelWrap toSend = createSendObject(node);
					
					RequestCallback callback = getRequestCallback(node);
					
					// With no payload, no Requester is built; the node's callback gets
					// ERROR_CREATING with code 903 instead.
					if (toSend == null){
						getLog().debug("Failed to create send object, maybe object has been deleted. Request will be ignored.");
						callback.requestFailed(null, Requester.Status.ERROR_CREATING, 903,
								"Object " + objectID + " doesn't exit ", -1);
						
					} else {					
						Requester request = service.getPrivateChannel().createRequester(
								toSend, 
								getRequestType(), callback);
						// Requesters whose status cannot send are dropped without notice.
						if (request.getStatus().canSend()) {
							objectsToUpdate.add(request);
						}
					}
				}
			}
			
			// If no requester survives, nothing is sent and no confirmation is shown.
			if (objectsToUpdate.isEmpty()){
				getLog().debug("No enabled nodes found, action will cancel");
				return;
			}
			
			getLog().trace("Created Requesters objects");
			
			Runnable task = new Runnable() {
				@Override
				public void run() {
					for (Requester request : objectsToUpdate) {
						// Failures are handled per request, so one failing send is logged and the
						// loop goes on with the rest.
						try {
							request.send();
							getLog().info("Sending {}", getName());
						} catch (Exception e) {
							getLog().warn("Got errors sending request "+ request, e);
						}
					}
				}
			};

			// The task is passed along with the requesters; when the helper returns false, no
			// dialog was shown and the task runs below.
			final boolean noDialog = !TCUtilities.showConfirmDialog(
					task,
					objectsToUpdate,
					getName(), 
					getConfirmKey(), 
					(Icon) getValue(Action.LARGE_ICON_KEY));
			
			getLog().trace("Show confirmation dialog {}", !noDialog);

			if (noDialog) {
				// The default true posts the task with no delay; a subclass returning false makes
				// it run on the calling thread.
				if (asynchronous()) {
					requestProcessor.post(task, 0, Thread.MAX_PRIORITY);
				} else {
					task.run();
				}

			}
		} else {
			getLog().warn("No NGMConnection Service found failed to send modify order");
		}
	}
	
	protected boolean asynchronous(){
		return true;
	}
	
	/**
	 * @return DEFAULT_HELP
	 */
	public HelpCtx getHelpCtx() {
		return HelpCtx.DEFAULT_HELP;
	}
	
	/**
	 * Used only to name the object in the failure message for a null payload.
	 */
	protected String getID(T node) {
		return node.getID();
	}
}
