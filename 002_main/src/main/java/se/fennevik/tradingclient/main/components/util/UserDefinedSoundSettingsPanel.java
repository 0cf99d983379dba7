/*
 * A Swing settings panel lists the user-defined sounds kept by the static UserDefinedSoundsHolder,
 * shows the name and file of the selected one, and lets the user add or remove sounds. The
 * constructor builds the form, attaches a selection listener that fills the detail fields, and
 * registers the panel with the holder, which can then call actionUpdateUserSoundsPerformed to
 * rebuild the list from the holder's map. Adding runs a modal dialog that reopens itself on an
 * empty or duplicate name. Removing asks for confirmation and removes by sound number. The add and
 * remove paths never rebuild the list themselves; it changes only when
 * actionUpdateUserSoundsPerformed or setSounds runs.
 */
package se.fennevik.tradingclient.main.components.util;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

import se.fennevik.tradingclient.main.sound.UserDefinedSound;
import se.fennevik.tradingclient.main.sound.UserDefinedSoundsHolder;
import se.fennevik.tradingclient.main.sound.UserDefinedSoundsSettingListener;

/**
 * Implements the holder's listener interface so that a change to the stored sounds can be pushed
 * back into the list shown here.
 */
public class UserDefinedSoundSettingsPanel extends JPanel implements UserDefinedSoundsSettingListener {

   private JButton jButtonAddSound;
   private JButton jButtonRemoveSound;
   private JLabel jLabelSelectedSound;
   private JLabel jLabelSoundFile;
   private JLabel jLabelSoundName;
   private JLabel jLabelSoundNameValue;
   /**
    * Raw JList. After setSounds it holds UserDefinedSound objects, which the selection listener
    * and the remove handler cast to. Until then it shows the placeholder model set in
    * initComponents.
    */
   private JList jListUserDefinedSounds;
   private JScrollPane jScrollPane1;
   private JScrollPane jScrollPane2;
   /**
    * Read-only, borderless text area used as a wrapping label, so that a long file path spans
    * several lines instead of being cut off.
    */
   private JTextArea jTextAreaFileValue;

   /** Creates new form UserDefinedSoundSettingsPanel */
   public UserDefinedSoundSettingsPanel() {
      initComponents();
      // Added after initComponents because the list only exists once that method has built it.
      jListUserDefinedSounds.addListSelectionListener(new SoundListSelectionListener());
      // Registration lets the holder call actionUpdateUserSoundsPerformed on this panel.
      UserDefinedSoundsHolder.addListener(this);
   }

   /**
    * Sorts the caller's array in place by the natural order of UserDefinedSound, so elements must
    * be mutually comparable and a null array fails in Arrays.sort. setListData installs a new
    * model, and JList clears the selection when its model changes. The listener therefore runs its
    * empty branch and blanks the detail fields.
    */
   public void setSounds(UserDefinedSound[] sounds) {
      Arrays.sort(sounds);
      jListUserDefinedSounds.setListData(sounds);
   }

   /** Update list of sounds */
   public void actionUpdateUserSoundsPerformed() {
      // Takes the values of the holder's map, so the list order comes from the sort in setSounds
      // and not from the map.
      Collection<UserDefinedSound> sounds = UserDefinedSoundsHolder.getSounds().values();
      // The array is sized to the collection so toArray fills it instead of allocating another.
      setSounds(sounds.toArray(new UserDefinedSound[sounds.size()]));
      this.jListUserDefinedSounds.repaint();
   }

   /**
    * Keeps the name label and file area in step with the list selection, including clearing them
    * when nothing is selected.
    */
   private class SoundListSelectionListener implements ListSelectionListener {
      public void valueChanged(ListSelectionEvent e) {
         // The selected value is null when the selection is empty, for example right after
         // setSounds replaces the data.
         if (jListUserDefinedSounds.getSelectedValue() != null) {
            jTextAreaFileValue.setText(((UserDefinedSound) jListUserDefinedSounds.getSelectedValue()).toFile());
            // The name shown is the element's toString, which is the same text the list renders
            // for that row.
            jLabelSoundNameValue.setText(jListUserDefinedSounds.getSelectedValue().toString());
         } else {
            jLabelSoundNameValue.setText("");
            jTextAreaFileValue.setText("");
         }
      }
   }

   /** This method is called from within the constructor to
    * initialize the form.
    */
   @SuppressWarnings("unchecked")
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {

      jScrollPane1 = new JScrollPane();
      jListUserDefinedSounds = new JList<>();
      jButtonAddSound = new JButton();
      jButtonRemoveSound = new JButton();
      jLabelSoundName = new JLabel();
      jLabelSoundFile = new JLabel();
      jLabelSoundNameValue = new JLabel();
      jLabelSelectedSound = new JLabel();
      jScrollPane2 = new JScrollPane();
      jTextAreaFileValue = new JTextArea();

      // Placeholder model with five fixed strings; setSounds replaces it with real sounds.
      jListUserDefinedSounds.setModel(new AbstractListModel() {
         String[] strings = {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};
         @SuppressWarnings("rawtypes")
		public int getSize() { return strings.length; }
         public Object getElementAt(int i) { return strings[i]; }
      });
      jScrollPane1.setViewportView(jListUserDefinedSounds);

      // Mnemonics.setLocalizedText takes the text from the package resource bundle and turns an
      // ampersand in it into the button's mnemonic key.
      Mnemonics.setLocalizedText(jButtonAddSound, NbBundle.getMessage(UserDefinedSoundSettingsPanel.class, "UserDefinedSoundSettingsPanel.jButtonAddSound.text")); // NOI18N
      jButtonAddSound.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jButtonAddSoundActionPerformed(evt);
         }
      });

      Mnemonics.setLocalizedText(jButtonRemoveSound, NbBundle.getMessage(UserDefinedSoundSettingsPanel.class, "UserDefinedSoundSettingsPanel.jButtonRemoveSound.text")); // NOI18N
      jButtonRemoveSound.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jButtonRemoveSoundActionPerformed(evt);
         }
      });

      jLabelSoundName.setHorizontalAlignment(SwingConstants.RIGHT);
      Mnemonics.setLocalizedText(jLabelSoundName, NbBundle.getMessage(UserDefinedSoundSettingsPanel.class, "UserDefinedSoundSettingsPanel.jLabelSoundName.text")); // NOI18N
      jLabelSoundName.setHorizontalTextPosition(SwingConstants.RIGHT);

      jLabelSoundFile.setHorizontalAlignment(SwingConstants.RIGHT);
      Mnemonics.setLocalizedText(jLabelSoundFile, NbBundle.getMessage(UserDefinedSoundSettingsPanel.class, "UserDefinedSoundSettingsPanel.jLabelSoundFile.text")); // NOI18N
      jLabelSoundFile.setHorizontalTextPosition(SwingConstants.RIGHT);

      Mnemonics.setLocalizedText(jLabelSoundNameValue, NbBundle.getMessage(UserDefinedSoundSettingsPanel.class, "UserDefinedSoundSettingsPanel.jLabelSoundNameValue.text")); // NOI18N

      // Style 1 is Font.BOLD, so the heading is bold at 13 points.
      jLabelSelectedSound.setFont(new Font("Tahoma", 1, 13)); // NOI18N
      Mnemonics.setLocalizedText(jLabelSelectedSound, NbBundle.getMessage(UserDefinedSoundSettingsPanel.class, "UserDefinedSoundSettingsPanel.jLabelSelectedSound.text")); // NOI18N

      jScrollPane2.setBorder(null);

      jTextAreaFileValue.setEditable(false);
      // Uses the look-and-feel panel colour so the text area blends in with the panel and reads
      // like a label.
      jTextAreaFileValue.setBackground(UIManager.getDefaults().getColor("Panel.background"));
      jTextAreaFileValue.setColumns(20);
      // Line wrap with three rows and twenty columns gives the file path a fixed box that wraps
      // long paths.
      jTextAreaFileValue.setLineWrap(true);
      jTextAreaFileValue.setRows(3);
      jTextAreaFileValue.setBorder(null);
      jScrollPane2.setViewportView(jTextAreaFileValue);

      // Horizontally everything stacks in one column, with name and file labels right-aligned
      // beside their values and both buttons fixed at 120 pixels with a stretchable gap between
      // them. Vertically the list is fixed at 129 pixels high.
      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(Alignment.TRAILING)
         .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(Alignment.TRAILING, false)
               .addComponent(jScrollPane1)
               .addComponent(jLabelSelectedSound, Alignment.LEADING)
               .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                  .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                     .addComponent(jLabelSoundName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                     .addComponent(jLabelSoundFile, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addGroup(layout.createParallelGroup(Alignment.LEADING)
                     .addComponent(jLabelSoundNameValue, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                     .addComponent(jScrollPane2)))
               .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                  .addComponent(jButtonAddSound, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(ComponentPlacement.RELATED, 109, Short.MAX_VALUE)
                  .addComponent(jButtonRemoveSound, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 129, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(jLabelSelectedSound, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
            .addGap(18, 18, 18)
            .addGroup(layout.createParallelGroup(Alignment.LEADING)
               .addComponent(jLabelSoundName)
               .addComponent(jLabelSoundNameValue, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(Alignment.LEADING)
               .addComponent(jLabelSoundFile)
               .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup(Alignment.LEADING)
               .addComponent(jButtonAddSound)
               .addComponent(jButtonRemoveSound))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );
   }// </editor-fold>//GEN-END:initComponents

   /**
    * Shows a hint instead of the confirm dialog when nothing is selected, so the cast below never
    * sees a null value.
    */
   private void jButtonRemoveSoundActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveSoundActionPerformed
      if (jListUserDefinedSounds.getSelectedValue() == null) {
         showNoSoundSelectedDialog();
	  return;
      }
      // showOptionDialog returns the index of the chosen button. "Remove" is index 0, which equals
      // OK_OPTION, while "Cancel" gives 1 and closing the window gives -1, so only "Remove"
      // deletes.
      if (showSoundDeleteConfirmDialog() == JOptionPane.OK_OPTION) {
         // Removal is keyed by the sound's number, not its name.
         UserDefinedSoundsHolder.removeSound(((UserDefinedSound)jListUserDefinedSounds.getSelectedValue()).getNumber());
         showSoundDeletedDialog();
      }
   }//GEN-LAST:event_jButtonRemoveSoundActionPerformed

   private void jButtonAddSoundActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddSoundActionPerformed
      // Opens the add dialog with empty name and path fields.
      showAddSoundDialog("", "");
   }//GEN-LAST:event_jButtonAddSoundActionPerformed

   /**
    * Shows dialog that no sound is selected.
    */
   private void showNoSoundSelectedDialog() {
      // A null icon makes JOptionPane use the default icon for the message type.
      JOptionPane.showMessageDialog(this, "No sound selected. Please select a sound from the list.",
         "No sound selected", JOptionPane.INFORMATION_MESSAGE, null);
   }

   /**
    * Shows dialog that sound added.
    */
   private void showSoundAddedDialog() {
      JOptionPane.showMessageDialog(this,
         "Sound added",
         "Sound added", JOptionPane.INFORMATION_MESSAGE, null);
   }

   /**
    * Shows dialog that sound removed.
    */
   private void showSoundDeletedDialog() {
      JOptionPane.showMessageDialog(this, "Sound removed", "Sound removed",
         JOptionPane.INFORMATION_MESSAGE, null);
   }

   /**
    * Shows warning dialog that sound file is not ok.
    */
   private void showSoundFileNotOkWarningDialog() {
      StringBuilder message = new StringBuilder();
      message.append("The file does not exist or is not a correct wav file.");
      message.append("\n");
      message.append("No sound will be played.");
      // The StringBuilder is passed as the message; JOptionPane shows its string form and breaks
      // it into lines at the newline.
      JOptionPane.showMessageDialog(this, message,
         "Wrong file", JOptionPane.WARNING_MESSAGE, null);
   }

   /**
    * Show dialog that sound with given name already exists.
    */
   private void showSoundAlreadyExistsDialog() {
      StringBuilder message = new StringBuilder();
      message.append("Sound with the same name is already defined.");
      message.append("\n");
      message.append("Please use different name.");
      JOptionPane.showMessageDialog(this, message,
         "Sound exists", JOptionPane.INFORMATION_MESSAGE, null);
   }

   /**
    * Shows dialog that sound name field is empty.
    */
   private void showSoundNameEmptyDialog() {
      StringBuilder message = new StringBuilder();
      message.append("Sound name is empty.");
      message.append("\n");
      message.append("Please fill the name field.");
      JOptionPane.showMessageDialog(this, message,
         "Sound name empty", JOptionPane.INFORMATION_MESSAGE, null);
   }

   /**
    * Shows dialog to confirm sound delete.
    * @return Return value. Selected option.
    */
   private int showSoundDeleteConfirmDialog() {
      StringBuilder sb = new StringBuilder();
      sb.append("Remove sound ");
      // Embeds the selected sound's toString, which is its shown name, in the question.
      sb.append(this.jListUserDefinedSounds.getSelectedValue());
      sb.append("? ");
      sb.append("( Will be removed just reference and " +
         "setting of this sound in TradingClient.");
      sb.append("\n");
      sb.append("Not the sound source file itself. )");
      String[] options = {"Remove", "Cancel"};
      return JOptionPane.showOptionDialog(this, sb.toString(), "Remove sound",
         JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
         options, null);
   }

   /**
    * Shows dialog to add sound.
    * @param name Give name of sound file.
    * @param filePath Given path of sound file.
    */
   private void showAddSoundDialog(String name, String filePath) {
      // "Add" is index 0, so choosing it returns OK_OPTION.
      String[] options = {"Add", "Cancel"};
      // A new input panel is built on each call, prefilled with the given values so that a retry
      // keeps what the user typed.
      AddUserDefinedSoundPanel addUserDefinedSoundPanel = new AddUserDefinedSoundPanel();
      addUserDefinedSoundPanel.setSoundName(name);
      addUserDefinedSoundPanel.setSoundFilePath(filePath);
      int answer = JOptionPane.showOptionDialog(this, addUserDefinedSoundPanel, "Add sound", JOptionPane.OK_CANCEL_OPTION,
         JOptionPane.PLAIN_MESSAGE, null, options, null);
      // Cancel (1) or closing the dialog (-1) leaves without adding anything.
      if (answer != JOptionPane.OK_OPTION) {
         return;
      }
      String selectedName = addUserDefinedSoundPanel.getSoundName();
      String selectedFilePath = addUserDefinedSoundPanel.getSoundFilePath();
      // An empty name shows a hint and reopens the dialog with the entered values. That is a
      // nested call, so the return keeps this outer call from carrying on to the add.
      if (selectedName.isEmpty()) {
         showSoundNameEmptyDialog();
         showAddSoundDialog(addUserDefinedSoundPanel.getSoundName(), addUserDefinedSoundPanel.getSoundFilePath());
  	  return;
      } else if (!checkSoundFileIsOk(selectedFilePath)) {
         showSoundFileNotOkWarningDialog();
      }
      // When addSound returns false, the shown text treats it as a duplicate name. The dialog
      // reopens recursively with the entered values, and each retry adds one level of nesting
      // until the user succeeds or cancels.
      if (UserDefinedSoundsHolder.addSound(selectedName, selectedFilePath)) {
         showSoundAddedDialog();
      } else {
         showSoundAlreadyExistsDialog();
         showAddSoundDialog(addUserDefinedSoundPanel.getSoundName(), addUserDefinedSoundPanel.getSoundFilePath());
      }
   }

   /**
    * Check if sound file can be used.
    * @param filePath
    * @return True or False.
    */
   private boolean checkSoundFileIsOk(String filePath) {
      // TODO Add more checks of file. Can be checked by Java Sound API?.
      File soundFile = new File(filePath);
      // Accepts a readable, non-directory path ending in ".wav" or ".WAV". Only those two casings
      // pass, so "alarm.Wav" is rejected even if the file exists.
      return soundFile.canRead() && !soundFile.isDirectory() && (
         filePath.endsWith(".wav") || filePath.endsWith(".WAV"));
   }
}
