package se.fennevik.tradingclient.common.nodes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.openide.nodes.ChildFactory;
import org.slf4j.Logger;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.PrivateChannelListener;
import se.fennevik.tradingclient.common.TCUtilities;

/**
 * ChildFactory that listens on the private channel while it is attached,
 * optionally coalescing refreshes with a timer.
 */
public abstract class PrivateChildFactory<T>
        extends ChildFactory.Detachable<T>
        implements PrivateChannelListener, ActionListener {

    private final Timer timer;

    protected abstract Logger getLog();

    /** use coalesce == 0
     */
    protected PrivateChildFactory() {
        this(0);
    }

    protected PrivateChildFactory(int coalesceIntervall) {
        // A coalesce interval of 0 means there is no timer, and coalesceRefresh then throws.
        if (coalesceIntervall == 0) {
            timer = null;
        } else {
            timer = new Timer(coalesceIntervall, this);
        }
    }



    /**
     * The Swing timer fires on the event dispatch thread and repeats by default. Stopping it after
     * the first fire gives exactly one refresh per burst.
     */
    public void actionPerformed(ActionEvent ae) {
        refresh(false);
        synchronized (timer) {
            timer.stop();
        }
    }

    void coalesceRefresh() {
        if (timer == null) {
            throw new IllegalStateException("coalesce interval must not be 0 in constructor, if coalesceRefresh is beging used");
        }
        synchronized (timer) {
            // A running timer is not restarted, so events during the interval join the pending
            // refresh instead of postponing it.
            if (!timer.isRunning()) {
                timer.start();
            }
        }
    }

    /**
     * Subclasses can override this method to register another
     * listener on the private channel, e.g. one that filters
     * incoming events before they reach this factory
     *
     * @return the PrivateChannelListener that
     * should receive incoming events
     */
    protected PrivateChannelListener getPrivateChannelListener() {
        return this;
    }

    /**
     * Called when the factory gets listeners
     */
    @Override
    protected void addNotify() {
        PrivateChannel channel = TCUtilities.getPrivateChannel();
        if (channel != null) {
            channel.addPrivateChannelListener(getPrivateChannelListener());
        } else {
            // Without a channel nothing is registered.
            getLog().error("No Private Channel Found, no private data will be displayed");
        }
    }

    /**
     * Called when the factory loses all listeners. The listener stays registered: the platform
     * calls addNotify only once per children object, so a list that was out of use (all its
     * windows closed) would otherwise never update again once it is shown anew.
     */
    @Override
    protected void removeNotify() {
    }


    @Override
    public void modelCleared(PrivateChannel channel) {
        // The model was cleared, so the refresh is immediate rather than deferred.
        refresh(true);
    }

    @Override
    public void tradeReceived(PrivateChannel channel, UpdateOp operation, PrivateTradeWrap order, EventType type) {
    }

    @Override
    public void tradeReportReceived(PrivateChannel channel, UpdateOp operation, PrivateTradeWrap order, EventType type) {
    }

    @Override
    public void orderReceived(PrivateChannel channel, UpdateOp operation, PrivateOrderWrap order, EventType eventType) {
    }

    @Override
    public void quoteReceived(PrivateChannel channel, UpdateOp operation, PrivateQuoteWrap quote, EventType eventType) {
    }
}
