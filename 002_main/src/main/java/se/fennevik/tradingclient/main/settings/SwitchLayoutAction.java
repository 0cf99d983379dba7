package se.fennevik.tradingclient.main.settings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.openide.NotifyDescriptor;
import org.openide.awt.DynamicMenuContent;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.util.actions.Presenter;
import org.openide.windows.WindowManager;

import se.fennevik.cf.util.IOUtil;
import se.fennevik.tradingclient.common.util.MessageUtil;

/**
 * This class represents switching between layouts, creating and deleting layout.
 * Each layout name has a backup that is created when current state of layout is backed
 * up.
 */
public class SwitchLayoutAction extends AbstractAction implements Presenter.Menu {

    /**
     * Public name for the default layout. The Default menu entry below uses its own literal
     * "Default" rather than this constant.
     */
    public static final String DEFAULT_LAYOUT_NAME = "Default";

    /**
     * Each layout is a folder in the config directory named by this prefix plus the layout name.
     * For example, layout "Trading" lives in "Windows2Local-Trading".
     */
    private static final String LAYOUT_NAME_PREFIX = "Windows2Local-";
    /**
     * A backup folder is the layout folder name plus this suffix, e.g.
     * "Windows2Local-Trading_backup". Its properties file takes the same suffix before
     * ".properties".
     */
    private static final String LAYOUT_BACKUP_POSTFIX = "_backup";
    /**
     * This path is relative to the config directory, with separators converted so that it can be
     * joined with a file name. Each layout's properties file is this path plus the layout name
     * plus ".properties".
     */
    private static final String TCTRACKER_FILE_PATH = "Preferences/org/netbeans/core/windows/tctracker/".replace('/', File.separatorChar);
    private final LayoutListMenu menu;

    public SwitchLayoutAction() {
        this.menu = new LayoutListMenu(NbBundle.getMessage(SwitchLayoutAction.class, "SwitchLayoutAction.action.text"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The work is done by the menu returned from getMenuPresenter()
    }

    @Override
    public JMenuItem getMenuPresenter() {
        return menu;
    }

    /**
     * Stores the name as the default layout and makes it the window manager role. A null name
     * means the default layout.
     */
    private void setLayout(String layoutName) {
        SettingsUtil.setDefaultLayoutName(layoutName);
        WindowManager.getDefault().setRole(layoutName);
    }

    /**
     * Iterates the layout folder and returns all layout names (i.e. folders starting with LAYOUT_NAME_PREFIX)
     *
     * @return All layout names
     */
    public static Iterable<String> getLayoutNames() {
        List<String> names = new ArrayList<String>();
        File configFolder = SettingsUtil.getConfigDirectory();
        // list() returns null when the folder cannot be read or is not a directory. The result is
        // then an empty list, in whatever order the file system gives.
        String[] files = configFolder.list();
        if (files != null) {
            for (String name : files) {
                // Backup folders are skipped, so a layout whose own name ends in "_backup" is
                // never listed either.
                if (name.startsWith(LAYOUT_NAME_PREFIX) && !name.endsWith(LAYOUT_BACKUP_POSTFIX)) {
                    names.add(name.substring(LAYOUT_NAME_PREFIX.length()));
                }
            }
        }
        return names;
    }

    /**
     * Checks if given layout already exists by converting the layout name into an existing folder
     * name and returning boolean value.
     *
     * @param selectedName Name of the layout
     * @return <code>true</code> if layout exists, <code>false</code> otherwise
     */
    private boolean layoutExist(String selectedName) {
        // Only the folder is checked; the properties file under the tracker path plays no part.
        File configFolder = new File(SettingsUtil.getConfigDirectory(),
                LAYOUT_NAME_PREFIX + selectedName);
        return configFolder.exists();
    }

    /**
     * Backups the folder of the layout, named {@literal LAYOUT_NAME_PREFIX + selectedName} and
     * will be stored with the same name (including prefix) but with extra suffix named
     * {@literal LAYOUT_BACKUP_POSTFIX}.
     * If old backup for given layout name does exists, then it will be deleted via
     * {@link SwitchLayoutAction#deleteLayout(java.lang.String) } method.
     *
     * @param selectedName Name of the layout without prefix
     */
    private void backupLayout(final String selectedName) {
        // Removes the old backup folder and its "_backup.properties" file first. The Files.copy
        // below runs without REPLACE_EXISTING, so it throws if that file is still present.
        deleteLayout(selectedName + LAYOUT_BACKUP_POSTFIX);

        File configFolder = new File(SettingsUtil.getConfigDirectory(), LAYOUT_NAME_PREFIX + selectedName);

        // With no layout folder nothing is copied, but the old backup is already gone at this
        // point.
        if (configFolder.exists()) {
            // 1. backup Layout folder
            boolean configFolderCopyStatus = IOUtil.copyDirectory(configFolder,
                    new File(SettingsUtil.getConfigDirectory(), LAYOUT_NAME_PREFIX + selectedName + LAYOUT_BACKUP_POSTFIX));

            // The properties file is copied only after the folder copy succeeds, so a properties
            // backup never exists without a folder backup.
            if (configFolderCopyStatus) {
                // 2. backup Layout properties it it is copied succesfuly
                File tctrackerFile = new File(SettingsUtil.getConfigDirectory(),
                        TCTRACKER_FILE_PATH + selectedName + ".properties");
                try {
                    // The platform writes its window-tracker preferences later, so write them now.
                    NbPreferences.root().node("org/netbeans/core/windows/tctracker/" + selectedName).flush();
                    // Throws if the source is missing or the target exists. The error is only
                    // logged, and the folder backup stays in place.
                    Files.copy(tctrackerFile.toPath(),
                            new File(SettingsUtil.getConfigDirectory(),
                                    TCTRACKER_FILE_PATH + selectedName + LAYOUT_BACKUP_POSTFIX + ".properties").toPath());
                } catch (IOException | BackingStoreException ex) {
                    Exceptions.printStackTrace(ex);
                }
            } else {
                System.err.println("COPYING FAILED.");
            }
        }
    }

    /**
     * Deletes the folder of the layout, named {@literal LAYOUT_NAME_PREFIX + selectedName}.
     * If given layout does not exist, no exception will be thrown.
     * Also when when deleting layout, it will also delete TCTRACKER_FILE_PATH file of the layout
     * without {@link #LAYOUT_BACKUP_POSTFIX}.
     *
     * @param selectedName Name of the layout without prefix
     * @apiNote If layout folder deletion fails, it will not delete TCTRACKER_FILE_PATH for that layout
     *          which may cause problems.
     */
    private void deleteLayout(String selectedName) {
        // The name is taken without prefix and may carry the backup suffix; backupLayout and the
        // delete action pass it that way.
        File configFolder = new File(SettingsUtil.getConfigDirectory(), LAYOUT_NAME_PREFIX + selectedName);

        if (configFolder.exists()) {
            if (IOUtil.deleteDirectory(configFolder)) {
                File tctrackerFile = new File(SettingsUtil.getConfigDirectory(),
                        TCTRACKER_FILE_PATH + selectedName + ".properties");
                // The result of delete() is not checked.
                tctrackerFile.delete();
            }
        }
    }

    /**
     * Checks if given layout has a backup
     *
     * @param layoutName Name of the layout without prefix
     * @return <code>true</code> if backup exists, <code>false</code> otherwise
     */
    private boolean hasBackup(final String layoutName) {
        File backupFolder = new File(SettingsUtil.getConfigDirectory(), LAYOUT_NAME_PREFIX + layoutName + LAYOUT_BACKUP_POSTFIX);
        return backupFolder.exists();
    }

    /**
     * Menu listing the layouts and the layout actions, rebuilt each time it is presented.
     */
    private final class LayoutListMenu extends JMenu implements DynamicMenuContent {

        private LayoutListMenu(final String name) {
            super(name);
        }

        /**
         * Built fresh on every call from the folders on disk. removeAll() keeps earlier entries
         * from piling up. `menu` is this same instance, so menu.add adds to this menu.
         */
        @Override
        public JComponent[] getMenuPresenters() {
            // Reset items to avoid duplicates
            removeAll();
            // A null role means the default layout is active.
            final String currentLayout = WindowManager.getDefault().getRole();
            for (final String layoutName : getLayoutNames()) {
                Action action = new SwitchToLayoutAction(layoutName);
                // The currently selected layoutName gets checked menu entry
                if (layoutName.equals(currentLayout)) {
                    JCheckBoxMenuItem item = new JCheckBoxMenuItem(action);
                    item.setSelected(true);
                    item.setEnabled(false);
                    menu.add(item);
                } else {
                    menu.add(action);
                }
            }
            Action action = new SwitchToDefaultLayoutAction();
            // A null role marks Default as the active entry.
            if (currentLayout == null) {
                JCheckBoxMenuItem item = new JCheckBoxMenuItem(action);
                item.setSelected(true);
                item.setEnabled(false);
                menu.add(item);
            } else {
                menu.add(action);
            }
            menu.addSeparator();
            menu.add(new NewLayoutAction());
            menu.add(new SaveLayoutAction());
            // Restore is offered only when a backup folder exists for the active layout.
            if (hasBackup(currentLayout)) {
                menu.add(new RestoreLayoutAction());
            }
            menu.add(new DeleteLayoutAction());
            // The menu hands itself back as its only presenter.
            return new JComponent[]{this};
        }

        @Override
        public JComponent[] synchMenuPresenters(JComponent[] jcs) {
            // The given presenters are ignored; the menu is rebuilt from disk each time.
            return getMenuPresenters();
        }
    }

    /**
     * Getting the layout name from menuItem. Each menuItem is created with correct name that is
     * layout name, so upon clicking that item (calling actionPerformed method), we are taking
     * the name and calling {@code setLayout(String)} which takes that name and sets layout.
     */
    public class SwitchToLayoutAction extends AbstractAction {

        /**
         * The name serves as both the menu label and the layout name read back in actionPerformed.
         */
        public SwitchToLayoutAction(final String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            setLayout((String) getValue(Action.NAME));
        }
    }

    /**
     * Sets default layout
     */
    public class SwitchToDefaultLayoutAction extends AbstractAction {

        public SwitchToDefaultLayoutAction() {
            // This label stands for the null role; "Default" is not a folder name.
            super("Default");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            setLayout(null);
        }
    }

    /**
     * Creates new layout with the name given by the user.
     * Upon creating new layout, it <b>does</b> switch the layout to the newly created one.
     * If the name of the new layout already exist, message dialog will be shown informing
     * the user about conflict with layout names. After showing message, <code>userInput</code>
     * <b>does not</b> get disposed, so user can change the name.
     */
    public class NewLayoutAction extends AbstractAction {

        public NewLayoutAction() {
            super(NbBundle.getMessage(SwitchLayoutAction.class, "NewLayoutAction.action.text"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String labelName = NbBundle.getMessage(SwitchLayoutAction.class, "NewLayoutAction.layout.name.text");
            String messageTitle = NbBundle.getMessage(SwitchLayoutAction.class, "NewLayoutAction.title.text");
            // One InputLine is reused across the loop, so the typed text stays after an error
            // dialog.
            final NotifyDescriptor.InputLine userInput = new NotifyDescriptor.InputLine(labelName, messageTitle);
            Object answer;

            // Loops while the answer is OK. Error dialogs keep it OK so the input dialog shows
            // again; a successful create sets CANCEL to leave the loop. Cancel or close ends it at
            // once.
            do {
                answer = MessageUtil.show(userInput);
                if (answer == NotifyDescriptor.OK_OPTION) {
                    String selectedName = userInput.getInputText();

                    // Only null or "" is refused; a name of spaces passes.
                    if (selectedName != null && !selectedName.isEmpty()) {

                        // Check if user input name of newly create layout. If the name exists
                        // show error dialog.
                        if (!layoutExist(selectedName)) {
                            // The toolbar combo learns the new name before the switch.
                            LayoutToolbarComboAction.updateLayoutList(selectedName);
                            setLayout(selectedName);
                            answer = NotifyDescriptor.CANCEL_OPTION;
                        } else {
                            MessageUtil.showErrorDialog("Layout with name " + selectedName + " already exists.");
                        }
                    } else {
                        MessageUtil.showErrorDialog("Layout name cannot be empty.");
                    }
                }
            } while (answer == NotifyDescriptor.OK_OPTION);
        }

    }

    /**
     * Saves the current state of the layout by backing it up. It keeps the name of the
     * current layout, switches to the default layout, backs the current layout up once
     * the UI is ready and then switches back to it.
     */
    private class SaveLayoutAction extends AbstractAction {

        public SaveLayoutAction() {
            super("Save layout");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Read before setLayout(null), which changes the role.
            final String currentLayout = WindowManager.getDefault().getRole();
            // The backup waits until the layout is no longer the active role and the UI is ready.
            // Running it before the switch would copy the folder while the layout is still active.
            setLayout(null);
            WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
                @Override
                public void run() {
                    backupLayout(currentLayout);
                    setLayout(currentLayout);
                }
            });
        }
    }

    private class RestoreLayoutAction extends AbstractAction {

        public RestoreLayoutAction() {
            super("Restore layout");
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            final String currentLayout = WindowManager.getDefault().getRole();
            Object answer = MessageUtil.showConfirmDialog("In order to restore \"" + currentLayout + "\" "
                    + "layout, TradingClient will switch to \"Default\" layout. Continue?",
                    "Restore layout", NotifyDescriptor.OK_CANCEL_OPTION, NotifyDescriptor.QUESTION_MESSAGE);

            // Order matters: leave the layout, delete its folder and properties file, then copy
            // the backup back. The backup itself is kept, so a restore can be repeated. The action
            // ends on the default layout.
            if (answer == NotifyDescriptor.OK_OPTION) {

                // 1. REPLACE LAYOUT FOLDER WITH ITS BACKUP
                // Switch to default layout
                setLayout(null);
                WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
                    @Override
                    public void run() {
                        // Delete folder and properties file
                        deleteLayout(currentLayout);
                        // Copy backup folder as new layout folder
                        File targetDir = new File(SettingsUtil.getConfigDirectory(), LAYOUT_NAME_PREFIX + currentLayout);
                        File sourceDir = new File(SettingsUtil.getConfigDirectory(),
                                LAYOUT_NAME_PREFIX + currentLayout + LAYOUT_BACKUP_POSTFIX);
                        // A failed copy is reported and the restore stops.
                        if (!IOUtil.copyDirectory(sourceDir, targetDir)) {
                            MessageUtil.showErrorDialog("Restoring layout " + currentLayout + " failed.");
                            return;
                        }

                        // 2. COPY BACKUP PROPERTIES AS NEW PROPERTIES FILE FOR THAT LAYOUT
                        File targetPropertiesFile = new File(SettingsUtil.getConfigDirectory(),
                                TCTRACKER_FILE_PATH + currentLayout + ".properties");
                        File sourcePropetiesFile = new File(SettingsUtil.getConfigDirectory(),
                                TCTRACKER_FILE_PATH + currentLayout + LAYOUT_BACKUP_POSTFIX + ".properties");
                        try {
                            // REPLACE_EXISTING lets this succeed even if deleteLayout left the old
                            // properties file in place.
                            Files.copy(sourcePropetiesFile.toPath(), targetPropertiesFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    }
                });
            }
        }
    }

    /**
     * This action will delete layouts based on names provided by user.
     * It will present JList in which the user selects the layouts which need
     * to be deleted.
     *
     * Layout which is currently being used is hidden from the list of layouts,
     * since it cannot be deleted.
     *
     * All selected layouts will be deleted together with their backups.
     */
    public class DeleteLayoutAction extends AbstractAction {

        public DeleteLayoutAction() {
            super(NbBundle.getMessage(SwitchLayoutAction.class, "DeleteLayoutAction.action.text"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The active layout is left out of the list, so it cannot be deleted here.
            final String currentLayout = WindowManager.getDefault().getRole();

            final JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

            JLabel label = new JLabel(NbBundle.getMessage(SwitchLayoutAction.class,
                    "DeleteLayoutAction.select.layout.text"));
            label.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
            label.setAlignmentX(Component.RIGHT_ALIGNMENT);
            // An unbounded maximum size lets the label stretch across the BoxLayout column.
            label.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
            panel.add(label);

            // Create Layout select panel for deletion
            DefaultListModel listModel = new DefaultListModel();
            for (final String layoutName : getLayoutNames()) {
                if (!layoutName.equals(currentLayout)) {
                    listModel.addElement(layoutName);
                }
            }
            JList list = new JList(listModel);
            list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            list.setLayoutOrientation(JList.VERTICAL);
            JScrollPane listScroller = new JScrollPane(list);
            panel.add(listScroller);

            // Show confirm dialog
            Object answer = MessageUtil.showConfirmDialog(
                    panel,
                    NbBundle.getMessage(SwitchLayoutAction.class, "DeleteLayoutAction.title.text"),
                    NotifyDescriptor.OK_CANCEL_OPTION, NotifyDescriptor.QUESTION_MESSAGE);

            if (answer == NotifyDescriptor.OK_OPTION) {
                // Each selected layout is deleted along with its backup folder and backup
                // properties file.
                for (Object selectedName : list.getSelectedValuesList()) {

                    deleteLayout(selectedName.toString());
                    if (hasBackup(selectedName.toString())) {
                        deleteLayout(selectedName.toString() + LAYOUT_BACKUP_POSTFIX);
                    }
                }
            }

            // Runs even when the dialog is cancelled.
            LayoutToolbarComboAction.updateLayoutList();

        }
    }
}
