/*
 * Shows error notifications in the notification area; clicking one opens a dialog with the full
 * message and an option to copy the log path to the clipboard. Errors reported before the GUI is
 * ready are held as small value objects. They are replayed when guiReadyAction is called by the
 * GUIReadyNotifier this instance registers with at construction. Shown notifications are kept in a
 * list capped at fifty, so the oldest can be cleared and so clearNotifications and
 * isNotificationsEmpty can act on them.
 */
package se.fennevik.tradingclient.common.util;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.openide.NotifyDescriptor;
import org.openide.awt.Notification;
import org.openide.awt.NotificationDisplayer;
import org.openide.util.Lookup;

/**
 * Issue a message to the NotificationBar in the bottom right. Notifications
 * are buffered until the GUI is ready.
 */
public class BalloonErrorNotifierImpl implements ClipboardOwner, BalloonErrorNotifier, GUIReadyListener {

    /**
     * Notifications currently shown, oldest first; the cap in show keeps at most
     * MAX_NOTIFICATION_COUNT entries.
     */
    private List<Notification> notifications = new LinkedList<Notification>();
    /**
     * Errors received while guiReady is false, in arrival order.
     */
    private List<ErrorBufferedNotificationDTO> bufferedNotifications = new LinkedList<ErrorBufferedNotificationDTO>();
    private static final String COPY_OPTION = "Copy log file path to clipboard";
    private static final String CLOSE_OPTION = "Close";
    private static final int MAX_NOTIFICATION_COUNT = 50;
    private boolean guiReady = false;

    public BalloonErrorNotifierImpl() {
        // The default Lookup must provide a GUIReadyNotifier; a null result makes the next call
        // throw NullPointerException, so construction fails.
        final GUIReadyNotifier guiReadyNotifier = Lookup.getDefault().lookup(GUIReadyNotifier.class);
        guiReadyNotifier.addListener(this);
    }

    private void show(String title, String message, MessageType type, ActionListener actionListener) {

        notifications.add(NotificationDisplayer.getDefault().
                notify(title,
                        type.getIcon(),
                        message,
                        actionListener));

        // Adding the 51st notification clears the first one from the display and drops it,
        // bringing the list back to 50.
        if (notifications.size() > MAX_NOTIFICATION_COUNT) {
            final Notification n = notifications.get(0);
            n.clear();
            notifications.remove(0);
        }
    }

    /**
     * Show an error. Pressing the notification opens a dialog with the full message, from which
     * the log file path can be copied to the system clipboard.
     *
     * @param title        The messages title
     * @param message      Used then user press notification  button
     * @param shortMessage Used in the balloon
     * @param logPath      The path to the log file.
     */
    @Override
    public void showError(String title, String message, String shortMessage, final String logPath) {
        // Before the GUI is ready nothing is displayed; all four arguments are stored so the
        // replay can call this method again with the same values.
        if (!guiReady) {
            ErrorBufferedNotificationDTO ebn = new ErrorBufferedNotificationDTO(title, message, shortMessage, logPath);
            bufferedNotifications.add(ebn);
            return;
        }

        final ActionListener actionListener =
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The dialog gets the full message, while the balloon itself only shows
                        // shortMessage.
                        showErrorDialog(message, logPath);
                    }
                };

        show(title, shortMessage, MessageType.ERROR, actionListener);
    }

    @Override
    public void clearNotifications() {
        for (Notification n : notifications) {
            n.clear();
        }
        notifications.clear();
    }

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    private void showErrorDialog(final String message, final String logPath) {
        // The dialog is built and shown later on the Swing event dispatch thread, after the click
        // handler has returned.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                NotifyDescriptor nd =
                        new NotifyDescriptor.Message(message, MessageType.ERROR.getNotifyDescriptorType());

                nd.setOptions(new Object[]{COPY_OPTION, CLOSE_OPTION});
                // MessageUtil.show returns the chosen option. Only the copy option puts the log
                // path on the system clipboard, with this object as owner; its lostOwnership does
                // nothing.
                if (COPY_OPTION.equals(MessageUtil.show(nd))) {
                    StringSelection stringSelection = new StringSelection(logPath);
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    clipboard.setContents(stringSelection, BalloonErrorNotifierImpl.this);
                }
            }
        });

    }

    @Override
    public boolean isNotificationsEmpty() {
        return notifications.isEmpty();
    }

    @Override
    public void guiReadyAction() {
        // The flag is set before the loop so that each replayed showError displays at once.
        // Otherwise it would append to bufferedNotifications while that list is being iterated,
        // which throws ConcurrentModificationException.
        guiReady = true;
        for (ErrorBufferedNotificationDTO ebn : bufferedNotifications) {
            showError(ebn.getTitle(), ebn.getMessage(), ebn.getShortMessage(), ebn.getLogPath());
        }

    }

    /**
     * Immutable holder for the arguments of one deferred showError call.
     */
    private class ErrorBufferedNotificationDTO {
        private final String title;
        private final String message;
        private final String shortMessage;
        private final String logPath;

        public ErrorBufferedNotificationDTO(String title, String message, String shortMessage, String logPath) {
            this.title = title;
            this.message = message;
            this.shortMessage = shortMessage;
            this.logPath = logPath;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getShortMessage() {
            return shortMessage;
        }

        public String getLogPath() {
            return logPath;
        }
    }
}
