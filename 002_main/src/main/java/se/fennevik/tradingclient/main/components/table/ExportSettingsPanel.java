/*
 * A panel of export options for the file chooser, with three exclusive format buttons, three
 * exclusive CSV delimiter buttons and an include-headers check box. It starts with CSV, semicolon
 * and headers selected. Clicking a format button enables the delimiter buttons for CSV and
 * disables them for the other formats. It then fires a "FileFormat" property change carrying the
 * selected format, which lets a listener react to the choice. Delimiter and header choices fire
 * nothing and are only read when the getters are called.
 */
package se.fennevik.tradingclient.main.components.table;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;

import org.openide.util.NbBundle;

import se.fennevik.tradingclient.main.components.util.CSVHandler;
import se.fennevik.tradingclient.main.components.util.ExportFileFormat;

public class ExportSettingsPanel extends JPanel {
    /**
     * Ensures at most one delimiter is selected; the buttons stay in the group while disabled, so
     * their selection survives a switch away from CSV.
     */
    private ButtonGroup buttonGroupDelimiters;
    /**
     * Ensures at most one of csv, xls and xlsx is selected at a time.
     */
    private ButtonGroup buttonGroupFileFormat;
    private JCheckBox jCheckBoxExportHeaders;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JRadioButton jRadioButtonComma;
    private JRadioButton jRadioButtonCsv;
    private JRadioButton jRadioButtonSemicolon;
    private JRadioButton jRadioButtonTab;
    private JRadioButton jRadioButtonXls;
    private JRadioButton jRadioButtonXlsx;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;

    public ExportSettingsPanel() {
        initComponents();
    }

    /**
     * All labels come from the NetBeans resource bundle, keyed by class and component name.
     */
    private void initComponents() {
        this.buttonGroupFileFormat = new ButtonGroup();
        this.buttonGroupDelimiters = new ButtonGroup();
        this.jRadioButtonCsv = new JRadioButton();
        this.jRadioButtonXls = new JRadioButton();
        this.jRadioButtonXlsx = new JRadioButton();
        this.jRadioButtonSemicolon = new JRadioButton();
        this.jRadioButtonComma = new JRadioButton();
        this.jRadioButtonTab = new JRadioButton();
        this.jSeparator1 = new JSeparator();
        this.jLabel1 = new JLabel();
        this.jLabel2 = new JLabel();
        this.jSeparator2 = new JSeparator();
        this.jCheckBoxExportHeaders = new JCheckBox();

        // CSV is preselected and gets a listener like the other two formats; clicking it even when
        // already selected fires the property change again.
        this.buttonGroupFileFormat.add(this.jRadioButtonCsv);
        this.jRadioButtonCsv.setSelected(true);
        this.jRadioButtonCsv.setText(NbBundle.getMessage(ExportSettingsPanel.class, "ExportSettingsPanel.jRadioButtonCsv.text"));
        this.jRadioButtonCsv.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ExportSettingsPanel.this.jRadioButtonCsvActionPerformed(evt);
            }
        });

        this.buttonGroupFileFormat.add(this.jRadioButtonXls);
        this.jRadioButtonXls.setText(NbBundle.getMessage(ExportSettingsPanel.class, "ExportSettingsPanel.jRadioButtonXls.text"));
        this.jRadioButtonXls.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ExportSettingsPanel.this.jRadioButtonXlsActionPerformed(evt);
            }
        });

        this.buttonGroupFileFormat.add(this.jRadioButtonXlsx);
        this.jRadioButtonXlsx.setText(NbBundle.getMessage(ExportSettingsPanel.class, "ExportSettingsPanel.jRadioButtonXlsx.text"));
        this.jRadioButtonXlsx.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ExportSettingsPanel.this.jRadioButtonXlsxActionPerformed(evt);
            }
        });

        // The delimiter buttons have no listeners; their state is read only through
        // getSelectedCsvSeparator.
        this.buttonGroupDelimiters.add(this.jRadioButtonSemicolon);
        // Semicolon is the default delimiter, and it starts enabled because CSV is the default
        // format.
        this.jRadioButtonSemicolon.setSelected(true);
        this.jRadioButtonSemicolon.setText(NbBundle.getMessage(ExportSettingsPanel.class, "ExportSettingsPanel.jRadioButtonSemicolon.text"));

        this.buttonGroupDelimiters.add(this.jRadioButtonComma);
        this.jRadioButtonComma.setText(NbBundle.getMessage(ExportSettingsPanel.class, "ExportSettingsPanel.jRadioButtonComma.text"));

        this.buttonGroupDelimiters.add(this.jRadioButtonTab);
        this.jRadioButtonTab.setText(NbBundle.getMessage(ExportSettingsPanel.class, "ExportSettingsPanel.jRadioButtonTab.text"));

        // Style 1 is Font.BOLD, so both section headings are bold 11-point Tahoma.
        this.jLabel1.setFont(new Font("Tahoma", 1, 11));
        this.jLabel1.setText(NbBundle.getMessage(ExportSettingsPanel.class, "ExportSettingsPanel.jLabel1.text"));

        this.jLabel2.setFont(new Font("Tahoma", 1, 11));
        this.jLabel2.setText(NbBundle.getMessage(ExportSettingsPanel.class, "ExportSettingsPanel.jLabel2.text"));

        // Headers are exported by default.
        this.jCheckBoxExportHeaders.setSelected(true);
        this.jCheckBoxExportHeaders.setText(NbBundle.getMessage(ExportSettingsPanel.class, "ExportSettingsPanel.jCheckBoxExportHeaders.text"));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // All components sit in one left-aligned column. The two separators share a width that
        // does not stretch, with jSeparator1 preferred at 99 pixels; 32767 lets the trailing gap
        // absorb extra width.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.jCheckBoxExportHeaders).addComponent(this.jLabel2).addComponent(this.jRadioButtonComma).addComponent(this.jRadioButtonSemicolon).addComponent(this.jRadioButtonTab).addComponent(this.jRadioButtonCsv).addComponent(this.jRadioButtonXls).addComponent(this.jRadioButtonXlsx).addComponent(this.jLabel1).addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(this.jSeparator2, GroupLayout.Alignment.LEADING).addComponent(this.jSeparator1, GroupLayout.Alignment.LEADING, -1, 99, 32767))).addContainerGap(-1, 32767)));

        // Top to bottom: the format heading, csv, xls and xlsx, a separator, then the delimiter
        // heading, semicolon, comma and tab, a second separator, and the header check box. -2 and
        // -1 are GroupLayout.PREFERRED_SIZE and DEFAULT_SIZE.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(this.jLabel1).addGap(18, 18, 18).addComponent(this.jRadioButtonCsv).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.jRadioButtonXls).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.jRadioButtonXlsx).addGap(18, 18, 18).addComponent(this.jSeparator1, -2, -1, -2).addGap(8, 8, 8).addComponent(this.jLabel2).addGap(18, 18, 18).addComponent(this.jRadioButtonSemicolon).addGap(5, 5, 5).addComponent(this.jRadioButtonComma).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.jRadioButtonTab).addGap(18, 18, 18).addComponent(this.jSeparator2, -2, 10, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jCheckBoxExportHeaders).addContainerGap(68, 32767)));
    }

    private void jRadioButtonCsvActionPerformed(ActionEvent evt) {
        enableCsvButtons();
        // The old value is null, so the event is not suppressed as an unchanged value and fires on
        // every click with the format read back from the buttons.
        firePropertyChange("FileFormat", null, getSelectedFileFormat());
    }

    private void jRadioButtonXlsActionPerformed(ActionEvent evt) {
        // Delimiters do not apply to xls output, so they are greyed out, but their selection is
        // kept.
        disableCsvButtons();
        firePropertyChange("FileFormat", null, getSelectedFileFormat());
    }

    private void jRadioButtonXlsxActionPerformed(ActionEvent evt) {
        disableCsvButtons();
        firePropertyChange("FileFormat", null, getSelectedFileFormat());
    }

    /**
     * Returns the first selected format in csv, xls, xlsx order, and null only when no format
     * button is selected.
     */
    public ExportFileFormat getSelectedFileFormat() {
        if (this.jRadioButtonCsv.isSelected()) {
            return ExportFileFormat.CSV;
        }
        if (this.jRadioButtonXls.isSelected()) {
            return ExportFileFormat.XLS;
        }
        if (this.jRadioButtonXlsx.isSelected()) {
            return ExportFileFormat.XLSX;
        }

        return null;
    }

    /**
     * Reads selection even when the buttons are disabled, so after choosing xls this still returns
     * the last chosen delimiter; null only when none is selected.
     */
    public CSVHandler.CSV_DELIMITER getSelectedCsvSeparator() {
        if (this.jRadioButtonSemicolon.isSelected()) {
            return CSVHandler.CSV_DELIMITER.semicolon;
        }
        if (this.jRadioButtonComma.isSelected()) {
            return CSVHandler.CSV_DELIMITER.comma;
        }
        if (this.jRadioButtonTab.isSelected()) {
            return CSVHandler.CSV_DELIMITER.tab;
        }
        return null;
    }

    public boolean isExportHeader() {
        return this.jCheckBoxExportHeaders.isSelected();
    }

    /**
     * Called only from the csv handler, and disableCsvButtons is called from the xls and xlsx
     * handlers.
     */
    private void enableCsvButtons() {
        this.jRadioButtonSemicolon.setEnabled(true);
        this.jRadioButtonComma.setEnabled(true);
        this.jRadioButtonTab.setEnabled(true);
    }

    private void disableCsvButtons() {
        this.jRadioButtonSemicolon.setEnabled(false);
        this.jRadioButtonComma.setEnabled(false);
        this.jRadioButtonTab.setEnabled(false);
    }
}
