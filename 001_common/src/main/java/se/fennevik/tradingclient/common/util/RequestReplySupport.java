/*
 * Fans each RequestCallback event out to every registered listener in registration order, so one
 * requester callback can feed several consumers.
 */
package se.fennevik.tradingclient.common.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.cf.scs.Requester;
import se.fennevik.cf.scs.Requester.Status;

/**
 *
 * Forwards request callbacks to all registered listeners
 *
 */
public class RequestReplySupport implements RequestCallback {
	/**
	 * Copy-on-write, so listeners may add or remove themselves during dispatch. Each loop iterates
	 * a snapshot, and changes apply from the next event.
	 */
	private final List<RequestCallback> listeners = new CopyOnWriteArrayList<RequestCallback>();

	
	public void addRequestListener(RequestCallback callback) {
		// Duplicates, judged by equals, are ignored, so a listener is notified once per event.
		if (listeners.indexOf(callback) == -1) {
			listeners.add(callback);
		}
	}

	
	public void removeRequestListener(RequestCallback callback) {
		listeners.remove(callback);
	}

	
	public void requestFailed(Requester req, Status status, int reason, String verbose, long timeInMillis) {
		// An exception from one listener stops delivery to the listeners after it.
		for (RequestCallback rc : listeners) {
			rc.requestFailed(req, status, reason, verbose, timeInMillis);
		}
	}

	
	public void requestSent(Requester req, Status status) {
		for (RequestCallback rc : listeners) {
			rc.requestSent(req, status);
		}
	}

	
	public void requestSuccessful(Requester req, Status status, long timeInMillis) {
		for (RequestCallback rc : listeners) {
			rc.requestSuccessful(req, status, timeInMillis);
		}
	}
}
