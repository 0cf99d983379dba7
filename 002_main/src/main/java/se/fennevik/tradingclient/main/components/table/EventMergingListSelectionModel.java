package se.fennevik.tradingclient.main.components.table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.DefaultListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Merge selection events
 *
 * Selection events that arrive in quick succession are combined into one
 * event covering the whole changed range, which is fired after a delay.
 *
 **/
@SuppressWarnings("serial")
class EventMergingListSelectionModel extends DefaultListSelectionModel implements ActionListener {
    /** The time of the last call to fireValueChanged */
    private long lastEvent;
    /** The timer that fires the merged event after the delay */
    private final Timer timer;
    /** The min index that might need updated */
    private int firstIndex = -1;
    /** The max index that might need updated */
    private int lastIndex = 0;
    /** Once an event has occurred all subsequent events will be combined for this time */
    private final int delay;
    /** Number of events in a row */
    private int frequentEvents = 0;

    /**
     * The delay comes from a system property and defaults to 100 ms. A value that is not an
     * integer also falls back to 100.
     */
    public EventMergingListSelectionModel() {
        String delayS = System.getProperty("se.fennevik.tradingclient.main.components.table.TCTable.selectionDelay", "100");
        int delayTmp;
        try {
            delayTmp = Integer.parseInt(delayS);
        }
        catch(NumberFormatException e) {
            delayTmp = 100;
        }
        delay = delayTmp;

        // The timer does not repeat, and restart() in fireValueChanged resets its countdown. The
        // merged event therefore fires one delay after the last event of a burst.
        timer = new Timer(delay, this);
        timer.setCoalesce(true);
        timer.setInitialDelay(delay);
        timer.setRepeats(false);
    }

    /**
     * Sends the merged range, then resets the bounds to MAX_VALUE and -1 so the first index of the
     * next burst replaces both. It also clears the burst count, which re-enables the overrides
     * below.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        setValueIsAdjusting(false);
        fireHelp(firstIndex, lastIndex, false);

        firstIndex = Integer.MAX_VALUE;
        lastIndex = -1;
        frequentEvents = 0;
        timer.stop();
    }

    @Override
    public void addSelectionInterval(int index0, int index1) {
        // After more than 100 merged events, new selections are dropped until the timer fires.
        if (frequentEvents > 100) {
            return;
        }
        super.addSelectionInterval(index0, index1);
    }

    @Override
    public boolean isSelectedIndex(int index) {
        // After more than 200 merged events, every index reads as unselected until the timer
        // fires.
        if (frequentEvents > 200) {
            return false;
        }

        return super.isSelectedIndex(index);
    }

    @Override
    public boolean isSelectionEmpty() {
        if (frequentEvents > 200) {
            return true;
        }

        return super.isSelectionEmpty();
    }

    /**
     * If more than 200 ms have passed since the previous call, the event goes out at once.
     * Otherwise its range widens the pending range and the timer restarts. lastEvent is updated in
     * both branches, so a steady stream under 200 ms apart keeps merging. Example with the default
     * delay: events at 0, 50 and 120 ms send the first at once, and 50 and 120 are sent merged at
     * about 220 ms.
     */
    @Override
    protected void fireValueChanged(int inFirstIndex, int inLastIndex, boolean isAdjusting) {
        long now = System.nanoTime();
        if (now - lastEvent > 200000000) { // if last call was more than 200ms
            fireHelp(inFirstIndex, inLastIndex, isAdjusting);

            lastEvent = now;
            firstIndex = Integer.MAX_VALUE;
            lastIndex = -1;
            frequentEvents = 0;
        }
        else {
            lastEvent = now;
            if (inFirstIndex < firstIndex) {
                firstIndex = inFirstIndex;
            }
            if (inLastIndex > lastIndex) {
                lastIndex = inLastIndex;
            }
            frequentEvents++;
            timer.setInitialDelay(delay);
            timer.restart();
        }
    }

    /** To keep track of very slow listeners */
    private HashMap<ListSelectionListener, Long> timeOfLastCall = new HashMap<ListSelectionListener, Long>();
    
	/**
	 * The event is built only when there is at least one listener. Listeners whose class name ends
	 * in OutlineViewOutline are skipped while adjusting. A listener whose last call took more than
	 * 500 ms is skipped until a quiet period of over 2 s clears the record.
	 */
	private void fireHelp(int firstIndex, int lastIndex, boolean isAdjusting) {
		// OutlineViewOutline listeners are not notified while adjusting
		ListSelectionListener[] listeners = getListSelectionListeners();
		ListSelectionEvent lse = null;
		for (int i=0;i<listeners.length;i++) {
			if (lse == null) {
				lse = new ListSelectionEvent(this, firstIndex, lastIndex, isAdjusting);
			}
			if (!isAdjusting || !listeners[i].getClass().getName().endsWith("OutlineViewOutline")) {
				// forget the slow listeners after a quiet period
				if (System.nanoTime()-lastEvent>2000000000) { // more than 2000ms
					timeOfLastCall.clear();
				}
				
				// only call listeners whose last call was fast enough
				Long l = timeOfLastCall.get(listeners[i]);
				// A skipped listener is not called, so it is not re-timed either. Only the clear
				// above lets it back in.
				if (l==null || l<=500000000) { // at most 500ms
					long s = System.nanoTime();
					listeners[i].valueChanged(lse);
					long e = System.nanoTime();
					timeOfLastCall.put(listeners[i], e-s);
				}
			}
		}
	}
}
