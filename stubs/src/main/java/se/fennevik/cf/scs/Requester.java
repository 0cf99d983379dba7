// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import se.fennevik.cf.fms.service.MarketModelWrap;

/** One request on one object; created by PrivateChannel.createRequester, then send()-ed. */
public interface Requester {

    enum Status {
        CREATED, ERROR_CREATING, SENDING, PENDING, MISSING_DUE_TO_RESYNC, SUCCESSFUL, FAILED;

        public boolean canSend() {
            return this == CREATED;
        }

        public boolean isPending() {
            return this == SENDING || this == PENDING || this == MISSING_DUE_TO_RESYNC;
        }

        public boolean isFailed() {
            return this == FAILED || this == ERROR_CREATING;
        }
    }

    void send();

    Status getStatus();

    RequestType getRequestType();

    String getRequestID();

    MarketModelWrap getObject();

    MarketModelWrap getResponseObject();

    void addRequestCallback(RequestCallback callback);

    void removeRequestCallback(RequestCallback callback);
}
