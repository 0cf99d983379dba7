/*
 * Swing action that sends a request of the RequestType found in its Lookup for the SendNode in the
 * same Lookup, with an optional confirmation step. actionPerformed builds a Send, which registers
 * a callback adapter on the node and asks the node for a Requester; if that requester can send,
 * TCUtilities.showConfirmDialog is consulted, and when it shows no dialog the Send is posted to a
 * shared RequestProcessor. The action stays disabled while a request is in flight, and Send's
 * success or failure callback re-enables it. updateEnabled separately validates price, volume, lot
 * size, orderbook and side from whatever nodes the Lookup holds.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;

import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.cf.scs.Requester;
import se.fennevik.cf.scs.adaptors.RequestCallbackSwingAdapter;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.actions.ConfirmManager;
import se.fennevik.tradingclient.common.nodes.OrderbookNode;
import se.fennevik.tradingclient.common.nodes.PriceNode;
import se.fennevik.tradingclient.common.nodes.SendNode;
import se.fennevik.tradingclient.common.nodes.VolumeNode;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.util.RequestNotifyer;

public abstract class SendActionDelegate extends AbstractAction {

    private static final Logger log = LoggerFactory.getLogger(SendActionDelegate.class.getName());

    final SendNode node;
    private final Lookup lookup;
    final RequestType reqType;

    /**
     * Shared by all instances: up to three sends run at once, off the calling thread.
     */
    private static final RequestProcessor requestProcessor = new RequestProcessor("Sender", 3);

    /**
     * Only the RequestType is required here; a Lookup without a SendNode still builds, with "null"
     * in the action name.
     */
    public SendActionDelegate(Lookup context) {
        this.lookup = context;
        this.node = lookup.lookup(SendNode.class);
        this.reqType = lookup.lookup(RequestType.class);
        if (reqType == null)
            throw new IllegalStateException("No RequestType found in lookup");
        putValue(NAME, "Send Request on node " + node);
    }

    public void actionPerformed(final ActionEvent ev) {
        // Disabled before anything is sent. It is re-enabled in Send's requestFailed and
        // requestSuccessful callbacks, or below when the request is not ready.
        setEnabled(false);
        Send r = new Send(node);
        if (r.isReadyToBeSent()) {
            // The single requester is wrapped in a list because the confirm helper takes a list of
            // requesters.
            List<Requester> list = Arrays.asList(r.requester);
            ConfirmManager.ConfirmKey key = TCUtilities.determineConfirmKey(node);
            // A false result means no dialog was shown, and only then is r posted here; otherwise
            // r has been handed to the dialog helper along with the confirm key.
            boolean noDialog = !TCUtilities.showConfirmDialog(r, list, key.toString(), key, null);
            if (noDialog) {
                // Delay 0 and maximum thread priority, so the send starts as soon as a Sender
                // thread is free.
                requestProcessor.post(r, 0, Thread.MAX_PRIORITY);
            }
        } else {
            log.warn("Failed to send request, request was not ready {}", r.requester);
            // No callback will arrive for an unsent request, so the listener Send registered is
            // removed here before the enabled state is recomputed.
            node.removeRequestListener(r.listener);
            updateEnabled();
        }
    }

    protected Lookup getLookup() {
        return lookup;
    }

    /**
     * Checks run in order and the first failing one disables the action; each applies only when
     * its node type is in the Lookup, so a Lookup holding none of them enables it. For example a
     * LIMIT order at price 0 is disabled, while a non-limit order at price 0 passes the first
     * check.
     */
    public void updateEnabled() {
        PriceNode pNode = lookup.lookup(PriceNode.class);
        EditableOrderNode editableOrderNode = lookup.lookup(EditableOrderNode.class);
        if (pNode != null && editableOrderNode != null) {
            // Prices are integer thousandths, so a limit price of 0.5 is 500 and passes.
            if (pNode.getPrice().intValue() <= 0 && editableOrderNode.getOrderType() == PrivateOrder.OrderType.LIMIT) {
                setEnabled(false);
                return;
            }
        }
        // Example: volume 250 with minimum trade volume 100 leaves remainder 50, so the action is
        // disabled; 300 leaves 0 and passes.
        if ((editableOrderNode !=null) && !isVolumeDivisible(editableOrderNode)) {
                setEnabled(false);
                return;
        }
        VolumeNode vNode = lookup.lookup(VolumeNode.class);
        if (vNode != null && vNode.getVolume() <= 0) {
            setEnabled(false);
            return;
        }
        OrderbookNode oNode = lookup.lookup(OrderbookNode.class);
        if (oNode != null && TCUtilities.isNotValidInstrumentID(oNode.getOrderbookID())) {
            setEnabled(false);
            return;
        }
        if (editableOrderNode != null && editableOrderNode.getSide() == null) {
            setEnabled(false);
            return;    
        }
        setEnabled(true);
    }

    /*
     * This method makes sure that the volume is divisible by the minimun trade volume
     */
    private boolean isVolumeDivisible (EditableOrderNode node){
        // A null or zero minimum means no lot size is enforced, and returning early keeps the
        // modulo below from dividing by zero.
        Integer minTradeVolume = node.getMinTradeVolume();
        if( minTradeVolume == null || minTradeVolume == 0 ){
           return true;
        }
        return ((node.getVolume() % minTradeVolume) == 0);
    }
    
    /**
     * One send attempt: it creates its requester and registers its callback at construction, so
     * each click builds a new Send.
     */
    private class Send implements Runnable, RequestCallback {

        final SendNode node;
        String error;

        final RequestCallbackSwingAdapter listener;
        final Requester requester;

        Send(SendNode node) {
            super();
            this.node = node;
            String activity = reqType.toGerund();
            listener = new RequestCallbackSwingAdapter(this);
            // The listener is registered before createRequest, and removed in both terminal
            // callbacks, or by actionPerformed when the request is not ready.
            node.addRequestListener(listener);
            requester = node.createRequest(reqType);
            // The notifier is built from the requester and the request type's gerund, and its
            // reference is not kept here.
            new RequestNotifyer(requester, activity);
        }

        public boolean isReadyToBeSent() {
            // Null when the node created no request; otherwise the requester's current status
            // decides whether sending is allowed.
            return (requester != null) && (requester.getStatus().canSend());
        }

        public void run() {
            // Rechecked on the worker thread; if the status no longer allows sending, the
            // exception ends the task without sending.
            if (isReadyToBeSent()) {
                requester.send();
            } else {
                throw new IllegalStateException("Request is not ready to be sent");
            }
        }

        /**
         * Failure re-enables the action without retrying; the code, text and timeout are not used
         * here.
         */
        public void requestFailed(Requester r, Requester.Status status, int code, String text, long timeout) {
            setEnabled(true);
            node.removeRequestListener(listener);
        }

        public void requestSuccessful(Requester r, Requester.Status status, long timestamp) {
            SendActionDelegate.this.setEnabled(true);
            node.removeRequestListener(listener);
        }

        /**
         * Nothing changes when the request goes out; the action stays disabled until a terminal
         * callback.
         */
        public void requestSent(Requester r, Requester.Status status) {
        }
    }
}
