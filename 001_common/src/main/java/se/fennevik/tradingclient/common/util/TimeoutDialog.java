/*
 * Keeps one shared, non-modal dialog that lists requests which got no reply. The dialog is built
 * lazily by setupDialog on the first call to addToDialog or showDialog, and both methods call it
 * first, so the panel, scroll pane and descriptor always exist before use. Each request is handed
 * to the shared TimeoutPanel as a new row. The rows are cleared when the user presses "Clear" or
 * when the private channel reports that its model was cleared.
 */
package se.fennevik.tradingclient.common.util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.adaptors.ChannelListenerAdapter;
import se.fennevik.tradingclient.common.TCUtilities;

/**
 * Dialog to present requests that timed out while waiting for a reply. 
 *
 * 
 */
class TimeoutDialog {
    /**
     * Single shared instance, created on the first getInstance call and never replaced.
     */
    private static TimeoutDialog instance;

    private TimeoutPanel timeoutPanel;
    private JScrollPane scrollPane;
    private DialogDescriptor dialog;
    
    /**
     * Synchronized so that concurrent first calls cannot create two dialogs, each with its own
     * panel and channel listener.
     */
    static synchronized TimeoutDialog getInstance() {
        if (instance == null)
            instance = new TimeoutDialog();
        return instance;
    }

    synchronized void addToDialog(RequestNotifyer notifyer) {
        setupDialog();
        // Adds one row to the panel whether or not the dialog is showing.
        timeoutPanel.addRequestNotifyer(notifyer);
        // Invalidating and laying out the scroll pane makes a visible dialog show the new row
        // without waiting for another resize.
        scrollPane.invalidate();
        scrollPane.doLayout();
    }

    synchronized void showDialog() {
        setupDialog();
        // Shows the same descriptor on every call, so rows added earlier stay listed until
        // cleared.
        MessageUtil.showLater(dialog);
    }

    private synchronized void setupDialog() {
        // Everything below runs once, so only one channel listener is ever registered for the
        // dialog.
        if (dialog == null) {
            timeoutPanel = new TimeoutPanel();
            scrollPane = new JScrollPane(timeoutPanel);
            JPanel base = new JPanel();
            base.setLayout(new BorderLayout());
            base.add(scrollPane, BorderLayout.CENTER);
            
            JTextPane textPane = new JTextPane();
            textPane.setEditable(false);
            textPane.setContentType("text/html");
            String msg = NbBundle.getMessage(
                    TimeoutDialog.class,
                    "Timeout.detailMessage");
            textPane.setText(msg);
            base.add(textPane, BorderLayout.NORTH);
            
            String title = "Non replied requests";
            boolean modal = false;
            Object[] options = new Object[]{
                    "Clear", " Ok " };
            Object initial = "Clear";
            int optionAlign = DialogDescriptor.DEFAULT_ALIGN;
            HelpCtx ctx = null;
            ActionListener al = createOptionListener();

            dialog = new DialogDescriptor(base, title, modal, options, initial, optionAlign,
                    ctx, al);
            // Both options are closing options, so "Clear" also closes the dialog after its
            // listener has emptied the panel.
            dialog.setClosingOptions(options);
            PrivateChannel channel = TCUtilities.getPrivateChannel();
            if (channel != null) {
                channel.addChannelListener(new MyChannelListener());
            } else {
                // Without the channel, rows are removed only by the "Clear" button.
                getLog().warn("Failed to find Private Channel, dialog will not clear when channel resyncronizes");
            }
        }
    }

    private ActionListener createOptionListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the "Clear" option has an effect here; " Ok " just closes the dialog
                // through the closing options.
                if ("Clear".equals(e.getActionCommand())) {
                    timeoutPanel.clear();
                }
            }
        };
    }

    private Logger getLog() {
        return LoggerFactory.getLogger(TimeoutDialog.class.getName());
    }

    /**
     * Listener that will clear the time out dialog after a channel has 
     * been resynchronized.
     */
    private class MyChannelListener extends ChannelListenerAdapter {
        public void modelCleared(Channel channelID) {
            // The channel event may arrive off the Swing event thread, so clearing the panel's
            // components is moved onto it.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    getLog().debug("modelCleared Event: will clear timeoutPanel");
                    if (timeoutPanel != null) {
                        timeoutPanel.clear();                        
                    }
                }
            });
        }
        @Override
        public String toString() {
            return "TimeoutDialog";
        }
    }

}
