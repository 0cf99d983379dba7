/*
 * Supplies a status-line panel holding one "Close All" button, which clears the notifications of
 * both BalloonErrorNotifier and RequestNotificationDisplayer, each found through the default
 * Lookup.
 */
package se.fennevik.tradingclient.main.components.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.openide.awt.StatusLineElementProvider;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

import se.fennevik.tradingclient.common.util.BalloonErrorNotifier;
import se.fennevik.tradingclient.common.util.RequestNotificationDisplayer;

public class CloseNotificationsButton implements StatusLineElementProvider {

    /**
     * Built once in the constructor, and getStatusLineElement hands out this same panel on every
     * call.
     */
    private JPanel panel = new JPanel();

    public CloseNotificationsButton() {
        JButton closeAllButton = new JButton("Close All");

        String buttonTooltip = NbBundle.getMessage(CloseNotificationsButton.class, "CloseNotificationsButton.buttonTooltip");
        closeAllButton.setToolTipText(buttonTooltip);
        closeAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                //clear errors and infos
                Lookup.getDefault().lookup(BalloonErrorNotifier.class).clearNotifications();
                // Both services are looked up on each click rather than cached, so whichever
                // implementation is registered at that moment is used.
                Lookup.getDefault().lookup(RequestNotificationDisplayer.class).clearNotifications();

            }
        });
        panel.add(closeAllButton);
    }

    // return the JPanel to be shown in the bottom line
    @Override
    public Component getStatusLineElement() {
        return panel;
    }
}
