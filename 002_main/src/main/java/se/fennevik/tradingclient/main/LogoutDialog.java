/*
 * Shows a modal logout dialog that lists the private channel and each public child channel, and
 * logs all channels out on a background thread when start is pressed. The show method builds and
 * opens the dialog. The actionPerformed method handles start, cancel and Escape. LogoutTask runs
 * logoutAllAndWait off the event thread, then posts UI updates back with invokeLater; in auto-exit
 * mode it drives a one-second Timer countdown that closes the dialog. The flags cancelledByUser
 * and logoutOk are written by these paths and read afterwards through wasCancelledByUser and
 * wasLoggedOutOK.
 */
package se.fennevik.tradingclient.main;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.MissingResourceException;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdesktop.swingx.JXBusyLabel;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.DialogDescriptor;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.PublicChannel;
import se.fennevik.tradingclient.common.util.ChannelStatusLabel;
import se.fennevik.tradingclient.common.util.MessageUtil;
import se.fennevik.tradingclient.main.components.util.TCUtil;

/**
 * Wrapper class that is responsible to start logout of all channels and display a
 * window for it.
 *  Also shows current status of Channels.
 *  1. Automatic Close of Window after a countdown.
 *  2. Interactive Mode. User needs to take notice about results
 *     and select to close window.
 *  Use Timer for automatic close.
 *
 */
public class LogoutDialog implements ActionListener {

    private final JButton start;
    private final JButton cancel;
    private final DialogDescriptor dd;

    /**
     * Created in show, so show must run before any button press reaches actionPerformed or
     * LogoutTask.
     */
    private Dialog dialog;
    private final ChannelStatus innerPane;
    private final Config config;
    /**
     * Set by the cancel button or Escape, or by closing the window before start is pressed.
     */
    private boolean cancelledByUser = false;
    /**
     * Written on the RequestProcessor thread that runs LogoutTask.
     */
    private boolean logoutOk = false;

    /**
     * Options that you can set for the viewer.
     *
     */
    public static class Config {

        /**
         * Every default is read from the LogoutDialog bundle when a Config is created. The
         * constructor and ChannelStatus read msg, okText, cancelText and title once, so later
         * setter calls do not change them. okTextAfterLogout and autoExit are read only after the
         * logout completes.
         */
        private String msg = NbBundle.getMessage(LogoutDialog.class, "LogoutDlg.confirmMsg");
        private boolean autoStartLogout = false;
        private String okText = NbBundle.getMessage(LogoutDialog.class, "LogoutDlg.okBtn");
        private String okTextAfterLogout = NbBundle.getMessage(LogoutDialog.class, "LogoutDlg.okAfterLogoutBtn");
        private String cancelText = NbBundle.getMessage(LogoutDialog.class, "LogoutDlg.cancelBtn");
        private String title = NbBundle.getMessage(LogoutDialog.class, "LogoutDlg.title");
        /**
         * When true, the start button becomes a countdown after logout and the dialog closes
         * itself. When false, the dialog waits for the user.
         */
        private boolean autoExit = false;

        public void setOKText(String msg) {
            this.okText = msg;
        }

        public void setOKTextAfterLogout(String msg) {
            this.okTextAfterLogout = msg;
        }

        public void setCancelText(String msg) {
            this.cancelText = msg;
        }

        public void setTitle(String msg) {
            this.title = msg;
        }

        public void setInitialMessage(String msg) {
            this.msg = msg;
        }

        public void setAutoExit(boolean flag) {
            this.autoExit = flag;
        }
    }

    /**
     * Builds the panel and both buttons up front, while the window itself waits for show. The
     * descriptor gets this object as its listener, with start as the default option, so button
     * presses and the closed option all reach actionPerformed.
     */
    public LogoutDialog(Config config) {
        this.config = config;
        innerPane = new ChannelStatus(config);
        start = new JButton(config.okText);
        cancel = new JButton(config.cancelText);

        dd = MessageUtil.getDialogDescriptor(innerPane, config.title, true, new Object[]{cancel, start}, start, this);
        // Only cancel closes the dialog by itself. Pressing start keeps it open so the logout
        // progress and result stay visible until start is pressed again or the countdown closes
        // it.
        dd.setClosingOptions(new Object[]{cancel});
    }

    /**
     * The descriptor is created modal, so setVisible blocks until the dialog is hidden. When show
     * returns, callers can read wasCancelledByUser and wasLoggedOutOK.
     */
    public void show() {
        dialog = MessageUtil.getDialog(dd);
        dialog.addWindowListener(new LogoutDialogWindowListener());
        dialog.setVisible(true);
    }

    private class ChannelStatus extends JPanel {

        JLabel msgLabel;
        JXBusyLabel busyLabel;

        ChannelStatus(Config config) {
            // Four columns: a 10dlu margin, a content column at least 120dlu wide, a 26px column
            // for the busy label and a 10dlu margin. Rows are added as components are appended.
            String cols = "10dlu," + "max(default;120dlu),26px,10dlu";

            FormLayout layout = new FormLayout(cols, "");
            DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
            builder.setDefaultDialogBorder();
            // Appends start after the left margin column.
            builder.setLeadingColumnOffset(1);
            builder.setRowGroupingEnabled(true);

            msgLabel = new JLabel(config.msg);
            // Makes the font bold and half as large again, truncated to an int. For example, 12pt
            // becomes 18 and 13pt becomes 19, since 19.5 is cut down.
            msgLabel.setFont(msgLabel.getFont().deriveFont(Font.BOLD, (int) (msgLabel.getFont().getSize() * 1.5)));

            builder.nextColumn();
            builder.append(msgLabel);
            builder.nextLine();

            // Lookup returns null when no NGMConnectionService is registered, and the next line
            // uses the result unchecked, so the panel needs a registered service.
            NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
            PrivateChannel privCh = service.getPrivateChannel();
            builder.appendSeparator("Private Channels");
            ChannelStatusLabel privateL = new ChannelStatusLabel(privCh.getChannelID());
            builder.append(privateL);
            builder.nextLine();

            PublicChannel publicChannel = service.getPublicChannel();
            builder.appendSeparator("Public Channels");
            // Adds one status row per public child channel. With no children, the section holds
            // only its separator.
            for (Channel c : publicChannel.getChildChannels()) {
                ChannelStatusLabel label = new ChannelStatusLabel(c.getChannelID());
                builder.append(label);
                builder.nextLine();
            }

            busyLabel = new JXBusyLabel();
            TCUtil.configureBusyLabel(busyLabel);
            CellConstraints cw = new CellConstraints();
            // The busy label sits in column 3 across rows 1 to 4, beside the message and the first
            // channel rows. It stays hidden until start is pressed.
            builder.add(busyLabel, cw.xywh(3, 1, 1, 4, CellConstraints.LEFT, CellConstraints.TOP));
            busyLabel.setVisible(false);

        }

        private void setMessage(String msg) {
            msgLabel.setText(msg);
        }
    }

    public void actionPerformed(final ActionEvent ae) {

        // Start has two roles. While the service is still connected it begins the logout; once the
        // service reports disconnected it closes the dialog.
        if (ae.getSource() == start) {
            // When user presses start, remove any other Listeners

            for (WindowListener l : dialog.getWindowListeners()) {
                // Removing the window listeners, including LogoutDialogWindowListener, means a
                // window close after this point no longer sets cancelledByUser.
                dialog.removeWindowListener(l);
            }

            NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
            if (service.isDisconnected() == false) {
                // Both buttons are disabled while the logout runs, so no second task can be
                // posted. LogoutTask re-enables them once logoutAllAndWait returns.
                cancel.setEnabled(false);
                start.setEnabled(false);
                innerPane.busyLabel.setVisible(true);
                innerPane.busyLabel.setBusy(true);
                // Posts the task with a 500 ms delay on the default RequestProcessor, keeping the
                // blocking logout off the event thread.
                RequestProcessor.getDefault().post(new LogoutTask(), 500);
            } else {
                // Do a normal close of the GUI (do not re-trigger any LogoutAll)
                dialog.setVisible(false);
                // The countdown closes the dialog directly and does not pass through this branch.
                dialog.dispose();
            }
        } else if (ae.getSource() == cancel || ae.getSource() == DialogDescriptor.CLOSED_OPTION) {
            // Cancel pressed, or Escape, which the platform sends as the closed option
            cancelledByUser = true;
        }
    }

    public boolean wasCancelledByUser() {
        return cancelledByUser;
    }

    public boolean wasLoggedOutOK() {
        return logoutOk;
    }

    /**
     * First runs once on a RequestProcessor thread to perform the logout. It then serves as the
     * Timer listener that counts down on the event thread.
     */
    private class LogoutTask implements Runnable, ActionListener {

        /**
         * Seconds left before the countdown closes the dialog.
         */
        int closeInXSecs;

        public LogoutTask() {
            int tmp;
            try {
                // The countdown length comes from the closeLogoutAfterX bundle key and falls back
                // to 4 when the key is missing. A value that is not a number throws
                // NumberFormatException, which this catch does not handle.
                tmp = Integer.parseInt(NbBundle.getMessage(getClass(), "closeLogoutAfterX"));
            } catch (MissingResourceException mre) {
                tmp = 4;
            }
            closeInXSecs = tmp;
        }

        /**
         * run executes off the event thread, so every Swing change in it is posted with
         * invokeLater.
         */
        public void run() {
            NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);

            ProgressHandle ph = ProgressHandleFactory.createHandle("Logging Out All Channels");

            try {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        innerPane.setMessage(NbBundle.getMessage(LogoutTask.class, "LogoutDlg.loggingOutInProgressMsg"));
                    }
                });
                ph.start();
                // Blocks until the logout finishes. On InterruptedException the completion update
                // is skipped, but the finally block still finishes the progress handle and hides
                // the busy label.
                logoutOk = service.logoutAllAndWait();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        innerPane.setMessage(NbBundle.getMessage(LogoutTask.class, "LogoutDlg.loggingOutCompleteMsg"));
                        // Creates a repeating one-second timer with this task as listener; it
                        // starts only in auto-exit mode. With 4 seconds, the button shows 4 at
                        // once, then ticks show 4, 3, 2 and 1, and the fourth tick closes the
                        // dialog.
                        Timer t = new javax.swing.Timer(1000, LogoutTask.this);
                        t.setRepeats(true);
                        if (config.autoExit) {
                            start.setText(NbBundle.getMessage(LogoutTask.class, "LogoutDlg.exitingInMsg", closeInXSecs));
                            t.start();
                        } else {
                            start.setText(config.okTextAfterLogout);
                        }
                        // A new start press goes back through actionPerformed. If the service now
                        // reports disconnected, the dialog closes; otherwise another logout is
                        // posted.
                        start.setEnabled(true);
                        cancel.setEnabled(true);
                    }
                });
            } catch (InterruptedException ex) {
                Logger.getAnonymousLogger().warning("logoutAllAndWait got interrupted");
                return; // Thread was interrupted, we should quit
            } finally {
                ph.finish();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        innerPane.busyLabel.setBusy(false);
                        innerPane.busyLabel.setVisible(false);
                    }
                });
            }

        }

        /**
         * The label shows the count before it is decremented. The tick that brings the count to
         * zero stops the timer and closes the dialog.
         */
        public void actionPerformed(final ActionEvent e) {
            start.setText(NbBundle.getMessage(getClass(), "LogoutDlg.exitingInMsg", closeInXSecs));
            closeInXSecs--;
            if (closeInXSecs == 0) {
                javax.swing.Timer t = (javax.swing.Timer) e.getSource();
                t.stop();
                // Closes the dialog directly, so a failed logout is not started again.
                dialog.setVisible(false);
                dialog.dispose();
            }
        }
    };

    /**
     * Installed by show and removed on the first start press, so only closes made before start
     * count as a cancel.
     */
    private class LogoutDialogWindowListener implements WindowListener {

        public void windowOpened(WindowEvent e) {
        }

        public void windowClosing(WindowEvent e) {
            // Closing the window counts as a cancel
            cancelledByUser = true;


        }

        public void windowClosed(WindowEvent e) {
        }

        public void windowIconified(WindowEvent e) {
        }

        public void windowDeiconified(WindowEvent e) {
        }

        public void windowActivated(WindowEvent e) {
        }

        public void windowDeactivated(WindowEvent e) {
        }
    }
}
