/*
 * Keeps each notification returned by NotificationDisplayer so that clearNotifications can clear
 * them all. The list is guarded by its own lock because notify is also reached from the shared
 * timer thread.
 */
package se.fennevik.tradingclient.common.util;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;

import org.openide.awt.Notification;
import org.openide.awt.NotificationDisplayer;

public class RequestNotificationDisplayerImpl implements RequestNotificationDisplayer {
	private final List<Notification> notifications = new LinkedList<Notification>();

	@Override
	public Notification notify(String title, Icon icon, String message,
											ActionListener al, NotificationDisplayer.Priority prt) {
		Notification notification = NotificationDisplayer.getDefault().notify(title, icon, message, al, prt);

		synchronized (notifications) {
			notifications.add(notification);
		}

		return notification;
	}

	@Override
	public void clearNotifications() {
		List<Notification> oldNotifications;
		// The list is copied and emptied under the lock, then cleared outside it.
		// Notification.clear therefore never runs while the lock is held, and notifications posted
		// afterwards wait for the next call.
		synchronized (notifications) {
			oldNotifications = new ArrayList<Notification>(notifications);
			notifications.clear();
		}

		for (Notification n : oldNotifications) {
			n.clear();
		}
	}
}
