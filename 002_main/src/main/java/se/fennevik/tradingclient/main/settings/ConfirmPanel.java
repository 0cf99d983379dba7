/*
 * Shows one check box per confirmation key, grouped into order, trade report and quote sections,
 * and moves their states to and from the confirm preference node. The static lists fix which keys
 * appear and in what order, and keyToBox links each key to its box so that load and store can find
 * it. Any click marks the controller changed; store then writes every box and flushes.
 */
package se.fennevik.tradingclient.main.settings;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;

import org.openide.util.Exceptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.actions.ConfirmManager;

/**
 * Root Panel for all confirm key prefs.
 *
 */
final class ConfirmPanel extends SettingsPanel implements ActionListener {

    private static final Logger log = LoggerFactory.getLogger(ConfirmPanel.class.getName());
    /**
     * The order of these lists is the order of the check boxes on screen; a key in none of them
     * gets no box and is skipped by load and store.
     */
    private static final ArrayList<ConfirmManager.ConfirmKey> orderKeys =
            new ArrayList<>(5);
    private static final ArrayList<ConfirmManager.ConfirmKey> quoteKeys =
            new ArrayList<>(3);
    private static final ArrayList<ConfirmManager.ConfirmKey> tReportKeys =
            new ArrayList<>(3);

    static {
        orderKeys.add(ConfirmManager.ConfirmKey.ORDER_NEW);
        orderKeys.add(ConfirmManager.ConfirmKey.ORDER_MODIFY);
        orderKeys.add(ConfirmManager.ConfirmKey.ORDER_DELETE);
        orderKeys.add(ConfirmManager.ConfirmKey.ORDER_ACTIVATE);
        orderKeys.add(ConfirmManager.ConfirmKey.ORDER_SUSPEND);

        tReportKeys.add(ConfirmManager.ConfirmKey.TRADE_REPORT_NEW);
        tReportKeys.add(ConfirmManager.ConfirmKey.TRADE_REPORT_ACCEPT);
        tReportKeys.add(ConfirmManager.ConfirmKey.TRADE_REPORT_REJECT);
        tReportKeys.add(ConfirmManager.ConfirmKey.TRADE_REPORT_DELETE);

        quoteKeys.add(ConfirmManager.ConfirmKey.QUOTE_NEW);
        quoteKeys.add(ConfirmManager.ConfirmKey.QUOTE_MODIFY);
        quoteKeys.add(ConfirmManager.ConfirmKey.QUOTE_DELETE);
    }
    /**
     * Filled only in myInitComponents; an EnumMap keeps its keys in enum declaration order, not in
     * screen order.
     */
    private final EnumMap<ConfirmManager.ConfirmKey, JCheckBox> keyToBox =
            new EnumMap<>(ConfirmManager.ConfirmKey.class);

    ConfirmPanel(ConfirmOptionsPanelController controller) {
        super(controller);
        myInitComponents();
    }

    private void myInitComponents() {
        final String cols = "10dlu,left:default:grow(1.0),10dlu";
        final FormLayout layout = new FormLayout(cols, "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
        // Offset 1 keeps column 1 as a margin, so appended boxes start in column 2.
        builder.setLeadingColumnOffset(1);
        builder.setRowGroupingEnabled(true);
        builder.nextColumn();
        builder.appendTitle("Show Confirmation Dialog");
        builder.nextLine();

        builder.appendSeparator("Order Actions");
        builder.nextLine();
        for (ConfirmManager.ConfirmKey key : orderKeys) {
            // The box label is the key's toString text.
            JCheckBox cb = new JCheckBox(key.toString());
            keyToBox.put(key, cb);
            builder.append(cb);
            builder.nextLine();
        }
        builder.appendSeparator("Trader Report Actions");
        for (ConfirmManager.ConfirmKey key : tReportKeys) {
            JCheckBox cb = new JCheckBox(key.toString());
            keyToBox.put(key, cb);
            builder.append(cb);
            builder.nextLine();
        }

        builder.appendSeparator("Quote Actions");
        builder.nextLine();
        for (ConfirmManager.ConfirmKey key : quoteKeys) {
            JCheckBox cb = new JCheckBox(key.toString());
            keyToBox.put(key, cb);
            builder.append(cb);
            builder.nextLine();
        }
        // Listeners are added after all boxes exist, so every box, in any section, reports to
        // actionPerformed.
        for (JCheckBox box : keyToBox.values()) {
            box.addActionListener(this);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        controller.changed();
    }

    /**
     * Walks the stored key names rather than the boxes, so a box with no stored value keeps its
     * current state.
     */
    @Override
    void load() {
        final Preferences pref = ConfirmOptionsPanelController.getConfirmPref();
        try {
            String[] keys = pref.keys();
            for (String k : keys) {
                try {
                    // valueOf throws for a stored name that is not a ConfirmKey; the inner catch
                    // skips only that entry.
                    ConfirmManager.ConfirmKey key = ConfirmManager.ConfirmKey.valueOf(k);
                    JCheckBox box = keyToBox.get(key);
                    if (box != null) {
                        box.setSelected(pref.getBoolean(k, false));
                    }
                } catch (Exception e) {
                    // an unknown key must not stop loading the remaining ones
                    Exceptions.printStackTrace(e);
                }
            }
        } catch (BackingStoreException e) {
            Exceptions.printStackTrace(e);
        }
    }

    /**
     * Writes every box, selected or not, so each shown key ends up stored explicitly; flush pushes
     * the values to the backing store, and a failure there is only printed.
     */
    @Override
    void store() {
        for (ConfirmManager.ConfirmKey key : keyToBox.keySet()) {
            final JCheckBox box = keyToBox.get(key);
            ConfirmOptionsPanelController.getConfirmPref().putBoolean(key.name(), box.isSelected());
        }
        try {
            ConfirmOptionsPanelController.getConfirmPref().flush();
        } catch (BackingStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    boolean valid() {
        return true;
    }

    /**
     * Returns the channel node; load and store use the confirm node directly.
     */
    @Override
    Preferences getPref() {
        return SettingsUtil.getChannelPref();
    }

    @Override
    Logger getLog() {
        return log;
    }
}
