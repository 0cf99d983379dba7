/*
 * Process-wide singleton that owns the quote delete actions. It keeps the single-delete action
 * enabled only while some selected QuoteNode is deletable and the private channel is connected.
 * That state is recomputed on global-selection changes, on channel disconnect and login, and on a
 * repeating Swing timer. While a batch of quote requests is in flight, the selection listener is
 * detached; it is re-attached after a short delay once the last request succeeds or fails. Quote
 * actions reach the channel and the current selection through the package-private accessors here.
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
import se.fennevik.tradingclient.common.nodes.quote.QuoteNode;

@SuppressWarnings("nls")
public class QuoteActionManager implements LookupListener {
	/*
	 * Static and instance fields
	 */
	private static final Logger log = LoggerFactory.getLogger(QuoteActionManager.class.getName());

	/**
	 * Creation is guarded by the synchronized getInstance, so only one manager is built.
	 */
	private static volatile QuoteActionManager instance;

	private final PrivateChannel privateChannel;

	private final Lookup globalSelection;

	private final Lookup.Result<QuoteNode> lkpInfo;

	/**
	 * Holds both delete actions, but only DELETE has its enabled state driven here.
	 */
	private final EnumMap<Actions, QuoteAction> actionMap;

	private static enum Actions {
		DELETE, DELETE_ALL
	}

	/*
	 * No-arg constructor
	 */
	private QuoteActionManager() {
		privateChannel = TCUtilities.getPrivateChannel();
		if (privateChannel != null) {
			// Without a channel no listener is registered and isChannelUp stays false, so delete
			// stays disabled.
			privateChannel.addChannelListener(new CLSwingAdapter(new MyChannelListener()));
		} else {
			log.warn("No Private Channel");
		}
		actionMap = new EnumMap<Actions, QuoteAction>(Actions.class);
		actionMap.put(Actions.DELETE, new DeleteQuoteAction(this));
		actionMap.put(Actions.DELETE_ALL, new DeleteAllQuotesAction(this));
		globalSelection = Utilities.actionsGlobalContext();
		lkpInfo = globalSelection.lookupResult(QuoteNode.class);
		lkpInfo.addLookupListener(this);
		// Evaluates once at creation so the action reflects the current selection without waiting
		// for a first event.
		resultChanged(null);
		Timer t = new Timer(2000, new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				resultChanged(null);
			}
		});
		t.setRepeats(true);
		t.setCoalesce(true);
		// The first tick comes after 5000 ms and then every 3000 ms; setDelay replaces the 2000
		// given to the constructor before start. Coalescing merges ticks that pile up while the
		// event thread is busy.
		t.setInitialDelay(5000);
		t.setDelay(3000);
		t.start();
	}

	/*
	 * Static Singleton methods
	 */
	public static synchronized QuoteActionManager getInstance() {
		if (instance == null) {
			instance = new QuoteActionManager();
		}
		return instance;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void resultChanged(LookupEvent ev) {
		if (log.isTraceEnabled()) {
			log.trace("resultChanged called on QuoteActionManager no of selected are now {} Thread is {}",
						lkpInfo.allInstances().size(),
						Thread.currentThread().getName());
		}
		boolean enableDelete = false;
		final QuoteAction delAct = actionMap.get(Actions.DELETE);
		// Once one node qualifies the test stops, so delete is enabled if any selected quote is
		// deletable; an empty selection leaves it false.
		for (QuoteNode oNode : lkpInfo.allInstances()) {
			if (!enableDelete) {
				enableDelete = delAct.isQuoteEnabled(oNode);
			}
		}
		boolean channelUp = isChannelUp();
		enableDelete = enableDelete && channelUp;
		final boolean ed = enableDelete;

		Runnable r = new Runnable() {

			@Override
			public void run() {
				delAct.setEnabled(ed);
			}
		};

		// Callers run on the timer, lookup and channel threads, so setEnabled is moved onto the
		// Swing event thread when needed.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(r);
		} else {
			r.run();
		}
	}

	Collection<? extends QuoteNode> getSelectedQuotes() {
		return lkpInfo.allInstances();
	}

	PrivateChannel getPrivateChannel() {
		return privateChannel;
	}

	void sendingRequests(Requester lastRequest, final int noOfRequest) {
		// the listener is re-added once the last request has completed
		lkpInfo.removeLookupListener(this);
		log.trace("Removing listener from global selection");
		lastRequest.addRequestCallback(new RequestCallback() {

			@Override
			public void requestSent(Requester requester, Requester.Status status) {
			}

			@Override
			public void requestSuccessful(Requester requester, Requester.Status status, long time) {
				// Removing itself makes the callback fire at most once.
				lastRequest.removeRequestCallback(this);
				addLookupListener();
			}

			@Override
			public void requestFailed(Requester requester, Requester.Status status, int code, String message, long time) {
				lastRequest.removeRequestCallback(this);
				addLookupListener();
			}

			@SuppressWarnings("synthetic-access")
			private void addLookupListener() {
				ActionListener al = new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								// Recomputing before re-adding the listener picks up selection
								// changes that arrived while it was detached.
								QuoteActionManager.this.resultChanged(null);
								log.trace("reAdding Listener to global selection");
								lkpInfo.addLookupListener(QuoteActionManager.this);
							}
						});
					}
				};
				// The delay grows with batch size: 20 requests wait 1000 ms before the listener
				// returns; the timer fires once.
				Timer t = new Timer(noOfRequest * 50, al);
				t.setRepeats(false);
				t.start();
			}
		});
	}

	public QuoteNodeAction getDeleteAction() {
		return actionMap.get(Actions.DELETE);
	}

	public QuoteNodeAction getDeleteAllAction() {
		return actionMap.get(Actions.DELETE_ALL);
	}

	public boolean isChannelUp() {
		// A missing channel counts as down.
		return (privateChannel != null) && privateChannel.isConnected();
	}

	class MyChannelListener extends ChannelListenerAdapter {

		@Override
		public void disconnected(Channel channelID, String reason, DisconnectReason dr) {
			// Disconnect and login both change whether delete may be enabled.
			resultChanged(null);
		}

		@Override
		public void loggedIn(Channel channelID) {
			resultChanged(null);
		}
	}
}
