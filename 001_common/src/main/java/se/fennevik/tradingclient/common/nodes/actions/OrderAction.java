/*
 * Sends one kind of request (activate, delete, suspend and the like) for a set of selected orders
 * over the private channel, with subclasses supplying the request type, the message to send, the
 * per-order permission test, the name, the icon and the logger. Two entry points reach the same
 * sending path. The global action uses the manager's current selection, and the context-aware
 * delegate uses the selection captured from its own lookup. performAction builds one Requester per
 * allowed order, asks for confirmation, then sends them all from a shared background processor or
 * inline. OrderActionManager owns the instances and sets their enabled state.
 */
package se.fennevik.tradingclient.common.nodes.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;
import org.slf4j.Logger;

import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.RequestCallback;
import se.fennevik.cf.scs.RequestType;
import se.fennevik.cf.scs.Requester;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.actions.ConfirmManager;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;
import se.fennevik.tradingclient.common.util.MultipleRequestNotifier;

/**
 * Base class for Actions on Orders
 * 
 *
 */
abstract class OrderAction extends AbstractAction implements OrderNodeAction{

    /**
     * Manager that supplies the global selection and the private channel, and that is told before
     * a batch is sent so it can pause selection tracking.
     */
    private final OrderActionManager am;
    private static int instanceCount;
    /**
     * Per-instance number drawn from a static counter; used only to tell instances apart in log
     * lines.
     */
    private final int instanceNo = instanceCount++;
    /**
     * Shared by every subclass; a throughput of 3 lets up to three send batches run in parallel.
     */
    private static final RequestProcessor requestProcessor = new RequestProcessor("OrderActionSendrer", 3); //NOI18N
    
    /**
     * getName is called here from the superclass constructor, so a subclass's getName must not
     * depend on fields the subclass constructor has not set yet.
     */
    OrderAction(OrderActionManager am) {
        this.am = am;
        putValue(NAME, getName()); 
    }   
    
    /**
     * Per-order test used three ways: the manager enables the global action if any selected order
     * passes, calculateIsEnabled needs every context order to pass, and performAction sends only
     * the orders that pass.
     */
    protected abstract boolean isOrderEnabled(OrderNode oNode);

    /**
     * A null result marks an order that cannot be sent; performAction reports it through that
     * order's callback instead of sending.
     */
    protected abstract MarketModelWrap createSendObject(OrderNode oNode);
    
    protected RequestCallback getRequestCallback(OrderNode oNode) {
        return oNode.getRequestCallback();
    }
    
    protected abstract RequestType getRequestType();
    
    protected abstract Logger getLog();
    
    protected abstract ConfirmManager.ConfirmKey getConfirmKey();

    protected abstract String getName();
    
    protected abstract String getIconBase();
    
    /**
     * Answers "iconBase" from the subclass instead of the stored values, so the icon path never
     * has to be put into the action; every other key is looked up as usual.
     */
    @Override
    public Object getValue(final String key) {
        if ("iconBase".equals(key)) {
            return getIconBase();
        } else {
            return super.getValue(key);
        }
    }

    protected String getID(OrderNode oNode) {
        return oNode.getOrderID();
    }
    
    /**
     * True posts the send task to requestProcessor; a subclass returning false runs the task on
     * the calling thread, which is usually the event thread.
     */
    protected boolean asynchronous() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    @Override
    public final void setEnabled(final boolean b) {
        super.setEnabled(b);
    }
    
    @Override
    public void actionPerformed(final ActionEvent ae) {
        getLog().info("Action perfromed on {}:{}", getName(), instanceNo);
        if (!isEnabled()) {
            TCUtilities.errorBeep();
            return;
        }
        performAction(am.getSelectedOrders());
    }   
    
    /**
     * Needs a connected channel; otherwise it only shows an error status and beeps. Orders failing
     * isOrderEnabled are skipped silently. Nothing is sent until the confirmation step has decided
     * who runs the task.
     */
    protected void performAction(final Collection<? extends OrderNode> allInstances) {
        final PrivateChannel pCh = am.getPrivateChannel();
        if (pCh != null && pCh.isConnected()) {
            
            final List<Requester> list = new ArrayList<Requester>(allInstances.size());
            Requester request = null;
            for (OrderNode oNode : allInstances) {
                if (isOrderEnabled(oNode)) {
                    final String objectID = getID(oNode);
                    MarketModelWrap toSend = createSendObject(oNode);
                    final RequestCallback callback = getRequestCallback(oNode);
                    if (toSend == null) {
                        //Order may have been deleted
                        getLog().debug("Failed to create send object, maybe object has been deleted. Request will be ignored.");
                        // The failure goes to the order's own callback so the order's listeners
                        // see it, and the order is left out of the list, so one vanished order
                        // does not block the rest.
                        callback.requestFailed(null, Requester.Status.ERROR_CREATING, 903, "Object "+objectID+" doesn't exit ", -1L);
                    }else {
                        
                        request = am.getPrivateChannel().createRequester(toSend, getRequestType(), callback);
                        list.add(request);
                    }
                }
            }
            
            // Reached when the selection is empty or when every order was skipped or failed to
            // build a send object.
            if (list.isEmpty()) {
                TCUtilities.showTmpErrorStatusMsg("Can't send order requests, no valid orders selected for this action", 5);
                TCUtilities.errorBeep();
                return;
            }

            // The Requester created last in the loop; the manager waits for its outcome before it
            // resumes tracking the selection.
            final Requester lastRequest = request;
            
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    if (lastRequest != null) {
                        am.sendingRequests(lastRequest, list.size());
                    }
                    new MultipleRequestNotifier(list, getName());
                    for (Requester request : list) {
                        try {
                            // Each send is guarded separately, so an exception on one request is
                            // logged and the remaining requests are still sent.
                            request.send();
                        } catch (Exception e) {
                            getLog().warn("Got errors sending request " + request, e);
                        }
                    }
                    TCUtilities.showStatusMsg("Sent " + getName() + " on " + list.size() + " items");
                }
            };
            // The task is passed to the confirmation helper; when it returns true this method does
            // not run the task itself, and when it returns false the task runs below without a
            // dialog.
            final boolean noDialog = !TCUtilities.showConfirmDialog(task, list, 
                    getName(), 
                    getConfirmKey(),
                    (Icon) getValue("SwingLargeIconKey"));
            getLog().trace("Show confirmation dialog {}", !noDialog);
            if (noDialog) {
                if (asynchronous()) {
                    // Zero delay and maximum thread priority, so the batch starts as soon as a
                    // processor thread is free.
                    requestProcessor.post(task, 0, Thread.MAX_PRIORITY);
                } else {
                    task.run();
                }
            }
        } else {
            TCUtilities.showTmpErrorStatusMsg("Can't send order requests, channel is down", 5);
            TCUtilities.errorBeep();
        }
    }

    /**
     * Stricter than the manager's rule: the channel must be connected, the context must hold at
     * least one OrderNode, and every one must pass isOrderEnabled. Example: two orders where only
     * one passes gives false here, while the global action is still enabled by the manager.
     */
    protected boolean calculateIsEnabled(final Lookup lkp) {
        final PrivateChannel pCh = am.getPrivateChannel();
        final boolean isPrivateConnected = pCh != null && pCh.isConnected();
        if (isPrivateConnected) {
            final Collection<? extends OrderNode> nodes = lkp.lookupAll(OrderNode.class);
            if (!nodes.isEmpty()) {
                for (OrderNode on : nodes) {
                    if (!isOrderEnabled(on)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Action bound to one lookup; its order collection is read once in the constructor, and its
     * actionPerformed sends exactly those orders.
     */
    class DelegateAction extends AbstractAction {
        private final Collection<? extends OrderNode> selection;
        
        public DelegateAction(final Lookup context) {
            selection = context.lookupResult(OrderNode.class).allInstances();
        }
        
        @Override
        public void actionPerformed(final ActionEvent e) {
            getLog().debug("Action performed on DELEGATE {}:{} calling performAction with {} orders in context", 
                    new Object[]{getName(), instanceNo, selection.size()}); 
            performAction(selection);
        }   
        
    }
    
    @Override
    public Action createContextAwareInstance(Lookup lkp) {
        final AbstractAction a = new DelegateAction(lkp);
        a.putValue(NAME, getName());
        if (getLog().isTraceEnabled()) {
            getLog().trace("Creating ContextAware action delegate for action {} is enabled return {} context is {}", new Object[]{getName(), calculateIsEnabled(lkp), lkp});
        }
        a.setEnabled(calculateIsEnabled(lkp));
        return a;
    }

}
