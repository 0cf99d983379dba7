/*
 * Follows one request's life as a RequestCallback. The constructor registers through a
 * RequestCallbackSwingAdapter and prepares a NetBeans progress handle. requestSent starts the
 * handle and schedules a timeout task and a countdown updater on a MyTimer. Success or failure
 * cancels those tasks, detaches the callback and finishes the handle. If no reply arrives within
 * TIMEOUT_MESSAGE_TIME, TimedoutTask posts a high-priority notice and adds this notifier to
 * TimeoutDialog, and a later reply clears that notice and posts a late-reply one. Callers of the
 * no-argument constructor must set the protected fields themselves before any callback arrives.
 */
package se.fennevik.tradingclient.common.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.awt.Notification;
import org.openide.awt.NotificationDisplayer;
import org.openide.awt.StatusDisplayer;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.cf.scs.Requester;
import se.fennevik.cf.scs.Requester.Status;
import se.fennevik.cf.scs.adaptors.RequestCallbackSwingAdapter;
import se.fennevik.tradingclient.common.TCUtilities;

public class RequestNotifyer implements RequestCallback {
	protected ProgressHandle pHandle;
	protected String message;
	protected Requester requester;
	protected MyTimer timer;
	/**
	 * This is set only once a timeout notice has been posted, and clearTimeoutNotification uses it
	 * to recognise a late reply.
	 */
	private Notification notification;
	/**
	 * The same adapter instance is both added and removed, so it must stay the one passed to
	 * addRequestCallback.
	 */
	protected RequestCallback requestCallbackAdapter;
	/**
	 * Serves both as the timeout delay in milliseconds and as MyTimer's deadline.
	 */
	protected final int TIMEOUT_MESSAGE_TIME = 60000;//ms
	protected long sentTimeStamp;

	public RequestNotifyer(Requester requester, String message) {
		if (requester == null) {
			throw new NullPointerException("requester can't be null");
		}
		this.requester = requester;
		this.message = message;
		this.requestCallbackAdapter = new RequestCallbackSwingAdapter(this);
		requester.addRequestCallback(requestCallbackAdapter);
		createProgressBar();
	}

	/**
	 * Leaves all setup to the caller
	 */
	public RequestNotifyer() {
	}

	private void createProgressBar() {
		timer = new MyTimer(TIMEOUT_MESSAGE_TIME);
		// Clicking the progress handle reports the requester's current status as failed, waiting
		// or successful.
		AbstractAction aa = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				Status status = requester.getStatus();
				String msg;
				if (status.isFailed()) {
					msg = message + " failed on request " + TCUtilities.getShortDescription(requester, false);
				} else if (status.isPending()) {
					msg = "Waiting for reply...";
				} else {
					msg = "Sucess!!!";
				}
				MessageUtil.showLater(msg, 2);
			}
		};
		StatusDisplayer.getDefault().setStatusText(message);
		String msg = TCUtilities.getShortDescription(requester, false);
		pHandle = ProgressHandleFactory.createHandle(msg, aa);
		// A zero delay shows the bar as soon as it starts.
		pHandle.setInitialDelay(0);
	}

	@Override
	public void requestFailed(Requester req, Status status, int reason, String verboseReason, long timeInMillis) {
		try {
			String reqFormatted = TCUtilities.getShortDecription(req);
			// For MISSING_DUE_TO_RESYNC only the finally cleanup runs: there is no beep, no
			// message and no timer cancel.
			if (status != Status.MISSING_DUE_TO_RESYNC) {// no need to show dialog for this
				timer.cancel();
				TCUtilities.errorBeep();
				if (req == null) {
					TCUtilities.showTmpErrorStatusMsg("Request Failed:" + verboseReason, 5);
				} else {
					TCUtilities.showTmpErrorStatusMsg("Request " + reqFormatted + "Failed:" + verboseReason, 5);
				}
				String msg = req != null ? ("Request " + reqFormatted + " Failed") : " Failed to send request";
				MessageUtil.showLater(msg + ".\n Error Message: " + verboseReason + ".\n Error code: " + reason);
			}
		} finally {
			// After detaching, no further callbacks reach this notifier. A null requester skips
			// this step.
			if (req != null) {
				req.removeRequestCallback(requestCallbackAdapter);
			}
			pHandle.finish();
			clearTimeoutNotification(status);
		}
	}

	@Override
	public void requestSuccessful(Requester req, Status status, long timeInMillis) {
		try {
			timer.cancel();
			TCUtilities.showImportantStatusMsg("Request " + TCUtilities.getShortDecription(req) + " sucessful");
		} finally {
			if (req != null) {
				req.removeRequestCallback(requestCallbackAdapter);
			}
			pHandle.finish();
			clearTimeoutNotification(status);
		}
	}

	@Override
	public void requestSent(Requester req, Status status) {
		// The bar starts indeterminate, and the update task only rewrites its text.
		pHandle.start();
		sentTimeStamp = System.currentTimeMillis();
		timer.schedule(new TimedoutTask(), TIMEOUT_MESSAGE_TIME);
		// Countdown updates begin 12 s after sending and repeat every 300 ms until the timer is
		// cancelled.
		timer.scheduleAtFixedRate(new UpdateProgressbarTask(), 12000, 300);
		TCUtilities.showStatusMsg("Sent " + TCUtilities.getShortDecription(req));
	}

	protected class UpdateProgressbarTask extends TimerTask {

		int i = 0;

		@Override
		public void run() {
			if (pHandle != null) {
				// Milliseconds left until TimedoutTask fires, truncated to whole seconds. 12 s
				// after sending that is 48000 ms, shown as 48.
				long timeLeftToTimeout = TIMEOUT_MESSAGE_TIME + sentTimeStamp - System.currentTimeMillis();
				pHandle.progress("Request will timeout in " + TimeUnit.SECONDS.convert(timeLeftToTimeout, TimeUnit.MILLISECONDS));
				String msg = TCUtilities.getShortDescription(requester, false) + ":" + requester.getStatus();
				pHandle.setDisplayName(msg);
			}
		}
	}

	protected class TimedoutTask extends TimerTask {

		@Override
		public void run() {
			// Cancels the countdown task and this task too, so the timeout fires only once.
			timer.cancel();
			Status currentStatus = requester.getStatus();
			// A request that has already replied, or is missing due to resync, gets no notice.
			if (currentStatus.isPending() && (currentStatus != Status.MISSING_DUE_TO_RESYNC)) {
				notifyReplyNotRecieved(currentStatus);
				if (pHandle != null) {
					pHandle.finish();
				}
				// TimeoutDialog is updated on the event thread because this code runs on the
				// shared timer thread.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						TimeoutDialog.getInstance().addToDialog(RequestNotifyer.this);
					}
				});
			}
		}
	}

	private void notifyReplyNotRecieved(Status timeoutStatus) {
		MarketModelWrap wrap = requester.getObject();

		// This is the configured limit, 60000 ms shown as 60, not a measured time.
		String timeSinceSend = "" + TimeUnit.SECONDS.convert(TIMEOUT_MESSAGE_TIME, TimeUnit.MILLISECONDS);
		String title = NbBundle.getMessage(RequestNotifyer.class, "Timeout.title", requester.getRequestID(), timeSinceSend);
		String msg = NbBundle.getMessage(RequestNotifyer.class, "Timeout.message",
				TCUtilities.getShortDescription(wrap));
		Icon icon = TCUtilities.getSmallIcon(wrap);
		ActionListener al = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				TimeoutDialog.getInstance().showDialog();
			}
		};
		NotificationDisplayer.Priority priority = NotificationDisplayer.Priority.HIGH;
		// Stored so that a later reply can clear this notice. The displayer comes from the default
		// Lookup, which must hold a RequestNotificationDisplayer.
		notification = Lookup.getDefault().lookup(RequestNotificationDisplayer.class)
				.notify(title, icon, msg, al, priority);
	}

	/**
	 * A reply to a request that timed out earlier clears the timeout notice and announces the
	 * late reply.
	 */
	protected void clearTimeoutNotification(Status status) {
		if (notification != null) {//this has timed out earlier, update message
			notification.clear();
			// Clearing the field means only the first reply after a timeout posts the late-reply
			// notice.
			notification = null;
			notifyPendingRecieved(status);
		}
	}

	protected void notifyPendingRecieved(Status timeoutStatus) {
		MarketModelWrap wrap = requester.getObject();

		long now = System.currentTimeMillis();
		// Measured in milliseconds, unlike the seconds used in the timeout title.
		long timeSinceSend = now - sentTimeStamp;
		String title = NbBundle.getMessage(RequestNotifyer.class, "TimedoutWasFound.title", requester.getRequestID(), timeSinceSend);
		String msg = NbBundle.getMessage(RequestNotifyer.class, "TimedoutWasFound.message",
				TCUtilities.getShortDescription(wrap));
		Icon icon = TCUtilities.getSmallIcon(wrap);
		NotificationDisplayer.Priority priority = NotificationDisplayer.Priority.HIGH;
		Lookup.getDefault().lookup(RequestNotificationDisplayer.class)
				.notify(title, icon, msg, null, priority);
	}
}
