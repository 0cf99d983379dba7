package se.fennevik.tradingclient.common.util;

import java.util.ArrayList;
import java.util.List;

import org.openide.util.RequestProcessor;

/**
 * Collects events and delivers them as one list to a receiver after a delay. The delay is
 * reset while events keep arriving and halved after quiet periods.
 *
 */
public class EventColeaser<T> {

    private static final RequestProcessor RP = new RequestProcessor("EventColeaser");
    private final List<T> eventList = new ArrayList<T>();
    private final RequestProcessor.Task task;       // the actual running task
    private final int maxDelayInterval;             // in msec
    private int delayInterval;                      // in msec
    private long lastRecievedEvent = 0;

    public EventColeaser(int maxDelayInterval, final CollectedEventsReceiver<T> receiver) {
        // Stored doubled. With an argument of 500 this holds 1000, and events within 1000 ms of
        // each other get a delay of 500.
        this.maxDelayInterval = maxDelayInterval * 2;
        this.task = RP.create(new Runnable() {
            @Override
            public void run() {
                // Runs on the RequestProcessor thread, not on the thread that called
                // eventReceived.
                receiver.eventsReceived(removeEvents());
            }
        });
    }

    public void eventReceived(T ev) {

        // Null events are dropped and do not reschedule delivery.
        if (ev != null) {
            final int delay;
            synchronized (eventList) {
                this.eventList.add(ev);
                delay = calcDelay();
            }
            // Rescheduling the same task pushes delivery back while events keep coming. It is
            // called outside the lock.
            this.task.schedule(delay);
        }


    }

    private List<T> removeEvents() {
        List<T> oldCancelledTrades;
        synchronized (eventList) {
            // copies the collected events and clears the list
            oldCancelledTrades = new ArrayList<T>(eventList);
            // Events arriving after this point go into the next batch.
            eventList.clear();
        }
        return oldCancelledTrades;
    }


    private int calcDelay() {
        long now = System.currentTimeMillis();
        // The first event counts as part of a burst, so it gets the full delay.
        if (this.lastRecievedEvent == 0)
            this.lastRecievedEvent = now;

        // With an argument of 500, a gap under 1000 ms resets the delay to 500. Each longer gap
        // halves the last delay: 250, 125, down to 0.
        if (now - maxDelayInterval < this.lastRecievedEvent)
            delayInterval = maxDelayInterval / 2;
        else
            delayInterval /= 2;

        this.lastRecievedEvent = now;
        return delayInterval;
    }

    public static interface CollectedEventsReceiver<T> {
        public void eventsReceived(List<T> events);
    }
}
