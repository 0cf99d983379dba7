/*
 * Keeps one shared activate, delete and suspend action and their enabled state in step with the
 * orders selected anywhere in the GUI and with the private channel's connection. Enabled state is
 * recomputed on lookup changes, on channel disconnect and login, and on a repeating Swing timer,
 * and it is always applied on the event thread. While a batch of requests is being sent, the
 * selection listener is detached and is re-attached only after the batch's last request succeeds
 * or fails, plus a short delay that grows with the batch size. Static getters create the manager
 * lazily on first use.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.EnumMap;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.Utilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.DisconnectReason;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.cf.scs.Requester;
import se.fennevik.cf.scs.adaptors.CLSwingAdapter;
import se.fennevik.cf.scs.adaptors.ChannelListenerAdapter;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;

/**
 * Global class to listen to order selections, keeps track of order actions and enabled state.
 * 
 */
public class OrderActionManager implements LookupListener {

    private final PrivateChannel privateChannel;
    private final static Logger log = LoggerFactory.getLogger(OrderActionManager.class.getName());
    /**
     * Written only inside the synchronized getInstance; created by the first call to any of the
     * static getters.
     */
    volatile static OrderActionManager instance;
    private final Lookup globalSelection;
    /**
     * Holds exactly the three actions made in the constructor, keyed so the casts in the static
     * getters match.
     */
    private final EnumMap<Actions, OrderAction> actionMap;
    private EnumMap<Actions, Boolean> enableMap;
    /**
     * Live result for OrderNode on the global context; this manager listens to it except while
     * sendingRequests has detached itself.
     */
    private final Lookup.Result<OrderNode> lkpInfo;
    
    private enum Actions {
        ACTIVATE,
        DELETE,
        SUSPEND
    }
    
    /**
     * With no private channel no listener is attached, and isChannelUp stays false, so all three
     * actions remain disabled.
     */
    private OrderActionManager() {
        privateChannel = TCUtilities.getPrivateChannel();
        if (privateChannel != null) {
            privateChannel.addChannelListener(new CLSwingAdapter(new MyChannelListener()));
        } else {
            log.warn("No Private Channel");
        }
        //Create Map with actions
        actionMap = new EnumMap<Actions, OrderAction>(Actions.class);
        actionMap.put(Actions.ACTIVATE, new ActivateOrderAction(this));
        actionMap.put(Actions.DELETE, new DeleteOrderAction(this));
        actionMap.put(Actions.SUSPEND, new SuspendOrderAction(this));
        
        //Listen to what happens in the GUI
        globalSelection = Utilities.actionsGlobalContext();
        lkpInfo = globalSelection.lookupResult(OrderNode.class);
        lkpInfo.addLookupListener(this);
        // Initial evaluation so the actions start with the right state before any lookup event
        // arrives.
        resultChanged(null);
        // The 2000 ms passed here is overridden below, so the first tick comes after 5 s and later
        // ticks every 3 s, with coalesced ticks. Polling re-evaluates the state on its own, even
        // while sendingRequests has detached the lookup listener.
        final Timer t = new Timer(2000, new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ae) {
                resultChanged(null);
            }
        });
        t.setRepeats(true);
        t.setCoalesce(true);
        t.setInitialDelay(5000);
        t.setDelay(3000);
        t.start();
        
    }
    
    
    /**
     * Synchronized so that concurrent first calls build only one manager; building it reads the
     * channel, registers listeners and starts the polling timer.
     */
    private static synchronized OrderActionManager getInstance() {
        if (instance == null) {
            instance = new OrderActionManager();
        }
        return instance;
    }

    
    /**
     * Each action is enabled if any selected order allows it. The loop stops once all three are
     * enabled. All three actions also require the channel to be up.
     */
    @Override
    public void resultChanged(final LookupEvent ev) {
        if (log.isTraceEnabled()) {
            log.trace("resultChanged called on OrderActionManager no of selected are now {} Thread is {}", 
                    lkpInfo.allInstances().size(), Thread.currentThread().getName());
        }
        boolean enableActivate = false;
        boolean enableDelete = false;
        boolean enableSuspend = false;
        final OrderAction activateAct = actionMap.get(Actions.ACTIVATE);
        final OrderAction delAct = actionMap.get(Actions.DELETE);
        final OrderAction suspendAct = actionMap.get(Actions.SUSPEND);
        // Each flag stops being tested once it is true, and the loop ends when all three are set.
        // Example: if order A passes only activate and order B passes delete and suspend, all
        // three flags are set after B and no further orders are checked.
        for (OrderNode oNode : lkpInfo.allInstances()) {
            if (!enableActivate) {
                enableActivate = activateAct.isOrderEnabled(oNode);
            }
            if (!enableDelete) {
                enableDelete = delAct.isOrderEnabled(oNode);
            }
            if (!enableSuspend) {
                enableSuspend = suspendAct.isOrderEnabled(oNode);
            }
            if (enableActivate && enableDelete && enableSuspend) {
                break;
            }
        }

        // The channel check is applied after the loop, so any selection gives three disabled
        // actions while the channel is down.
        final boolean channelUp = isChannelUp();

        final boolean ea = enableActivate && channelUp; 
        final boolean ed = enableDelete && channelUp; 
        final boolean es = enableSuspend && channelUp;
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                activateAct.setEnabled(ea);
                delAct.setEnabled(ed);
                suspendAct.setEnabled(es);
            }
        };
        // Called from lookup events, the channel listener and the timer; Swing state is changed on
        // the event thread, either at once or posted for later.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(r); 
        } else {
            r.run();
        }
    }
    
    Collection<? extends OrderNode> getSelectedOrders() {
    	return lkpInfo.allInstances();
    }

    PrivateChannel getPrivateChannel() {
    	return privateChannel;
    }

	/**
	 * Stops recomputing enabled state from selection events while a batch goes out; only the timer
	 * keeps polling. A callback on the last request restores listening once that request ends
	 * either way.
	 */
	void sendingRequests(final Requester lastRequest, final int noOfRequest) {
		lkpInfo.removeLookupListener(this);
		log.trace("Removing listener from global selection");
		// Only the last request is watched, so earlier requests in the batch may still be pending
		// when listening resumes.
		lastRequest.addRequestCallback(new RequestCallback() {
			
			@Override
			public void requestSuccessful(Requester rqstr, Requester.Status status, long l) {
			    // The callback removes itself so re-attachment happens at most once per batch.
			    lastRequest.removeRequestCallback(this);
			    addLookupListener();
			}
			
			@Override
			public void requestSent(Requester rqstr, Requester.Status status) {
				//Nothing to do
			}
			
			@Override
			public void requestFailed(Requester rqstr, Requester.Status status, int i, String string, long l) {
			    lastRequest.removeRequestCallback(this);
			    addLookupListener();
			}
			
			private void addLookupListener() {
				 final ActionListener al = new ActionListener() {

                    @Override
                    public void actionPerformed(final ActionEvent e) {
                    	SwingUtilities.invokeLater(new Runnable() {
							
							@Override
							public void run() {
								// The state is recomputed before the listener is re-added, so it
								// matches the selection even if it changed while detached.
								resultChanged(null);
								log.trace("reAdding Listener to global selection");
								lkpInfo.addLookupListener(OrderActionManager.this);
							}
						});
                        
                    }
                };
                // Delay is 50 ms per request in the batch, for example 10 requests give 500 ms; it
                // fires once.
                final Timer t = new Timer(noOfRequest*50, al);
                t.setRepeats(false);
                t.start();
			}
		});
	}

	/**
	 * Each static getter creates the manager on first use and returns the shared action from the
	 * map.
	 */
	public static ActivateOrderAction getActivateAction() {
		return (ActivateOrderAction) (getInstance().actionMap.get(Actions.ACTIVATE));
	}

	public static DeleteOrderAction getDeleteAction() {
		return (DeleteOrderAction) (getInstance().actionMap.get(Actions.DELETE));
	}

	public static SuspendOrderAction getSuspendAction() {
		return (SuspendOrderAction) (getInstance().actionMap.get(Actions.SUSPEND));
	}
	
    private boolean isChannelUp() {
        return privateChannel != null && privateChannel.isConnected();
    }

    /**
     * Recomputes enabled state when the channel drops or logs in, so the channel check in
     * resultChanged takes effect right away.
     */
    class MyChannelListener extends ChannelListenerAdapter {

        @Override
        public void disconnected(Channel channelID, String reason, DisconnectReason dr) {
            resultChanged(null);
        }


        @Override
        public void loggedIn(Channel channelID) {
            resultChanged(null);
        }

    }
}
