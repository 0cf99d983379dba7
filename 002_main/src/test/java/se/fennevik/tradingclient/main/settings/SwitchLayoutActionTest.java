/*
 * Creates layout config folders under target/layout-home and points "netbeans.user" there. It then
 * checks that SwitchLayoutAction's layout names, its Layout menu and the toolbar combo agree, and
 * that picking a combo entry stores or clears the remembered default layout. The property is
 * restored in finally; the folders stay on disk.
 */
package se.fennevik.tradingclient.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Test;
import org.openide.awt.DynamicMenuContent;
import org.openide.util.NbBundle;

/**
 * Window layouts: the layouts are the config folders "Windows2Local-<name>" (not
 * their backups); the Layout menu and the toolbar combo list them, and the chosen one is remembered
 * for the next start.
 */
public class SwitchLayoutActionTest {

    @Test
    public void layoutsFromConfigFoldersInMenuAndCombo() throws Exception {
        File home = new File("target/layout-home").getAbsoluteFile();
        // "Windows2Local" is the default layout and the "_backup" folder is not a layout, so only
        // Trading and Desk are expected.
        for (String f : new String[]{"Windows2Local", "Windows2Local-Trading", "Windows2Local-Trading_backup", "Windows2Local-Desk"}) {
            new File(home, "config" + File.separator + f).mkdirs();
        }
        String old = System.getProperty("netbeans.user");
        System.setProperty("netbeans.user", home.getPath());
        try {
            TreeSet<String> names = new TreeSet<>();
            // A TreeSet sorts the names, so the check does not depend on folder listing order.
            SwitchLayoutAction.getLayoutNames().forEach(names::add);
            assertEquals("[Desk, Trading]", names.toString());

            // the default layout (no role) is the checked entry; no backup of it, so no Restore
            JMenu menu = (JMenu) new SwitchLayoutAction().getMenuPresenter();
            ((DynamicMenuContent) menu).getMenuPresenters();
            List<String> items = new ArrayList<>();
            for (int i = 0; i < menu.getItemCount(); i++) {
                JMenuItem item = menu.getItem(i);
                // A null item is a separator, written "-"; a selected check box item gets "*".
                items.add(item == null ? "-" : item.getText() + (item instanceof JCheckBoxMenuItem && item.isSelected() ? "*" : ""));
            }
            List<String> expected = new ArrayList<>();
            // Expected order: the layout names in getLayoutNames order, then Default checked, a
            // separator, and the New, Save and Delete entries.
            SwitchLayoutAction.getLayoutNames().forEach(expected::add);
            expected.addAll(Arrays.asList("Default*", "-", NbBundle.getMessage(SwitchLayoutAction.class, "NewLayoutAction.action.text"),
                    "Save layout", NbBundle.getMessage(SwitchLayoutAction.class, "DeleteLayoutAction.action.text")));
            assertEquals(expected, items);

            @SuppressWarnings("unchecked")
            JComboBox<String> combo = (JComboBox<String>) (JComponent) new LayoutToolbarComboAction().getToolbarPresenter();
            LayoutToolbarComboAction.updateLayoutList();
            assertEquals("Default", combo.getSelectedItem());
            // The combo lists every layout plus Default.
            assertEquals(names.size() + 1, combo.getItemCount());
            combo.setSelectedItem("Trading");
            // Choosing a named layout stores it as the default; choosing Default clears the stored
            // name to null.
            assertEquals("Trading", SettingsUtil.getDefaultLayoutName());
            combo.setSelectedItem("Default");
            assertNull(SettingsUtil.getDefaultLayoutName());
        } finally {
            if (old == null) {
                System.clearProperty("netbeans.user");
            } else {
                System.setProperty("netbeans.user", old);
            }
        }
    }
}
