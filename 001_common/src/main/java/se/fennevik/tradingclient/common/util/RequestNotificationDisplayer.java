/*
 * Posts NotificationDisplayer notifications while remembering them, so every notification posted
 * so far can be cleared in one call.
 */
package se.fennevik.tradingclient.common.util;

import java.awt.event.ActionListener;

import javax.swing.Icon;

import org.openide.awt.Notification;
import org.openide.awt.NotificationDisplayer;

public interface RequestNotificationDisplayer {
	void clearNotifications();

	Notification notify(String title, Icon icon, String message,
			ActionListener al, NotificationDisplayer.Priority prt);
}
