/*
 * Lets the user pick the sound effect of the table held by a list window. The panel is itself an
 * Action: each actionPerformed rebuilds the sound list, preselects the table's current sound,
 * shows the panel in a modal OK/Cancel dialog and writes the choice back to the table on OK. The
 * test button plays the selected sound without storing it. Action's key/value pairs live in a
 * private map, while its enabled state and property listener methods are the ones inherited from
 * Component.
 */
package se.fennevik.tradingclient.main.settings;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import se.fennevik.tradingclient.main.components.table.TCTable;
import se.fennevik.tradingclient.main.sound.InternalSound;
import se.fennevik.tradingclient.main.sound.SoundInt;
import se.fennevik.tradingclient.main.sound.SoundPlayer;
import se.fennevik.tradingclient.main.sound.UserDefinedSound;
import se.fennevik.tradingclient.main.sound.UserDefinedSoundsHolder;
import se.fennevik.tradingclient.main.windows.ListTopComponent;

public class TableSoundSettings extends JPanel implements Action {

    /**
     * Source of the target table; it is asked again on every read and write, so whatever table it
     * returns at that moment is the one configured.
     */
    private ListTopComponent origin;
    private JComboBox soundsCombo;
    private JButton testSoundBtn;

    public TableSoundSettings(ListTopComponent origin) {
        this.origin = origin;
        initComponents();
        initSoundData();
    }

    /**
     * Replaces the model instead of clearing it, so repeated calls never pile up duplicate
     * entries; internal sounds come first in their declared order, then user-defined sounds in
     * their natural sort order, and the first added element becomes the new model's selection.
     */
    private void initSoundData() {
        soundsCombo.setModel(new DefaultComboBoxModel());

        //Add internal sound models
        List<SoundInt> sounds = new ArrayList<SoundInt>();
        sounds.addAll(Arrays.asList(InternalSound.values()));

        //Add user defined models in a sorted list
        Map<String, UserDefinedSound> userDefinedSoundsMap = UserDefinedSoundsHolder.getSounds();
        List<UserDefinedSound> userDefinedSoundsValues = new ArrayList<UserDefinedSound>(userDefinedSoundsMap.values());
        Collections.sort(userDefinedSoundsValues);
        sounds.addAll(userDefinedSoundsValues);

        for (SoundInt s : sounds) {
            addSound(s);
        }
    }

    private void addSound(SoundInt sound) {
        DefaultComboBoxModel model = (DefaultComboBoxModel) soundsCombo.getModel();
        model.addElement(sound);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        refreshData();
        int userInput = JOptionPane.showOptionDialog(null, this, "Configure sound effect", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
        // With no custom options the dialog returns OK_OPTION (0) for OK; Cancel or closing the
        // dialog returns another value and leaves the table unchanged.
        if (userInput == 0) {
            TCTable active = getClickedComponentTable();
            active.setSoundEffect((SoundInt) soundsCombo.getSelectedItem());
        }
    }

    private void refreshData() {
        initSoundData();
        // The combo box is not editable, so it only accepts an item it finds in the rebuilt list
        // by equals; if the table's sound is not found, the first sound stays selected.
        soundsCombo.setSelectedItem(getClickedComponentTable().getSoundEffect());
    }

    private TCTable getClickedComponentTable() {
        return origin.getTableInstance();
    }

    private void initComponents() {
        soundsCombo = new javax.swing.JComboBox<>();
        testSoundBtn = new javax.swing.JButton();

        // These placeholder strings never reach the user, since the constructor calls
        // initSoundData right after this method and replaces the whole model.
        soundsCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));

        org.openide.awt.Mnemonics.setLocalizedText(testSoundBtn, org.openide.util.NbBundle.getMessage(TableSoundSettings.class, "TableSoundSettings.testSoundBtn.text")); // NOI18N
        testSoundBtn.setToolTipText(org.openide.util.NbBundle.getMessage(TableSoundSettings.class, "TableSoundSettings.testSoundBtn.toolTipText")); // NOI18N
        testSoundBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                testSoundBtnActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(soundsCombo, 0, 272, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(testSoundBtn)
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(soundsCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(testSoundBtn))
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private void testSoundBtnActionPerformed(java.awt.event.ActionEvent evt) {
        SoundPlayer.playSound((SoundInt) soundsCombo.getSelectedItem());
    }

    /**
     * Declared below the constructor, but as a field initializer it runs before the constructor
     * body; putValue stores the value without firing any property change.
     */
    private HashMap<String, Object> map = new HashMap<String, Object>();

    public Object getValue(String key) {
        return map.get(key);
    }

    public void putValue(String key, Object value) {
        map.put(key, value);
    }

}
