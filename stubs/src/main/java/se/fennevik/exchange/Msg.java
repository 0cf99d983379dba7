// Stand-in for the exchange: the message that travels (Java serialization) between the
// connection layer stand-in (se.fennevik.cf.scs) and the exchange stand-in.
package se.fennevik.exchange;

import java.io.Serializable;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.scs.RequestType;

public final class Msg implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Kind {
        /** client: text = user, password, publicSession */
        LOGIN,
        /** exchange: participant, traderGroup, time */
        LOGGED_IN,
        /** exchange: text = ChannelListener.ConnectFailedReason name, detail */
        LOGIN_FAILED,
        /** exchange: the login snapshot is complete */
        SNAPSHOT_DONE,
        /** exchange: what, update, obj (key for quotes); reqId when it answers the receiver's request */
        EVENT,
        /** client: reqId, request, what, obj (key for quotes) */
        REQUEST,
        /** exchange: reqId */
        ACCEPTED,
        /** exchange: reqId, code, text */
        REFUSED,
        /** either side: session ends; text = reason */
        LOGOUT
    }

    /** Kinds of objects carried. */
    public enum What {
        ORDER, QUOTE, TRADE, REPORT, INSTRUMENT, SEGMENT
    }

    public final Kind kind;
    public long reqId;
    public String text;
    public String detail;
    public String password;
    public boolean publicSession;
    public String participant;
    public String traderGroup;
    public int code;
    public RequestType request;
    public UpdateOp update;
    public What what;
    public Object obj;
    public Object key;
    public long time = System.currentTimeMillis();

    public Msg(Kind kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return kind + (reqId != 0 ? " #" + reqId : "") + (request != null ? " " + request : "") + (update != null ? " " + update : "")
                + (what != null ? " " + what : "") + (text != null ? " " + text : "") + (obj != null ? " " + obj : "");
    }
}
