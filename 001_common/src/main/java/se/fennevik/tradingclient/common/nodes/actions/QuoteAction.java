package se.fennevik.tradingclient.common.nodes.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;
import org.slf4j.Logger;

import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.QuoteKey;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.cf.scs.Requester;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.actions.ConfirmManager;
import se.fennevik.tradingclient.common.nodes.quote.QuoteNode;
import se.fennevik.tradingclient.common.util.MultipleRequestNotifier;

/**
 * Base for actions that send one request per selected QuoteNode. Subclasses supply the request
 * type, the payload and the confirmation key.
 */
@SuppressWarnings({ "serial", "nls" })
abstract class QuoteAction extends AbstractAction implements QuoteNodeAction {
	/*
	 * Static and instance fields
	 */
	private final static RequestProcessor requestProcessor = new RequestProcessor("QuoteActionSendrer", 3);

	private static int instanceCount = 0;

	private final QuoteActionManager actionManager;

	private final int instanceNo;

	/**
	 * Creates an abstract action containing all common stuff needed for all actions.
	 */

	QuoteAction(QuoteActionManager manager) {
		// The sequence number is used only to tell instances apart in log lines.
		instanceNo = QuoteAction.instanceCount++;
		actionManager = manager;
		// getName() is called from this constructor before subclass fields are initialised, so
		// implementations must not depend on them.
		putValue("Name", getName());
	}

	/**
	 * Returns true if the input quote is okay to be affected by this quote action, sub classes must implement this method. Do not call
	 * isEnabled as nodes can become unselected....
	 */
	protected abstract boolean isQuoteEnabled(QuoteNode node);

	/**
	 * Creates a send object to be used in a request. Sub classes must implement this method.
	 */
	protected abstract MarketModelWrap createSendObject(QuoteNode node);

	/**
	 * Returns the callback to be notified whenever the request has been delivered or an error occurs. By default the callback of the
	 * node itself is returned.
	 */
	protected RequestCallback getRequestCallback(QuoteNode node) {
		return node.getRequestCallback();
	}

	/**
	 * Returns the RequestType, typical values INSERT, UPDATE, DELETE.
	 */
	protected abstract RequestType getRequestType();

	/**
	 * Returns the log used by this class, overriden to get subclassing logger. Must be implemented by sub classes.
	 */
	protected abstract Logger getLog();

	/**
	 * Returns the confirmation key, subclasses must implement this method.
	 */
	protected abstract ConfirmManager.ConfirmKey getConfirmKey();

	/**
	 * Returns the name, subclasses must implement this method.
	 */
	protected abstract String getName();

	/**
	 * Returns the icon base for actions.
	 *
	 * @return the icon base for actions.
	 */
	protected abstract String getIconBase();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getValue(String key) {
		// The icon base is computed on each lookup rather than stored as a value.
		if ("iconBase".equals(key)) { //$NON-NLS-1$
			return getIconBase();
		}
		return super.getValue(key);
	}

	/**
	 * The ID to send in the Request, subclasses can override if needed. Please note this will only be called if isQuoteEnabled returns
	 * true.
	 */
	protected QuoteKey getID(QuoteNode node) {
		return node.getQuoteKey();
	}

	/*
	 * Whether the requests are sent asynchronously.
	 */
	protected boolean asynchronous() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEnabled() {
		return super.isEnabled();
	}

	/**
	 * Enable the action.
	 *
	 * @param b
	 *            enable or not.
	 */
	@Override
	public final void setEnabled(boolean b) {
		super.setEnabled(b);
	}

	/**
	 * The method called when actionPerformed is called on INACTIVE instance where selection can be changed.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		getLog().info("Action perfromed on {}:{}", getName(), instanceNo);
		if (!isEnabled()) {
			TCUtilities.errorBeep();
			return;
		}
		performAction(actionManager.getSelectedQuotes());
	}

	/**
	 * The method called when actionPerformed is called on active instance where selection have been resolved.
	 *
	 * @param allInstances
	 *            the quotes to act on.
	 */
	@SuppressWarnings("synthetic-access")
	protected void performAction(Collection<? extends QuoteNode> allInstances) {
		PrivateChannel pCh = actionManager.getPrivateChannel();
		// The channel is checked again at send time because it may have dropped after the action
		// was enabled.
		if ((pCh == null) || !pCh.isConnected()) {
			TCUtilities.showTmpErrorStatusMsg("Can't send quote requests, channel is down", 5);
			TCUtilities.errorBeep();
			return;
		}
		final ArrayList<Requester> list = new ArrayList<>(allInstances.size());
		Requester request = null;
		for (QuoteNode node : allInstances) {
			// Ineligible nodes are skipped silently, so a mixed selection still sends for the
			// eligible ones.
			if (isQuoteEnabled(node)) {
				QuoteKey objectID = getID(node);
				MarketModelWrap toSend = createSendObject(node);
				RequestCallback callback = getRequestCallback(node);
				// A missing payload is reported through the node's callback with ERROR_CREATING
				// and code 903. The rest of the batch is still sent.
				if (toSend == null) {
					getLog().debug("Failed to create send object, maybe object has been deleted. Request will be ignored.");
					callback.requestFailed(null, Requester.Status.ERROR_CREATING, 903, "Object "
															+ objectID + " doesn't exit ",
											-1);
					continue;
				}
				// After the loop, request holds the last requester created; the manager watches it
				// to tell when the batch is finished.
				request = actionManager.getPrivateChannel().createRequester(toSend, getRequestType(), callback);
				list.add(request);
			}
		}
		if (list.isEmpty()) {
			TCUtilities.showTmpErrorStatusMsg("Can't send quote requests, no valid quotes selected for this action", 5);
			TCUtilities.errorBeep();
			return;
		}
		// The list is non-empty here, so request is always non-null.
		final Requester lastRequest = request;
		Runnable task = new Runnable() {

			@Override
			public void run() {
				if (lastRequest != null) {
					actionManager.sendingRequests(lastRequest, list.size());
				}
				@SuppressWarnings("unused")
				MultipleRequestNotifier mr = new MultipleRequestNotifier(list, getName());
				for (Requester r : list) {
					// A failing send is logged and does not stop the remaining sends.
					try {
						r.send();
					} catch (Exception e) {
						getLog().warn("Got errors sending request " + r, e);
					}
				}
				TCUtilities.showStatusMsg("Sent " + getName() + " on " + list.size() + " items");
			}
		};
		// When this call returns true, the task is not run here; it has been handed to the dialog
		// call.
		boolean noDialog = !TCUtilities.showConfirmDialog(task,
														list, getName(),
														getConfirmKey(),
														(Icon) getValue("SwingLargeIconKey")); //$NON-NLS-1$
		getLog().trace("Show confirmation dialog {}", !noDialog);
		if (noDialog) {
			if (asynchronous()) {
				// Posted with no delay at maximum thread priority.
				requestProcessor.post(task, 0, Thread.MAX_PRIORITY);
			} else {
				// Synchronous subclasses send on the calling thread.
				task.run();
			}

		}
	}

	// used by createContextAwareInstance
	protected boolean calculateIsEnabled(Lookup lkp) {
		PrivateChannel pCh = actionManager.getPrivateChannel();
		boolean isPrivateConnected = pCh != null && pCh.isConnected();
		if (isPrivateConnected) {
			Collection<? extends QuoteNode> nodes = lkp.lookupAll(QuoteNode.class);
			if (!nodes.isEmpty()) {
				for (QuoteNode on : nodes) {
					if (!isQuoteEnabled(on)) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public Action createContextAwareInstance(Lookup lkp) {
		AbstractAction action = new DelegateAction(lkp);
		action.putValue(NAME, getName());
		if (getLog().isTraceEnabled()) {
			getLog().trace("Creating ContextAware action delegate for action {} is enabled return {} context is {}", getName(), calculateIsEnabled(lkp), lkp);
		}
		action.setEnabled(calculateIsEnabled(lkp));
		return action;
	}

	// Bound to the context given at creation rather than to the global selection at click time. It
	// skips the isEnabled check, but performAction still checks the channel.
	class DelegateAction extends AbstractAction {
		private final Collection<? extends QuoteNode> selection;

		public DelegateAction(Lookup context) {
			selection = context.lookupResult(QuoteNode.class).allInstances();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			getLog().debug("Action performed on DELEGATE {}:{} calling performAction with {} quotes in context", getName(), instanceNo,
							selection.size());
			performAction(selection);
		}
	}
}
