/*
 * Wraps one java.util.Timer shared by every instance and records the tasks each instance
 * schedules. cancel() stops only this instance's tasks and leaves the shared timer running for
 * others. It also measures a deadline from construction.
 */
package se.fennevik.tradingclient.common.util;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 *
 * Schedules tasks on a shared timer and keeps track of them so that they
 * can be cancelled together
 *
 */
class MyTimer {
	private long startedAt = -1;
	private long maxTimeFromStart;
	private static final Timer SHARED_TIMER = new Timer();
	private final ArrayList<TimerTask> activeTasks = new ArrayList<TimerTask>();

	MyTimer(int maxTimeFromStart) {
		// Stored in nanoseconds to match System.nanoTime, so 60000 ms becomes 60,000,000,000 ns.
		this.maxTimeFromStart = TimeUnit.MILLISECONDS.toNanos(maxTimeFromStart);
		this.startedAt = System.nanoTime();
	}

	public synchronized void scheduleAtFixedRate(TimerTask task, long delay, long period) {
		SHARED_TIMER.scheduleAtFixedRate(task, delay, period);
		activeTasks.add(task);
	}

	public synchronized void schedule(TimerTask task, long delay) {
		SHARED_TIMER.schedule(task, delay);
		activeTasks.add(task);
	}

	public synchronized void cancel() {
		for (TimerTask tt : activeTasks) {
			tt.cancel();
		}
		activeTasks.clear();
	}

	public synchronized void cancel(TimerTask task) {
		task.cancel();
		activeTasks.remove(task);
	}

	/**
	 * The result is negative once the deadline has passed.
	 */
	public long timeLeftToTimeout() {
		return startedAt + maxTimeFromStart - System.nanoTime();
	}

	public long timeLeftToTimeout(TimeUnit unit) {
		return unit.convert(timeLeftToTimeout(), TimeUnit.NANOSECONDS);
	}
}
