// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.exchange.Msg;

/** One request on the private channel; the exchange's answer comes back through the callbacks. */
final class RequesterImpl implements Requester {

    /** Failure codes of the client side. */
    static final int NOT_CONNECTED = 901, CONNECTION_LOST = 902, BAD_OBJECT = 904;
    private final PrivateChannelImpl channel;
    private final MarketModelWrap object;
    private final RequestType type;
    private final long reqId;
    private final List<RequestCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Msg msg = new Msg(Msg.Kind.REQUEST);
    private volatile Status status = Status.CREATED;
    volatile MarketModelWrap response;
    private long sentAt;

    RequesterImpl(PrivateChannelImpl channel, MarketModelWrap object, RequestType type, RequestCallback callback, long reqId) {
        this.channel = channel;
        this.object = object;
        this.type = type;
        this.reqId = reqId;
        if (callback != null) {
            callbacks.add(callback);
        }
        msg.reqId = reqId;
        msg.request = type;
        String error = null;
        int code = BAD_OBJECT;
        if (object instanceof PrivateOrderWrap) {
            msg.what = Msg.What.ORDER;
            msg.obj = ((PrivateOrderWrap) object).copy();
        } else if (object instanceof PrivateQuoteWrap) {
            msg.what = Msg.What.QUOTE;
            msg.obj = ((PrivateQuoteWrap) object).copy();
            msg.key = ((PrivateQuoteWrap) object).getQuoteKey();
        } else if (object instanceof PrivateTradeWrap) {
            msg.what = Msg.What.REPORT;
            msg.obj = ((PrivateTradeWrap) object).copy();
        } else if (object instanceof InstrumentWrap && type == RequestType.MODIFY) {
            msg.what = Msg.What.INSTRUMENT;
            msg.obj = ((InstrumentWrap) object).getId();
            msg.key = ((InstrumentWrap) object).getFinancialStatusDefinedByUser();
        } else {
            error = "Cannot " + type + " " + object;
        }
        if (error == null && !channel.isConnected()) {
            error = "Private channel " + channel.getChannelID() + " is not connected";
            code = NOT_CONNECTED;
        }
        if (error != null) {
            status = Status.ERROR_CREATING;
            String text = error;
            int c0 = code;
            callbacks.forEach(c -> AbstractChannel.safe(() -> c.requestFailed(this, status, c0, text, -1)));
        }
    }

    @Override
    public void send() {
        if (!status.canSend()) {
            throw new IllegalStateException("Request " + getRequestID() + " is " + status);
        }
        sentAt = System.currentTimeMillis();
        status = Status.PENDING;
        channel.pending.put(reqId, this);
        callbacks.forEach(c -> AbstractChannel.safe(() -> c.requestSent(this, status)));
        channel.log(Level.FINE, "Request {0} {1} {2}", getRequestID(), type, msg.what);
        if (!channel.send(msg) && channel.pending.remove(reqId) != null) {
            fail(NOT_CONNECTED, "Private channel " + channel.getChannelID() + " is not connected");
        }
    }

    private void fail(int code, String text) {
        status = Status.FAILED;
        long t = System.currentTimeMillis() - sentAt;
        callbacks.forEach(c -> AbstractChannel.safe(() -> c.requestFailed(this, status, code, text, t)));
    }

    /** The exchange's ACCEPTED or REFUSED. */
    void answered(Msg m) {
        if (m.kind == Msg.Kind.ACCEPTED) {
            status = Status.SUCCESSFUL;
            long t = System.currentTimeMillis() - sentAt;
            channel.log(Level.FINE, "Request {0} accepted", getRequestID());
            callbacks.forEach(c -> AbstractChannel.safe(() -> c.requestSuccessful(this, status, t)));
        } else {
            channel.log(Level.WARNING, "Request {0} refused: {1} {2}", getRequestID(), Integer.toString(m.code), m.text);
            fail(m.code, m.text);
        }
    }

    /** The session ended before the answer. */
    void lost() {
        fail(CONNECTION_LOST, "Connection lost before the reply to request " + getRequestID());
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public RequestType getRequestType() {
        return type;
    }

    @Override
    public String getRequestID() {
        return channel.getChannelID() + "-" + reqId;
    }

    @Override
    public MarketModelWrap getObject() {
        return object;
    }

    @Override
    public MarketModelWrap getResponseObject() {
        return response;
    }

    @Override
    public void addRequestCallback(RequestCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeRequestCallback(RequestCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public String toString() {
        return "Request " + getRequestID() + " " + type + " " + object;
    }
}
