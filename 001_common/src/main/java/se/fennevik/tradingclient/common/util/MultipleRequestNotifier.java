/*
 * Drives one NetBeans progress bar and one timeout watch for a list of requesters that reply one
 * after another. The constructor registers a single callback adapter on every requester and
 * prepares the handle. The first requestSent starts the bar with one work unit per request, and
 * each success advances it and restarts the timeout. The bar finishes when the last listed
 * requester succeeds or when any request fails. The inherited TimedoutTask and the progress action
 * read the field requester, which starts as the first in the list and follows each success.
 */
package se.fennevik.tradingclient.common.util;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.awt.StatusDisplayer;

import se.fennevik.cf.scs.Requester;
import se.fennevik.cf.scs.Requester.Status;
import se.fennevik.cf.scs.adaptors.RequestCallbackSwingAdapter;
import se.fennevik.tradingclient.common.TCUtilities;

/**
 * This total-hack of a class enables us to register multiple request
 * callbacks to one single progressbar and so on. Adds somewhat more
 * complexity
 * 
 */
public class MultipleRequestNotifier extends RequestNotifyer {
	/**
	 * Order matters: isLast compares only against the final element, so that requester decides
	 * when the bar ends.
	 */
	private List<Requester> requests;
	private int completedRequests = 0;
	private boolean progressBarStarted = false;
	private TimedoutTask timedoutTask = new TimedoutTask();

	public MultipleRequestNotifier(List<Requester> requests, final String message) {
		if (requests == null) {
			throw new NullPointerException("requests can't be null");
		}
		this.requests = requests;
		this.message = message;
		this.requestCallbackAdapter = new RequestCallbackSwingAdapter(this);
		// One adapter instance is shared by all requesters, so every reply, whichever requester
		// sent it, reaches the overridden callbacks below.
		addRequestCallbackToAll(requests);

		this.timer = new MyTimer(TIMEOUT_MESSAGE_TIME);
		// An empty list passes the null check but throws IndexOutOfBoundsException here.
		requester = requests.get(0);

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
		pHandle = ProgressHandleFactory.createHandle("Request in progress", aa);
		pHandle.setInitialDelay(0);
	}

	private void addRequestCallbackToAll(List<Requester> requests) {
		for (Requester req : requests) {
			req.addRequestCallback(requestCallbackAdapter);
		}
	}

	private boolean isLast(Requester req) {
		return req.equals(requests.get(requests.size() - 1));
	}

	@Override
	public void requestSent(Requester rqstr, Status status) {
		// Only the first send starts the bar. With three requests it starts with 3 units, and
		// later sends change nothing.
		if (!progressBarStarted) {
			pHandle.start(requests.size());
			progressBarStarted = true;
			sentTimeStamp = System.currentTimeMillis();
			timer.schedule(timedoutTask, TIMEOUT_MESSAGE_TIME);
			TCUtilities.showStatusMsg("Sent " + TCUtilities.getShortDecription(rqstr));
		}
	}

	@Override
	public void requestSuccessful(Requester rqstr, Status status, long timeInMillis) {
		try {
			requester = rqstr;// update which requester is last
			resetTimedoutTask();
			TCUtilities.showImportantStatusMsg("Request " + TCUtilities.getShortDecription(rqstr) + " sucessful");
		} finally {
			// This runs in finally so the bar advances even if the status message throws. For [A,
			// B, C] the counter goes 1, 2, 3. If C replies second, the bar finishes at 2.
			pHandle.progress(++completedRequests);
			pHandle.setDisplayName(TCUtilities.getShortDecription(rqstr));
			if (isLast(rqstr)) {
				pHandle.finish();
				clearTimeoutNotification(status);
			}
		}
	}

	private void resetTimedoutTask() {
		timer.cancel(timedoutTask);// remove old instance
		// java.util.Timer refuses to schedule a cancelled TimerTask, so a fresh instance is made.
		// The 60-second window restarts from each success.
		timedoutTask = new TimedoutTask();
		timer.schedule(timedoutTask, TIMEOUT_MESSAGE_TIME);
	}

	@Override
	public void requestFailed(Requester rqstr, Status status, int reason, String verboseReason, long timeInMillis) {
		try {
			String reqFormatted = TCUtilities.getShortDecription(rqstr);
			if (status != Status.MISSING_DUE_TO_RESYNC) {// no need to show dialog for this
				timer.cancel();
				TCUtilities.errorBeep();
				if (rqstr == null) {
					TCUtilities.showTmpErrorStatusMsg("Request Failed:" + verboseReason, 5);
				} else {
					TCUtilities.showTmpErrorStatusMsg("Request " + reqFormatted + "Failed:" + verboseReason, 5);
				}
				String msg = rqstr != null ? ("Request " + reqFormatted + " Failed") : " Failed to send request";
				MessageUtil.showLater(msg + ".\n Error Message: " + verboseReason + ".\n Error code: " + reason);
			}
		} finally {
			// Any single failure finishes the shared bar, whichever requester it came from.
			pHandle.finish();
			clearTimeoutNotification(status);
		}
	}
}
