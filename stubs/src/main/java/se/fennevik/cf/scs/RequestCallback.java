// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

/** Outcome of a Requester, called on a service thread. */
public interface RequestCallback {

    void requestSent(Requester requester, Requester.Status status);

    void requestSuccessful(Requester requester, Requester.Status status, long timeInMillis);

    void requestFailed(Requester requester, Requester.Status status, int reason, String verboseReason, long timeInMillis);
}
