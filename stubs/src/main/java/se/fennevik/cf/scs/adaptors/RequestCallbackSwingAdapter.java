// Stand-in for the maker's connection library (se.fennevik.cf.scs.adaptors), written from the project's call sites.
package se.fennevik.cf.scs.adaptors;

import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.cf.scs.Requester;

/** Passes every RequestCallback call to its delegate on the Swing event thread. */
public class RequestCallbackSwingAdapter implements RequestCallback {

    private final RequestCallback d;

    public RequestCallbackSwingAdapter(RequestCallback delegate) {
        this.d = delegate;
    }

    @Override
    public void requestSent(Requester r, Requester.Status status) {
        CLSwingAdapter.edt(() -> d.requestSent(r, status));
    }

    @Override
    public void requestSuccessful(Requester r, Requester.Status status, long timeInMillis) {
        CLSwingAdapter.edt(() -> d.requestSuccessful(r, status, timeInMillis));
    }

    @Override
    public void requestFailed(Requester r, Requester.Status status, int reason, String verboseReason, long timeInMillis) {
        CLSwingAdapter.edt(() -> d.requestFailed(r, status, reason, verboseReason, timeInMillis));
    }
}
