/*
 * Controls the defaults options page: it applies the panel's edits and lets editable order, trade
 * and quote nodes be filled from their own preference nodes through
 * DefaultsPanel.fillNodeFromPref.
 */
package se.fennevik.tradingclient.main.settings;

import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;

public final class DefaultsOptionsPanelController extends AbstractPanelController {
    private static final Logger log = LoggerFactory.getLogger(DefaultsOptionsPanelController.class.getName());

    private DefaultsPanel panel;

    /**
     * Stores first and then reads acceptQuoteValidationRequest, so the service gets the value just
     * saved; an absent key counts as true.
     */
    @Override
    public void applyChanges() {
        getPanel().store();
        changed = false;
        TCUtilities.getService().setConfirmQuoteRequestReplay(
                getQuotePref().getBoolean("acceptQuoteValidationRequest", true));
    }

    @Override
    DefaultsPanel getPanel() {
        if (panel == null) {
            panel = new DefaultsPanel(this);
        }
        return panel;
    }

    /**
     * @return Local order pref node
     */
    static Preferences getOrderPref() {
        return SettingsUtil.getOrderPref();
    }

    static Preferences getTradePref() {
        return SettingsUtil.getTradePref();
    }

    static Preferences getQuotePref() {
        return SettingsUtil.getQuotePref();
    }

    /**
     * Each setDefaults overload catches any exception and only logs it, so a bad stored value
     * leaves the node without some defaults rather than throwing to the caller.
     */
    public static void setDefaults(EditableOrderNode node) {
        Preferences pref = getOrderPref();
        try {
            DefaultsPanel.fillNodeFromPref(node, pref);
        } catch (Exception e) {
            log.warn("Failed to set defaults on EditableOrderNode error was " +
                     e.getMessage(), e);
        }
    }

    /**
     * Uses the trade node and the three-argument fillNodeFromPref, passing false.
     */
    public static void setDefaults(EditOutboxNode node) {
        Preferences pref = getTradePref();
        try {
            DefaultsPanel.fillNodeFromPref(node, pref, false);
        } catch (Exception e) {
            log.warn("Failed to set defaults on EditOutboxNode error was " +
                     e.getMessage(), e);
        }
    }

    public static void setDefaults(EditableQuoteNode node) {
        Preferences pref = getQuotePref();
        try {
            DefaultsPanel.fillNodeFromPref(node, pref);
        } catch (Exception e) {
            log.warn("Failed to set defaults on EditableQuoteNode error was " +
                     e.getMessage(), e);
        }
    }
}
