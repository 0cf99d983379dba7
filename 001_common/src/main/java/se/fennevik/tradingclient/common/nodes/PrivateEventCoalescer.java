/*
 * Filters private-channel events and forwards them to one destination listener, collapsing bursts.
 * For orders, trades and quotes, only events whose type is last are handled. An ADD or DELETE
 * schedules that kind's task, which later sends a single ADD with null channel and payload; other
 * operations pass through at once. Trade reports are forwarded directly unless ignored, and
 * modelCleared always passes through. Scheduling a task that is already pending moves it later, so
 * a burst yields one forwarded event.
 */
package se.fennevik.tradingclient.common.nodes;

import org.openide.util.RequestProcessor;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.PrivateChannelListener;

public class PrivateEventCoalescer implements PrivateChannelListener {

    /**
     * An ignored kind gets a null task, which is never touched because that kind's handler returns
     * before scheduling.
     */
    final boolean ignoreTrades, ignoreOrders, ignoreTradeReports, ignoreQuotes;
    final PrivateChannelListener destination;

    /**
     * One RequestProcessor named for the purpose is shared by all instances; created with just a
     * name, it runs its tasks one at a time.
     */
    private static final RequestProcessor RP = new RequestProcessor("EventCoalescer");
    private final RequestProcessor.Task ORDER_RECEIVED;
    private final RequestProcessor.Task TRADE_RECEIVED;
    private final RequestProcessor.Task QUOTE_RECEIVED;
    private final int maxDelayInterval;
    private int delayInterval;
    private long lastRecievedEvent;

    /*
     ADD and DELETE events are forwarded as a single coalesced event after a delay,
     other operations are forwarded directly
     */
    public PrivateEventCoalescer(final boolean ignoreOrders, final boolean ignoreTrades, boolean ignoreTradeReports, boolean ignoreQuoteReports, final int maxDelay, final PrivateChannelListener destination) {
        this.ignoreOrders = ignoreOrders;
        this.ignoreTrades = ignoreTrades;
        this.ignoreTradeReports = ignoreTradeReports;
        this.ignoreQuotes = ignoreQuoteReports;
        // The delay starts at its maximum and is then adjusted by calcDelay on each scheduled
        // event.
        this.maxDelayInterval = this.delayInterval = maxDelay;
        if (!ignoreOrders) {
            ORDER_RECEIVED = RP.create(new ForwardOrder());
        } else {
            ORDER_RECEIVED = null;
        }
        if (!ignoreTrades) {
            TRADE_RECEIVED = RP.create(new ForwardTrade());
        } else {
            TRADE_RECEIVED = null;
        }
        if (!ignoreQuotes) {
            QUOTE_RECEIVED = RP.create(new ForwardQuote());
        } else {
            QUOTE_RECEIVED = null;
        }
        this.destination = destination;
    }

    /**
     * If events arrive frequently the delay is kept at its maximum,
     * otherwise it is halved.
     * <p/>
     * @return the delay before the coalesced event is forwarded
     */
    private final int calcDelay() {
        long now = System.currentTimeMillis();
        // Take a maximum of 200 ms. Events less than 400 ms apart keep the delay at 200. After
        // each longer gap the delay halves: 100, 50, 25 and so on, reaching 0 through integer
        // division. The next close event restores 200.
        if ((now - (maxDelayInterval * 2)) < lastRecievedEvent) {
            delayInterval = maxDelayInterval;
        } else {
            delayInterval = delayInterval / 2;
        }
        // The timestamp is shared by orders, trades and quotes, so activity in one kind keeps the
        // delay high for the others.
        lastRecievedEvent = now;
        return delayInterval;
    }

    @Override
    public void modelCleared(PrivateChannel channel) {
        destination.modelCleared(channel);
    }

    @Override
    public void orderReceived(PrivateChannel channel, UpdateOp operation, PrivateOrderWrap order, EventType eventType) {
        if (ignoreOrders) {
            return;
        }
        // Parts of a reply that are not last are dropped, so a multi-part reply causes one
        // scheduling.
        if (!eventType.isLast()) {
            return;
        }
        if (operation == UpdateOp.ADD || operation == UpdateOp.DELETE) {
            ORDER_RECEIVED.schedule(calcDelay());
        } else {
            destination.orderReceived(channel, operation, order, eventType);
        }
    }

    @Override
    public void tradeReceived(PrivateChannel channel, UpdateOp operation, PrivateTradeWrap trade, EventType eventType) {
        if (ignoreTrades) {
            return;
        }
        if (!eventType.isLast()) {
            return;
        }
        if (operation == UpdateOp.ADD || operation == UpdateOp.DELETE) {
            TRADE_RECEIVED.schedule(calcDelay());
        } else {
            destination.tradeReceived(channel, operation, trade, eventType);
        }
    }

    @Override
    public void tradeReportReceived(PrivateChannel channel, UpdateOp operation, PrivateTradeWrap trade, EventType eventType) {
        if (ignoreTradeReports) {
            return;
        }
        destination.tradeReportReceived(channel, operation, trade, eventType);
    }

    @Override
    public void quoteReceived(PrivateChannel channel, UpdateOp operation, PrivateQuoteWrap quote, EventType eventType) {
        if (ignoreQuotes) {
            return;
        }
        if (!eventType.isLast()) {
            return;
        }
        if (operation == UpdateOp.ADD || operation == UpdateOp.DELETE) {
            QUOTE_RECEIVED.schedule(calcDelay());
        } else {
            destination.quoteReceived(channel, operation, quote, eventType);
        }
    }

    private class ForwardOrder implements Runnable {

        public void run() {
            // The forwarded event carries no data: channel and order are null, so the destination
            // can treat it only as a signal that orders changed.
            destination.orderReceived(null, UpdateOp.ADD, null, EventType.SINGLE_REPLY);
        }
    }

    private class ForwardTrade implements Runnable {

        public void run() {
            destination.tradeReceived(null, UpdateOp.ADD, null, EventType.SINGLE_REPLY);
        }
    }

    private class ForwardQuote implements Runnable {

        public void run() {
            destination.quoteReceived(null, UpdateOp.ADD, null, EventType.SINGLE_REPLY);
        }
    }
}
