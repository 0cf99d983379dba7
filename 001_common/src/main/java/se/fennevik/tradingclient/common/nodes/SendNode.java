package se.fennevik.tradingclient.common.nodes;

import javax.swing.Action;

import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.cf.scs.Requester;

/**
 * An interface that poses some restrictions on classes that sends requests
 * to the SCS
 */
public interface SendNode {

    /**
     * The name under which a node exposes its send action.
     */
    public final static String SEND_ACTION = "SendToServer";

    void addRequestListener(RequestCallback listener);

    void removeRequestListener(RequestCallback listener);

    /**
     * Creates a Requester object for the given RequestType.
     * <p>
     * @param requestType The request type to create
     * @return A requester suited for the current context
     */
    Requester createRequest(RequestType requestType);

    /**
     * The action that sends this node's request.
     */
    Action getSendAction();

    String getDisplayName();
}
