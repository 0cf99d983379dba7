/*
 * Holds a free-text sound name and a wav path. The browse button opens a file chooser filtered to
 * .wav and, on approval, writes the chosen file's absolute path into the path field. The
 * constructor builds both fields through initComponents before anything else, and the getters and
 * setters only read or write their text. Nothing is validated here, so a caller gets back whatever
 * was typed, including an empty string.
 */
package se.fennevik.tradingclient.main.components.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

/**
 * Body of the "Add sound" dialog of UserDefinedSoundSettingsPanel: a sound name and the path of
 * its wav file, which may be typed or picked with the browse button.
 */
public class AddUserDefinedSoundPanel extends JPanel {

   /**
    * Assigned only in initComponents, which the constructor runs first, so the accessors below
    * never find them null.
    */
   private JTextField jTextFieldSoundName;
   private JTextField jTextFieldSoundFile;

   public AddUserDefinedSoundPanel() {
      initComponents();
   }

   /**
    * Returns the text exactly as typed, untrimmed.
    */
   public String getSoundName() {
      return jTextFieldSoundName.getText();
   }

   public void setSoundName(String name) {
      jTextFieldSoundName.setText(name);
   }

   /**
    * The path may be typed by hand, so nothing here checks that it exists or ends in .wav.
    */
   public String getSoundFilePath() {
      return jTextFieldSoundFile.getText();
   }

   public void setSoundFilePath(String filePath) {
      jTextFieldSoundFile.setText(filePath);
   }

   private void initComponents() {
      JLabel jLabelSoundName = new JLabel();
      JLabel jLabelSoundFile = new JLabel();
      JButton jButtonBrowse = new JButton();
      // The column counts only set preferred widths, which makes the path field start wider than
      // the name field.
      jTextFieldSoundName = new JTextField(20);
      jTextFieldSoundFile = new JTextField(30);

      // Mnemonics.setLocalizedText sets both the text and the mnemonic, taking an '&' in the
      // bundle string as the mnemonic marker.
      Mnemonics.setLocalizedText(jLabelSoundName, NbBundle.getMessage(AddUserDefinedSoundPanel.class, "AddUserDefinedSoundPanel.jLabelSoundName.text")); // NOI18N
      Mnemonics.setLocalizedText(jLabelSoundFile, NbBundle.getMessage(AddUserDefinedSoundPanel.class, "AddUserDefinedSoundPanel.jLabelSoundFile.text")); // NOI18N
      Mnemonics.setLocalizedText(jButtonBrowse, NbBundle.getMessage(AddUserDefinedSoundPanel.class, "AddUserDefinedSoundPanel.jButtonBrowse.text")); // NOI18N
      // Links each label to its field, so the label's mnemonic moves focus into the field.
      jLabelSoundName.setLabelFor(jTextFieldSoundName);
      jLabelSoundFile.setLabelFor(jTextFieldSoundFile);
      jButtonBrowse.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jButtonBrowseActionPerformed(evt);
         }
      });

      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      layout.setAutoCreateGaps(true);
      layout.setAutoCreateContainerGaps(true);
      // Horizontally there are two columns: the labels right-aligned in the first, and the fields
      // in the second, where the path field shares a row with the browse button.
      layout.setHorizontalGroup(
         layout.createSequentialGroup()
         .addGroup(layout.createParallelGroup(Alignment.TRAILING)
            .addComponent(jLabelSoundName)
            .addComponent(jLabelSoundFile))
         .addGroup(layout.createParallelGroup(Alignment.LEADING)
            .addComponent(jTextFieldSoundName)
            .addGroup(layout.createSequentialGroup()
               .addComponent(jTextFieldSoundFile)
               .addPreferredGap(ComponentPlacement.RELATED)
               .addComponent(jButtonBrowse)))
      );
      // Each row is baseline-aligned, and the PREFERRED_SIZE maximum keeps the text fields from
      // stretching vertically when the dialog grows.
      layout.setVerticalGroup(
         layout.createSequentialGroup()
         .addGroup(layout.createParallelGroup(Alignment.BASELINE)
            .addComponent(jLabelSoundName)
            .addComponent(jTextFieldSoundName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
         .addGroup(layout.createParallelGroup(Alignment.BASELINE)
            .addComponent(jLabelSoundFile)
            .addComponent(jTextFieldSoundFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(jButtonBrowse))
      );
   }

   /**
    * The path field changes only when a file is approved.
    */
   private void jButtonBrowseActionPerformed(ActionEvent evt) {
      // Browsing starts from the path currently in the field.
      JFileChooser fc = new JFileChooser(jTextFieldSoundFile.getText());
      // This only sets the initial filter; the chooser's accept-all filter stays available, so a
      // non-wav file can still be approved.
      fc.setFileFilter(new FileNameExtensionFilter("WAV", "wav"));
      if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
         // Replaces whatever was typed with the absolute path of the approved file.
         jTextFieldSoundFile.setText(fc.getSelectedFile().getAbsolutePath());
      }
   }
}
