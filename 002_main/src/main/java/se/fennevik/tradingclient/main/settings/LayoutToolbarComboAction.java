package se.fennevik.tradingclient.main.settings;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.openide.util.actions.Presenter;
import org.openide.windows.WindowManager;
import org.openide.windows.WindowSystemEvent;

import se.fennevik.tradingclient.main.extra.windowsystemlisteners.WindowSystemAdapter;

/**
 * Toolbar combo box listing the saved layouts; choosing one switches to it, like the entries of
 * the SwitchLayoutAction menu. SwitchLayoutAction refreshes the list when layouts are created or
 * deleted.
 */
public final class LayoutToolbarComboAction extends AbstractAction implements Presenter.Toolbar {

    private static JComboBox<String> combo;
    // Set while the list is rebuilt, so that rebuilding switches no layout.
    private static boolean updating;

    public LayoutToolbarComboAction() {
        super(Bundle.LayoutToolbarComboAction());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The work is done by the combo box returned from getToolbarPresenter()
    }

    @Override
    public synchronized Component getToolbarPresenter() {
        if (combo == null) {
            combo = new JComboBox<String>();
            combo.setToolTipText(Bundle.LayoutToolbarComboAction());
            combo.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXX");
            combo.setMaximumSize(combo.getPreferredSize());
            combo.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (!updating && e.getStateChange() == ItemEvent.SELECTED) {
                        // The default layout is the null role.
                        String name = SwitchLayoutAction.DEFAULT_LAYOUT_NAME.equals(e.getItem()) ? null : (String) e.getItem();
                        SettingsUtil.setDefaultLayoutName(name);
                        WindowManager.getDefault().setRole(name);
                    }
                }
            });
            updateLayoutList();
            // The toolbar is built before the remembered layout is set, and the Layout menu switches
            // without the combo: each load of the window system (start, role switch) reselects.
            WindowManager.getDefault().addWindowSystemListener(new WindowSystemAdapter() {

                @Override
                public void afterLoad(WindowSystemEvent wse) {
                    updateLayoutList();
                }
            });
        }
        return combo;
    }

    /**
     * Lists the layouts on disk and selects the current one.
     */
    public static void updateLayoutList() {
        updateLayoutList(WindowManager.getDefault().getRole());
    }

    /**
     * Lists the layouts on disk and selects the given one, which is added when its folder does not
     * exist yet (a new layout before the switch). Does nothing while the toolbar is not shown.
     */
    public static void updateLayoutList(String selected) {
        if (combo == null) {
            return;
        }
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
        model.addElement(SwitchLayoutAction.DEFAULT_LAYOUT_NAME);
        for (String name : SwitchLayoutAction.getLayoutNames()) {
            model.addElement(name);
        }
        if (selected != null && model.getIndexOf(selected) < 0) {
            model.addElement(selected);
        }
        model.setSelectedItem(selected == null ? SwitchLayoutAction.DEFAULT_LAYOUT_NAME : selected);
        updating = true;
        combo.setModel(model);
        updating = false;
    }
}
