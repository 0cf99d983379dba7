/*
 * Windows settings page for live Excel import: it edits an Excel path, a file and cell range for
 * order import, a file and cell range for quote import, and a flag that switches live import on.
 * Browse and select buttons fill a text field from a file chooser. Range buttons open the chosen
 * workbook through Application and copy the range the user picks into the matching field. The
 * dialogs only change field text. load copies the Excel preferences node into the fields, and
 * store writes the fields back and then tells ExcelLiveImportTimer to reload its settings.
 */
package se.fennevik.tradingclient.main.settings;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.openide.NotifyDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.util.MessageUtil;
import se.fennevik.tradingclient.main.excelcombridge.basic.ExcelLiveImportTimer;
import se.fennevik.tradingclient.main.excelcombridge.listeners.RangeSelectListener;
import se.fennevik.tradingclient.main.excelcombridge.model.objects.Application;

public class LiveExcelPanel extends LiveExcelPanelEmpty {

    private final static Logger log = LoggerFactory.getLogger(LiveExcelPanel.class.getName());
    
    /**
     * Top row: the Excel path field, stored under the EXCEL_EXE key, with its browse button.
     */
    private JLabel excelPathLabel;
    private JTextField excelPathInput;
    private JButton excelPathBrowseBtn;
    
    /**
     * The order and quote sections each have a header, a file field with a select button and a
     * range field with a range button. Their values are stored under the LIVE_ORDER_IMPORT_* and
     * LIVE_QUOTE_IMPORT_* keys.
     */
    private JLabel orderImportHeader;
    /**
     * Stored under LIVE_IMPORT_ACTIVE; it is unchecked when that key is absent.
     */
    private JCheckBox liveImportActiveCheckbox;
    private JLabel quoteImportFileLabel;
    private JLabel quoteImportRangeLabel;
    private JTextField orderImportFileInput;
    private JTextField quoteImportFileInput;
    private JTextField quoteImportRangeInput;
    private JButton orderImportSelectBtn;
    private JButton quoteImportSelectBtn;
    private JButton quoteImportRangeBtn;
    private JTextField orderImportRangeInput;
    private JLabel orderImportFileLabel;
    private JLabel orderImportRangeLabel;
    /**
     * The three dividers sit below the path row, between the two import sections, and above the
     * checkbox.
     */
    private JSeparator separator1;
    private JSeparator separator2;
    private JButton orderImportRangeBtn;
    private JLabel quoteImportHeader;
    private JSeparator separator3;

    /**
     * All components are built here. They show their resource bundle texts until load puts the
     * stored preference values in.
     */
    public LiveExcelPanel(AbstractPanelController controller) {
        super(controller);
        initComponents();        
    }
    
    /**
     * Each text comes from an NbBundle key made of this class name and the field name.
     * Mnemonics.setLocalizedText also turns a marked character in that text into the component's
     * mnemonic.
     */
    private void initComponents() {
        excelPathLabel = new JLabel();
        excelPathBrowseBtn = new JButton();
        excelPathInput = new JTextField();
        orderImportHeader = new JLabel();
        quoteImportFileLabel = new JLabel();
        quoteImportRangeLabel = new JLabel();
        orderImportFileInput = new JTextField();
        quoteImportFileInput = new JTextField();
        quoteImportRangeInput = new JTextField();
        orderImportSelectBtn = new JButton();
        quoteImportSelectBtn = new JButton();
        quoteImportRangeBtn = new JButton();
        orderImportRangeInput = new JTextField();
        orderImportFileLabel = new JLabel();
        orderImportRangeLabel = new JLabel();
        separator1 = new JSeparator();
        separator2 = new JSeparator();
        orderImportRangeBtn = new JButton();
        quoteImportHeader = new JLabel();
        liveImportActiveCheckbox = new JCheckBox();
        separator3 = new JSeparator();

        org.openide.awt.Mnemonics.setLocalizedText(excelPathLabel, org.openide.util.NbBundle.getMessage(LiveExcelPanel.class, "LiveExcelPanel.excelPathLabel.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(excelPathBrowseBtn, org.openide.util.NbBundle.getMessage(LiveExcelPanel.class, "LiveExcelPanel.excelPathBrowseBtn.text")); // NOI18N
        // Every button gets an anonymous listener that only forwards to a private handler below.
        // Browse and select buttons open a file chooser, and range buttons open the Excel range
        // picker.
        excelPathBrowseBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                excelPathBrowseBtnActionPerformed(evt);
            }
        });

        // These bundle defaults, and the ones for the other fields, last only until load replaces
        // them with preference values.
        excelPathInput.setText(org.openide.util.NbBundle.getMessage(LiveExcelPanel.class, "LiveExcelPanel.excelPathInput.text")); // NOI18N
        excelPathInput.setToolTipText(org.openide.util.NbBundle.getMessage(LiveExcelPanel.class, "LiveExcelPanel.excelPathInput.toolTipText")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(orderImportHeader, org.openide.util.NbBundle.getMessage(LiveExcelPanel.class, "LiveExcelPanel.orderImportHeader.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(quoteImportFileLabel, org.openide.util.NbBundle.getMessage(LiveExcelPanel.class, "LiveExcelPanel.quoteImportFileLabel.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(quoteImportRangeLabel, org.openide.util.NbBundle.getMessage(LiveExcelPanel.class, "LiveExcelPanel.quoteImportRangeLabel.text")); // NOI18N

        orderImportFileInput.setText(org.openide.util.NbBundle.getMessage(LiveExcelPanel.class, "LiveExcelPanel.orderImportFileInput.text")); // NOI18N

        quoteImportFileInput.setText(org.openide.util.NbBundle.getMessage(LiveExcelPanel.class, "LiveExcelPanel.quoteImportFileInput.text")); // NOI18N

        quoteImportRangeInput.setText(org.openide.util.NbBundle.getMessage(LiveExcelPanel.class, "LiveExcelPanel.quoteImportRangeInput.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(orderImportSelectBtn, org.openide.util.NbBundle.getMessage(LiveExcelPanel.class, "LiveExcelPanel.orderImportSelectBtn.text")); // NOI18N
        orderImportSelectBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                orderImportSelectBtnActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(quoteImportSelectBtn, org.openide.util.NbBundle.getMessage(LiveExcelPanel.class, "LiveExcelPanel.quoteImportSelectBtn.text")); // NOI18N
        quoteImportSelectBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                quoteImportSelectBtnActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(quoteImportRangeBtn, org.openide.util.NbBundle.getMessage(LiveExcelPanel.class, "LiveExcelPanel.quoteImportRangeBtn.text")); // NOI18N
        quoteImportRangeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                quoteImportRangeBtnActionPerformed(evt);
            }
        });

        orderImportRangeInput.setText(org.openide.util.NbBundle.getMessage(LiveExcelPanel.class, "LiveExcelPanel.orderImportRangeInput.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(orderImportFileLabel, org.openide.util.NbBundle.getMessage(LiveExcelPanel.class, "LiveExcelPanel.orderImportFileLabel.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(orderImportRangeLabel, org.openide.util.NbBundle.getMessage(LiveExcelPanel.class, "LiveExcelPanel.orderImportRangeLabel.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(orderImportRangeBtn, org.openide.util.NbBundle.getMessage(LiveExcelPanel.class, "LiveExcelPanel.orderImportRangeBtn.text")); // NOI18N
        orderImportRangeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                orderImportRangeBtnActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(quoteImportHeader, org.openide.util.NbBundle.getMessage(LiveExcelPanel.class, "LiveExcelPanel.quoteImportHeader.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(liveImportActiveCheckbox, org.openide.util.NbBundle.getMessage(LiveExcelPanel.class, "LiveExcelPanel.liveImportActiveCheckbox.text")); // NOI18N

        // GroupLayout lays out the panel directly. Every component used in the horizontal or
        // vertical group must already be created above.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The separators span the full width. The import rows are indented 10 pixels more than the
        // headers, path row and checkbox. In each section the labels, fields and buttons form
        // three columns. Each button pair sits in a non-resizable group with unbounded maximum
        // sizes, so both buttons take the width of the wider one. Only quoteImportFileInput gives
        // a preferred width (249), and the text fields grow with the panel. The browse button
        // stands to the right of the whole header column.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addComponent(separator1, Alignment.TRAILING)
            .addComponent(separator2, Alignment.TRAILING)
            .addComponent(separator3)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(quoteImportRangeLabel)
                                    .addComponent(quoteImportFileLabel))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(quoteImportFileInput, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE)
                                    .addComponent(quoteImportRangeInput))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                                    .addComponent(quoteImportRangeBtn, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(quoteImportSelectBtn, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(orderImportRangeLabel)
                                    .addComponent(orderImportFileLabel))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(orderImportFileInput)
                                    .addComponent(orderImportRangeInput))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                                    .addComponent(orderImportSelectBtn, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(orderImportRangeBtn, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(liveImportActiveCheckbox)
                            .addComponent(orderImportHeader)
                            .addComponent(quoteImportHeader)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(excelPathLabel)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(excelPathInput)))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(excelPathBrowseBtn)))
                .addContainerGap())
        );
        // Top to bottom: path row, divider, order header, order file row, order range row,
        // divider, quote header, quote file row, quote range row, divider, checkbox. Rows align on
        // baseline and dividers are fixed at 10 pixels high. The last container gap takes any
        // extra height, so the components stay at the top.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(excelPathLabel)
                    .addComponent(excelPathInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(excelPathBrowseBtn))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(separator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5)
                .addComponent(orderImportHeader)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(orderImportFileInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(orderImportFileLabel)
                    .addComponent(orderImportSelectBtn))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(orderImportRangeInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(orderImportRangeLabel)
                    .addComponent(orderImportRangeBtn))
                .addGap(18, 18, 18)
                .addComponent(separator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(quoteImportHeader)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(quoteImportFileLabel)
                    .addComponent(quoteImportSelectBtn)
                    .addComponent(quoteImportFileInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(quoteImportRangeLabel)
                    .addComponent(quoteImportRangeBtn)
                    .addComponent(quoteImportRangeInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(36, 36, 36)
                .addComponent(separator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(liveImportActiveCheckbox)
                .addContainerGap(14, Short.MAX_VALUE))
        );
    }

    /**
     * The browse and select handlers only put a path into a field; the preferences change only
     * when store runs.
     */
    private void orderImportSelectBtnActionPerformed(java.awt.event.ActionEvent evt) {
        selectFilePathDialog(orderImportFileInput);
    }

    private void excelPathBrowseBtnActionPerformed(java.awt.event.ActionEvent evt) {
        selectFilePathDialog(excelPathInput);
    }

    private void quoteImportSelectBtnActionPerformed(java.awt.event.ActionEvent evt) {
        selectFilePathDialog(quoteImportFileInput);
    }

    /**
     * Each range handler passes the file field of its own section, so the workbook opened is the
     * path that field shows now, whether it has been stored or not.
     */
    private void orderImportRangeBtnActionPerformed(java.awt.event.ActionEvent evt) {
        selectRangeDialog(orderImportFileInput, orderImportRangeInput);
    }

    private void quoteImportRangeBtnActionPerformed(java.awt.event.ActionEvent evt) {
        selectRangeDialog(quoteImportFileInput, quoteImportRangeInput);
    }

    /**
     * A new chooser is made on each call. If the user cancels or an error occurs, showOpenDialog
     * returns something other than APPROVE_OPTION and the field keeps its text. On approval the
     * field gets the absolute path of the chosen file.
     */
    private void selectFilePathDialog(JTextField inputTarget) {
        final JFileChooser fc = new JFileChooser();
        int returnVal = fc.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            inputTarget.setText(file.getAbsolutePath());
        }
    }
    
    private void selectRangeDialog(JTextField filePathInput, JTextField rangeInputTarget) {
        // The field text is passed to openExcelFile as typed; it is not checked for being empty
        // here.
        Application app = new Application();
        app.openExcelFile(filePathInput.getText());
        app.setVisible(true);

        // The placeholder text also marks "nothing selected". The check below compares against the
        // same literal, so the two must be changed together.
        JLabel selectedRange = new JLabel("You have selected nothing.");
        // The range comes back through this label's text: RangeSelectListener is given the label,
        // and after the dialog any text other than the placeholder is taken as the range.
        RangeSelectListener l = new RangeSelectListener(selectedRange);
        // The listener is registered only while the confirm dialog is open. It is unregistered
        // right after the dialog call returns the user's answer.
        Application.registerListener(l);
        // The label itself is shown as the dialog's message, under the given title.
        Object answer = MessageUtil.showConfirmDialog(selectedRange, "Select range inside MS Excel");
        Application.unregisterListener(l);

        // Both conditions must hold. Cancelling, or pressing OK while the label still shows the
        // placeholder, leaves the range field unchanged.
        if (answer == NotifyDescriptor.OK_OPTION && !selectedRange.getText().equals("You have selected nothing.")) {
            rangeInputTarget.setText(selectedRange.getText());
        }
    }

    /**
     * Absent keys give empty text and an unchecked box, so the first run shows blank fields.
     */
    @Override
    void load() {
        Preferences pref = getPref();
        excelPathInput.setText(pref.get("EXCEL_EXE", ""));
        orderImportFileInput.setText(pref.get("LIVE_ORDER_IMPORT_FILE", ""));
        orderImportRangeInput.setText(pref.get("LIVE_ORDER_IMPORT_RANGE", ""));
        quoteImportFileInput.setText(pref.get("LIVE_QUOTE_IMPORT_FILE", ""));
        quoteImportRangeInput.setText(pref.get("LIVE_QUOTE_IMPORT_RANGE", ""));
        liveImportActiveCheckbox.setSelected(pref.getBoolean("LIVE_IMPORT_ACTIVE", false));
    }

    /**
     * Every field is written as raw text with no checks, and empty strings are stored as they are.
     */
    @Override
    void store() {
        Preferences pref = getPref();
        pref.put("EXCEL_EXE", excelPathInput.getText());
        pref.put("LIVE_ORDER_IMPORT_FILE", orderImportFileInput.getText());
        pref.put("LIVE_ORDER_IMPORT_RANGE", orderImportRangeInput.getText());
        pref.put("LIVE_QUOTE_IMPORT_FILE", quoteImportFileInput.getText());
        pref.put("LIVE_QUOTE_IMPORT_RANGE", quoteImportRangeInput.getText());
        pref.putBoolean("LIVE_IMPORT_ACTIVE", liveImportActiveCheckbox.isSelected());
        // Called after all the puts, so the reload runs once every new value is in the preferences
        // node.
        ExcelLiveImportTimer.getInstance().reloadSettings();
    }

    /**
     * No field is checked, so any input, including empty paths and ranges, counts as valid.
     */
    @Override
    boolean valid() {
        return true;
    }

    /**
     * The same preferences node that LiveExcelPanelEmpty returns.
     */
    @Override
    Preferences getPref() {
        return SettingsUtil.getExcelPref();
    }

    @Override
    Logger getLog() {
        return log;
    }
}
