/*
 * Supplies a status-line element: a horizontal box holding a one-space label, a vertical separator
 * line and a wider blank label, which pad the separator on both sides. Each call builds a new
 * panel.
 */
package se.fennevik.tradingclient.main.components.util;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.openide.awt.StatusLineElementProvider;

public class StatusBarSeparator implements StatusLineElementProvider {

    public Component getStatusLineElement() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        final JSeparator separator = new JSeparator(SwingConstants.VERTICAL);

        panel.add(new JLabel(" "));
        panel.add(separator);
        panel.add(new JLabel("        "));
        return panel;
    }
}
