/*
 * An abstract Swing panel that reads rows from a chosen import file, parses them into definitions
 * and sends them out through a TCOMSImportHandler, optionally repeating the import at a fixed
 * interval. Button handlers only set an Input or a flag and then queue stateMachine() on the event
 * dispatch thread. A one-second Swing timer also queues it, so each run both advances the import
 * and refreshes the progress bar, buttons and countdown. Each working step (read, parse, delete,
 * send) runs in a SwingWorker whose done() sets a finished flag and queues the machine again; an
 * import goes read, parse, delete old entities, send, then idles or pauses until fireReload()
 * starts the next read. Log lines are buffered as colored records and written to the status pane
 * by flushLogCache(), and subclasses supply the entity type, help text, result summary and node
 * delete action.
 */
package se.fennevik.tradingclient.main.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.util.DateUtil;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.actions.Resetable;
import se.fennevik.tradingclient.common.nodes.ImportDefinition;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.util.ImportPanelProgressable;
import se.fennevik.tradingclient.common.util.Util;
import se.fennevik.tradingclient.main.components.util.AdvancedTCOMSSettingsCollapsiblePanel;
import se.fennevik.tradingclient.main.components.util.ExcelFileHandler;
import se.fennevik.tradingclient.main.components.util.ExportCellDTO;
import se.fennevik.tradingclient.main.components.util.ImportReloadTimer;
import se.fennevik.tradingclient.main.components.util.TCOMSUtils;

/**
 * Superclass for data import panels in the Trading Client.
 *
 */
public abstract class TCImportPanel<T extends TCAbstractNode> extends TCNewPanel<T> implements Resetable,
        ImportPanelProgressable {

    private final static Logger log = LoggerFactory.getLogger(TCImportPanel.class.getName());
    /**
     * These bundle texts also act as markers: appendAndScroll searches each message for them by
     * substring to pick a color or to put a blank line before the message.
     */
    public static final String MESSAGE_RELOAD_PERIOD_FIRED = NbBundle.getMessage(TCImportPanel.class,
                "TCImportPanel.constants.reloadFiredMsg");
    public static final String MESSAGE_IMPORT_STARTED = NbBundle.getMessage(TCImportPanel.class,
                "TCImportPanel.constants.importStartedMsg");
    /**
     * A message built with this prefix is drawn red, and one with the warning prefix is drawn
     * orange (230, 134, 0); if both occur, red wins because it is checked last.
     */
    public static final String MESSAGE_ERROR_PREFIX = NbBundle.getMessage(TCImportPanel.class,
                "TCImportPanel.constants.errorPrefMsg");
    public static final String MESSAGE_WARNING_PREFIX = NbBundle.getMessage(TCImportPanel.class,
                "TCImportPanel.constants.warningPrefMsg");
    /**
     * Styled document of statusTextPane that flushLogCache inserts into; the clear-log handler
     * fetches it again before emptying it.
     */
    private StyledDocument document;
    /**
     * A single attribute set shared by all inserts; flushLogCache resets its foreground for each
     * record before inserting that record's text.
     */
    private MutableAttributeSet attributes;
    /**
     * Records not yet written to the document; they are flushed in batches of more than 100, on
     * every state change and by explicit flushLogCache calls.
     */
    private List<LogRecord> loggingCache;
    /**
     * Shown inside the collapsible settings pane; the send worker reads its advanced settings data
     * when it sends definitions.
     */
    private final TCOMSSettingsPanel settingsPanel;
    /**
     * Performs the actual reading, parsing, sending and the choice of nodes to delete; the workers
     * below call it off the event dispatch thread.
     */
    private final TCOMSImportHandler importHandler;
    /**
     * States of the import state machine.
     */
    protected static enum State {

        /**
         * Each START_ state launches its worker and moves at once to the matching waiting state,
         * which holds until that worker's done flag is set; CHECK_PAUSING picks PAUSING or IDLE
         * from the reload checkbox.
         */
        IDLE, START_READING, READING, START_PARSING, PARSING, START_SENDING, SENDING, CHECK_PAUSING, START_PAUSING,
        PAUSING, START_DELETING, DELETING
    };

    /**
     * Input events for the state machine.
     */
    protected static enum Input {

        /**
         * A handler sets one of these, and the next stateMachine run consumes it and resets it to
         * NONE; RELOAD_CHECKBOX has no case of its own and only makes the machine run so the
         * buttons are refreshed.
         */
        NONE, IMPORT, STOP, DELETE_ALL, RELOAD_CHECKBOX
    };

    protected static enum Operation {

        NONE, START, STOP
    };
    /**
     * Definition of the current State.
     */
    private State state = State.IDLE;
    /**
     * Target state worked out during one stateMachine run; the run sets it to state on entry and
     * commits it at the end, and checkStopped may overwrite it with IDLE.
     */
    private State newState;
    /**
     * Progress bar value; set by setProgress(double).
     */
    private double progress = 0;
    /**
     * Timer that calls stateMachine().
     */
    private Timer swingTimer;
    /**
     * Stop request raised by the STOP input; it is volatile because workers and import handlers
     * read it from background threads through isStop(). checkStopped consumes it, and every state
     * change clears it.
     */
    protected volatile boolean stop;
    /**
     * Pending user input, written by button handlers and read by stateMachine; both run on the
     * event dispatch thread.
     */
    protected Input input = Input.NONE;
    /**
     * The import file; set from fileNameTextField or the file chooser.
     */
    protected File importFile = null;
    /**
     * User-set, number of seconds (>0) between file import firings.
     */
    private Integer reloadInterval = 60;
    /**
     * Rows read from the import file.
     */
    protected List sheetData = new ArrayList();
    /**
     * Set when readWorker has finished.
     */
    protected boolean readingDone = false;
    /**
     * Definitions parsed from sheetData.
     */
    protected List<? extends ImportDefinition> definitions;
    /**
     * Set when parseWorker has finished.
     */
    protected boolean parsingDone = false;
    /**
     * Number of sent entities per type.
     */
    protected Map<TCOMSUtils.SentType, Integer> sentEntityCount = new EnumMap<TCOMSUtils.SentType, Integer>(TCOMSUtils.SentType.class);
    /**
     * Set when sendWorker has finished.
     */
    protected boolean sendingDone = false;
    /**
     * Number of deleted entities; for logging.
     */
    protected int deletedEntityCount;
    /**
     * Set when deleteWorker has finished.
     */
    protected boolean deleteDone = false;
    /**
     * Timer firing the periodic reloads.
     */
    private ImportReloadTimer importReloadTimer;
    /**
     * Reference time for the reload period.
     */
    private long reloadCountdownStartTime;
    /**
     * Only asks this in first reload period and skips thereafter.
     */
    protected boolean ignoreInvalidEntitiesQuestionInReloadPeriod = false;
    /**
     * Rows filled in by the parse handler, which describe the sheet for the highlighted export;
     * the parse worker clears it before each parse and exportInvalidHighlightedFile writes it out.
     */
    protected List<List<ExportCellDTO>> validationExport = new ArrayList<List<ExportCellDTO>>();
    /**
     * Set by showInvalidHighlightedExportDialog so that the export writes to exactly the path the
     * dialog displayed.
     */
    private String validationExportPath;
    
    /**
     * True when a delete is the first step of an import, so DELETING moves on to START_SENDING;
     * false for the delete button, so DELETING ends in IDLE and the delete worker first checks the
     * private channel.
     */
    protected boolean deleteActionByImport;
    /**
     * Collapsible container for settingsPanel; jButtonToggleSettings is bound to its toggle
     * action.
     */
    protected AdvancedTCOMSSettingsCollapsiblePanel advancedTCOMSSettingsCollapsiblePanel1;

    /** Creates new form TCImportPanel */
    public TCImportPanel(TCOMSSettingsPanel settingsPanel, TCOMSImportHandler importHandler) {
        // Both references are final and must be set before initSettingsCollapsiblePane adds
        // settingsPanel to the pane.
        this.settingsPanel = settingsPanel;
        this.importHandler = importHandler;

        // Must run first, because every later step, setComponentNames included, works on the
        // widgets it creates.
        initComponents();
        setComponentNames();
        initSettingsCollapsiblePane();
        // Puts the controls into their IDLE configuration, since state starts as IDLE.
        updateButtons();

        jPanelSouth.setBackground(DEFAULT_COLOR);
        reloadCheckbox.setBackground(DEFAULT_COLOR);

        // The cache, document and attributes must exist before the first appendAndScroll and
        // flushLogCache below, which write the help message to the pane.
        loggingCache = new ArrayList<LogRecord>();
        document = statusTextPane.getStyledDocument();
        attributes = new SimpleAttributeSet();
        document.setCharacterAttributes(0, 0, attributes, false);

        appendAndScroll(getImportFormatHelpMessage());
        flushLogCache();

        // Replaces the generated bundle text with the current interval, 60 at construction.
        reloadIntervalTextField.setText("" + reloadInterval);

        progressBar.setMinimum(0);
        // Progress values run from 0.0 to 1.0 and updateProgressBar multiplies them by 1000, so
        // 0.25 fills the bar to 250 of 1000.
        progressBar.setMaximum(1000);

        // Ticks every second, so the waiting states poll their worker's done flag and the
        // countdown label advances even when the user does nothing.
        swingTimer = new Timer(1000,
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        invokeStateMachine();
                    }
                });
        swingTimer.setRepeats(true);
        swingTimer.start();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        fileChooser = new JFileChooser();
        fileNameTextField = new JTextField();
        browseButton = new JButton();
        reloadCheckbox = new JCheckBox();
        jLabel1 = new JLabel();
        reloadIntervalTextField = new JTextField();
        progressLabel = new JLabel();
        progressBar = new JProgressBar();
        jLabel5 = new JLabel();
        jLabelSeconds = new JLabel();
        jLabelSecondsRemaining = new JLabel();
        reloadNowButton = new JButton();
        jPanelSouth = new JPanel();
        importButton = new JButton();
        stopButton = new JButton();
        deleteButton = new JButton();
        clearLogButton = new JButton();
        jScrollPane2 = new JScrollPane();
        statusTextPane = new JTextPane();
        advancedTCOMSSettingsCollapsiblePanel1 = new AdvancedTCOMSSettingsCollapsiblePanel();
        jButtonToggleSettings = new JButton();

        fileNameTextField.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.fileNameTextField.text")); // NOI18N

        browseButton.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.browseButton.text")); // NOI18N
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });

        reloadCheckbox.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.reloadCheckbox.text")); // NOI18N
        reloadCheckbox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                reloadCheckboxActionPerformed(evt);
            }
        });

        jLabel1.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.jLabel1.text")); // NOI18N

        reloadIntervalTextField.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.reloadIntervalTextField.text")); // NOI18N
        reloadIntervalTextField.setMinimumSize(new Dimension(40, 19));

        progressLabel.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.progressLabel.text")); // NOI18N

        // Style 1 is Font.BOLD.
        jLabel5.setFont(new Font("Dialog", 1, 18)); // NOI18N
        jLabel5.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.jLabel5.text")); // NOI18N

        jLabelSeconds.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.jLabelSeconds.text")); // NOI18N

        jLabelSecondsRemaining.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.jLabelSecondsRemaining.text")); // NOI18N

        reloadNowButton.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.reloadNowButton.text")); // NOI18N
        reloadNowButton.setToolTipText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.reloadNowButton.toolTipText")); // NOI18N
        // Starts disabled; updateButtons enables it only in PAUSING, which is the only state where
        // fireReload starts a read.
        reloadNowButton.setEnabled(false);
        reloadNowButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                reloadNowButtonActionPerformed(evt);
            }
        });

        importButton.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.importButton.text")); // NOI18N
        importButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                importButtonActionPerformed(evt);
            }
        });

        stopButton.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.stopButton.text")); // NOI18N
        stopButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                stopButtonActionPerformed(evt);
            }
        });

        deleteButton.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.deleteButton.text")); // NOI18N
        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });

        clearLogButton.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.clearLogButton.text")); // NOI18N
        clearLogButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                clearLogButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanelSouthLayout = new GroupLayout(jPanelSouth);
        jPanelSouth.setLayout(jPanelSouthLayout);
        jPanelSouthLayout.setHorizontalGroup(
            jPanelSouthLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelSouthLayout.createSequentialGroup()
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanelSouthLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(Alignment.TRAILING, jPanelSouthLayout.createSequentialGroup()
                            .addComponent(deleteButton)
                            .addGap(27, 27, 27)
                            .addComponent(stopButton)
                            .addGap(18, 18, 18)
                            .addComponent(importButton))
                        .addComponent(clearLogButton, Alignment.TRAILING))
                    .addContainerGap())
        );
        jPanelSouthLayout.setVerticalGroup(
            jPanelSouthLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelSouthLayout.createSequentialGroup()
                    .addComponent(clearLogButton)
                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanelSouthLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(importButton)
                        .addComponent(stopButton)
                        .addComponent(deleteButton))
                    .addContainerGap())
        );

        // Read-only; text reaches it only through flushLogCache.
        statusTextPane.setEditable(false);
        jScrollPane2.setViewportView(statusTextPane);

        jButtonToggleSettings.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.jButtonToggleSettings.text")); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addComponent(jPanelSouth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(advancedTCOMSSettingsCollapsiblePanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addContainerGap())
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(jLabel1, Alignment.TRAILING)
                                        .addComponent(reloadCheckbox, Alignment.TRAILING))
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                            .addComponent(reloadIntervalTextField, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(ComponentPlacement.RELATED)
                                            .addComponent(jLabelSeconds))
                                        .addComponent(fileNameTextField))
                                    .addGap(2, 2, 2)))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                .addComponent(browseButton)
                                .addComponent(reloadNowButton))
                            .addGap(20, 20, 20))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(progressLabel)
                            .addGap(74, 74, 74)
                            .addComponent(jLabelSecondsRemaining)
                            .addContainerGap())
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jScrollPane2)
                                .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addContainerGap())
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jButtonToggleSettings)
                            .addGap(0, 0, Short.MAX_VALUE))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addComponent(jLabel5)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(fileNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel1)
                        .addComponent(browseButton))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(reloadIntervalTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelSeconds)
                        .addComponent(reloadCheckbox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(reloadNowButton))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jLabelSecondsRemaining)
                        .addComponent(progressLabel))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(12, 12, 12)
                    .addComponent(jButtonToggleSettings)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(advancedTCOMSSettingsCollapsiblePanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 493, Short.MAX_VALUE)
                    .addGap(22, 22, 22)
                    .addComponent(jPanelSouth, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void stopButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_stopButtonActionPerformed
        // In PAUSING the same run consumes the request through checkStopped and returns to IDLE.
        // In a waiting state the flag stays set until the worker finishes, and the handler can
        // read it meanwhile through isStop().
        input = Input.STOP;
        invokeStateMachine();
    }//GEN-LAST:event_stopButtonActionPerformed

    private void reloadCheckboxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_reloadCheckboxActionPerformed
        input = Input.RELOAD_CHECKBOX;
        // When reload is turned off, the interval text is put back to its bundle default; the
        // state machine run that follows then disables the interval field through updateButtons.
        if (!reloadCheckbox.isSelected()) {
            reloadIntervalTextField.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.reloadIntervalTextField.text"));
        }
        invokeStateMachine();
    }//GEN-LAST:event_reloadCheckboxActionPerformed

    private void clearLogButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clearLogButtonActionPerformed
        try {
            // Fetched again so flushLogCache writes into the document that was just emptied; after
            // clearing, the help text and any pending records are written again.
            document = statusTextPane.getStyledDocument();
            document.remove(0, document.getLength());
            appendAndScroll(getImportFormatHelpMessage());
            flushLogCache();
        } catch (BadLocationException ex) {
            log.error(null, ex);
            Exceptions.printStackTrace(ex);
        }
}//GEN-LAST:event_clearLogButtonActionPerformed

    @Override
    public synchronized void logAndScroll(String string) {
        // Timestamped variant used for most status lines; it is synchronized because workers call
        // it from background threads through the ImportPanelProgressable interface.
        appendAndScroll(Util.getCurrentTimeAndDate() + " " + string);
    }

    private synchronized void logAndScrollWithDash(String string) {
        // Dashed variant for the per-step summaries (rows read, definitions parsed, entities
        // deleted, send result).
        appendAndScroll("- " + string);
    }

   /**
    * Turns a message into a colored LogRecord and queues it; nothing reaches the pane until the
    * cache is flushed.
    */
   private void appendAndScroll(String string) {
        String msg = string + "\n";
        LogRecord logRecord = new LogRecord();

        // Drops the message if the pane has not been created yet.
        if (statusTextPane == null) {
            return;
        }

        if (string.contains(MESSAGE_WARNING_PREFIX)) {
            logRecord.setColor(new Color(230, 134, 0));
        }

        if (string.contains(MESSAGE_ERROR_PREFIX)) {
            logRecord.setColor(Color.RED);
        }

        // The start of an import or of a reload period gets a blank line before it, which sets
        // each run apart in the log.
        if (string.contains(MESSAGE_IMPORT_STARTED) || string.contains(MESSAGE_RELOAD_PERIOD_FIRED)) {
            msg = "\n" + msg;
        }

        logRecord.setMessage(msg);
        loggingCache.add(logRecord);
        // Only the 101st pending record forces a flush here; smaller batches wait for an explicit
        // flushLogCache or a state change.
        if (loggingCache.size() > 100) {
            flushLogCache();
        }
    }

    /**
     * Writes every pending record at the end of the document in its own color, scrolls to the end,
     * empties the cache, pauses 100 ms and then trims the log.
     */
    public synchronized void flushLogCache() {
        for(LogRecord logRecord : loggingCache){
            try {
                // The shared attribute set is recolored for each record, so each insert uses that
                // record's color.
                StyleConstants.setForeground(attributes, logRecord.getColor());
                document.insertString(document.getLength(), logRecord.getMessage(), attributes);
            } catch (BadLocationException ex) {
                log.error(null, ex);
                Exceptions.printStackTrace(ex);
            }
        }
        // Moving the caret to the end scrolls the pane to the newest line.
        statusTextPane.setCaretPosition(document.getLength());
        loggingCache.clear();
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }
        checkLogLength();
    }

    private void checkLogLength() {
        // Keeps the log bounded: once it passes 800,000 characters, the oldest 200,000 are
        // removed, so 800,050 becomes 600,050.
        if (document.getLength() > 800000) {
            try {
                document.remove(0, 200000);
            } catch (BadLocationException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Sets the controls for the current state. States not listed here (START_PARSING, PARSING,
     * START_SENDING, CHECK_PAUSING, START_DELETING) leave every control as the previous state set
     * it.
     */
    private void updateButtons() {
        switch (state) {
            case IDLE:
                importButton.setEnabled(true);
                stopButton.setEnabled(false);
                deleteButton.setEnabled(true);
                fileNameTextField.setEditable(true);
                browseButton.setEnabled(true);
                reloadCheckbox.setEnabled(true);
                // The interval can be edited only while periodic reload is selected.
                reloadIntervalTextField.setEnabled(reloadCheckbox.isSelected());
                jLabelSeconds.setEnabled(true);
                jLabelSecondsRemaining.setVisible(false);
                reloadNowButton.setEnabled(false);
                break;
            case START_READING:
            case READING:
            case SENDING:
            case START_PAUSING:
            case DELETING:
                importButton.setEnabled(false);
                stopButton.setEnabled(true);
                deleteButton.setEnabled(false);
                fileNameTextField.setEditable(false);
                browseButton.setEnabled(false);
                reloadCheckbox.setEnabled(false);
                jLabelSeconds.setEnabled(false);
                reloadIntervalTextField.setEnabled(false);
                jLabelSecondsRemaining.setVisible(false);
                reloadNowButton.setEnabled(false);
                break;
            case PAUSING:
                importButton.setEnabled(false);
                stopButton.setEnabled(true);
                deleteButton.setEnabled(false);
                fileNameTextField.setEditable(false);
                browseButton.setEnabled(false);
                reloadCheckbox.setEnabled(false);
                jLabelSeconds.setEnabled(false);
                // The countdown label is shown only in PAUSING, and updateReloadRemainingTime
                // computes the countdown only while it is visible.
                jLabelSecondsRemaining.setVisible(true);
                reloadNowButton.setEnabled(true);
                break;
        }
    }

    /**
     * Queues stateMachine on the event dispatch thread, so calls from the timer, buttons, worker
     * done() methods and fireReload run one at a time there and never from a background thread.
     */
    protected void invokeStateMachine() {
        SwingUtilities.invokeLater(new Runnable() {

                @Override
            public void run() {
                stateMachine();
            }
        });
    }

    /**
     * Picks the progress label text for the state and draws the progress value; the parsing and
     * sending labels include the row and definition counts.
     */
    private void updateProgressBar() {
        switch (state) {
            case IDLE:
                progressLabel.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.progressLabel.idle"));
                break;
            case START_READING:
            case READING:
                progressLabel.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.progressLabel.reading", importFile.getName()));
                break;
            case SENDING:
            case START_SENDING:
                progressLabel.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.progressLabel.sending", definitions.size(), getEntityType()));
                break;
            case START_PAUSING:
            case PAUSING:
                // While pausing, the countdown also overwrites progress with the elapsed part of
                // the interval.
                updateReloadRemainingTime();
                progressLabel.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.progressLabel.pausing"));
                break;
            case DELETING:
            case START_DELETING:
                progressLabel.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.progressLabel.deleting"));
                break;
            case START_PARSING:
            case PARSING:
                progressLabel.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.progressLabel.parsing", sheetData.size()));
                break;
        }
        // Converts the 0.0–1.0 progress to the bar's 0–1000 scale, so 0.473 becomes 473.
        progressBar.setValue((int) (progress * 1000));
    }

    /**
     * Consumes a pending stop request: it stops the reload timer, logs the stop and forces the
     * next state to IDLE, which overrides whatever transition the caller had just chosen.
     */
    private void checkStopped() {
        if (stop) {
            stop = false;
            if (importReloadTimer != null) {
               importReloadTimer.stop();
            }
            logAndScroll(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.logAndScroll.stopped"));
            newState = State.IDLE;
        }
    }

    /**
     * One step of the import cycle. It first applies any pending input to state, then runs the
     * action for the current state and sets newState, and if the state changed it flushes the log,
     * clears stop, commits the change and queues itself again; every run ends by refreshing the
     * progress bar and the buttons.
     */
    private void stateMachine() {
        newState = state;

        // Input phase: each input is accepted at most once and then reset to NONE.
        if (input != Input.NONE) {
            switch (input) {
                case IMPORT:
                    // An import request is ignored unless the machine is IDLE, so a second press
                    // during a run has no effect.
                    if (state != State.IDLE) {
                        break;
                    }
                    if(importFile == null ){
                        logAndScroll(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.logAndScroll.noImportFileErr", MESSAGE_ERROR_PREFIX));
                        flushLogCache();
                        break;
                    }
                    newState = State.START_READING;
                    break;
                // Stop only raises the flag; the state action below or a later run decides when to
                // return to IDLE.
                case STOP:
                    logAndScroll(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.logAndScroll.stopAttempt"));
                    stop = true;
                    break;
                case DELETE_ALL:
                    if (state != State.IDLE) {
                        break;
                    }
                    newState = State.START_DELETING;
                    break;
            }
            // Committed at once, so the switch below already runs the action of the newly entered
            // state in this same call.
            if (newState != state) {
                state = newState;
            }
            input = Input.NONE;
        }
        // State phase: START_ states launch a worker, waiting states return early until their done
        // flag is set, and the others decide the next state.
        switch (state) {
            case IDLE:
                progress = 0;
                break;
            case START_READING:
                logAndScroll(MESSAGE_IMPORT_STARTED);
                executeReadWorker();
                newState = State.READING;
                break;
            case READING:
                if (!readingDone) {
                    break;
                }
                logAndScrollWithDash(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.logAndScrollWithDash.readData", sheetData.size(), (stop ? " (stopped) " : "")));
                // With no rows, parsing, deleting and sending are skipped and the cycle goes
                // straight to CHECK_PAUSING.
                if (sheetData.size() != 0) {
                    newState = State.START_PARSING;
                } else {
                    newState = State.CHECK_PAUSING;
                }
                // Called after the next state is chosen, so a pending stop replaces that choice
                // with IDLE.
                checkStopped();
                break;
            case START_PARSING:
                executeParseWorker();
                newState = State.PARSING;
                break;
            case PARSING:
                if (!parsingDone) {
                    break;
                }
                logAndScrollWithDash(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.logAndScrollWithDash.parsedData", definitions.size(), sheetData.size(), definitions.size(), getEntityType(), (stop ? " (stopped) " : "")));
                // Definitions present means an import continues by first deleting the existing
                // entities (deleteActionByImport is true), then sending.
                if (definitions.size() != 0) {
                    newState = State.START_DELETING;
                } else {
                    newState = State.CHECK_PAUSING;
                }
                checkStopped();
                break;
            case START_DELETING:
                executeDeleteWorker();
                newState = State.DELETING;
                break;
            case DELETING:
                if (!deleteDone) {
                    break;
                }
                // The deleted count is not logged when a stop is pending.
                if (!stop) {
                    logAndScrollWithDash(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.logAndScrollWithDash.deletedData", deletedEntityCount, getEntityType()));
                }
                // The flag is cleared here, so only the delete step of an import leads on to
                // sending; a later delete-button run ends in IDLE.
                if(deleteActionByImport){
                    deleteActionByImport = false;
                    newState = State.START_SENDING;
                }else{
                    newState = State.IDLE;
                }
                checkStopped();
                break;
            case START_SENDING:
                executeSendWorker();
                newState = State.SENDING;
                break;
            case SENDING:
                if (!sendingDone) {
                    break;
                }
                logAndScrollWithDash(createResultLogInfo());
                newState = State.CHECK_PAUSING;
                checkStopped();
                // Logged after checkStopped, so the finish message also appears when the run was
                // stopped.
                logAndScroll(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.logAndScroll.importFinished"));
                break;
            case CHECK_PAUSING:
                // Read at this moment, so changing the checkbox during a run decides whether the
                // cycle pauses for a reload.
                if (reloadCheckbox.isSelected()) {
                    newState = State.PAUSING;
                } else {
                    newState = State.IDLE;
                }
                break;
            case PAUSING:
                // PAUSING does nothing but watch for stop; fireReload moves the machine out of it
                // when the reload timer fires.
                checkStopped();
                break;
        }
        // On a change the machine queues itself straight away, so the next state starts without
        // waiting up to a second for the timer tick.
        if (newState != state) {
            flushLogCache();
            stop = false;
            state = newState;
            invokeStateMachine();
        }
        updateProgressBar();
        updateButtons();
    }

    /**
     * Validates the file, interval, file type and connection in that order; only when all pass
     * does it raise IMPORT, start the reload timer and queue the machine, and it always flushes
     * the log so any warning shows at once.
     */
    private void importButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_importButtonActionPerformed
        // A manual import asks the invalid-entities question again, even if an earlier run chose
        // to skip it for all reload periods.
        ignoreInvalidEntitiesQuestionInReloadPeriod = false;
        parseFileNameTextField();
        parseReloadInterval();
        // The interval counts only when reload is selected: with reload off, an interval text of
        // "abc" still lets the import start.
        if (importFile != null && (!reloadCheckbox.isSelected() || reloadInterval != null)) {
            if(TCOMSUtils.checkFileExtension(importFile)) {
                if(TCUtilities.getPrivateChannel().isConnected()){
                    input = Input.IMPORT;
                    deleteActionByImport = true;
                    // Started before the machine runs, so the first period is counted from the
                    // button press; startReloadTimer does nothing when reload is off.
                    startReloadTimer(reloadInterval);
                    invokeStateMachine();
                }else{
                    logAndScroll(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.logAndScroll.privChannelNotConnected", MESSAGE_WARNING_PREFIX));
                }
            } else {
                 logAndScroll(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.logAndScroll.notExcel", MESSAGE_WARNING_PREFIX));
            }
        }
        flushLogCache();
    }//GEN-LAST:event_importButtonActionPerformed

    private void browseButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_browseButtonActionPerformed
        // JFileChooser treats a null directory as the user's default directory, so the first
        // browse opens there.
        fileChooser.setCurrentDirectory(importFile);
        int returnVal = fileChooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            setImportFileName(file.getAbsolutePath());
        }
    }//GEN-LAST:event_browseButtonActionPerformed

    /**
     * Shows the name in the text field and keeps it only if it names an existing regular file;
     * otherwise importFile becomes null and IMPORT is refused later.
     */
    private void setImportFileName(String importFileName) {
        fileNameTextField.setText(importFileName);
        importFile = new File(importFileName);
        if (!importFile.exists() || importFile.isDirectory()) {
            logAndScroll(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.logAndScroll.illegalFile"));
            importFile = null;
        }
        updateButtons();
    }

    private void deleteButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed
        input = Input.DELETE_ALL;
        // Marks this as a plain delete: the worker then requires a connected private channel, and
        // DELETING ends in IDLE instead of sending.
        deleteActionByImport = false;
        invokeStateMachine();
    }//GEN-LAST:event_deleteButtonActionPerformed

    /**
     * Starts a read now and then replaces the reload timer, so the next automatic reload is a full
     * interval after this press.
     */
    private void reloadNowButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_reloadNowButtonActionPerformed
        fireReload();
        importReloadTimer.stop();
        startReloadTimer(reloadInterval);
    }//GEN-LAST:event_reloadNowButtonActionPerformed

    private void parseFileNameTextField() {
        setImportFileName(fileNameTextField.getText());
    }

    /**
     * Sets reloadInterval from the text field, or null with a warning: "30" gives 30, while "0",
     * "-5" and "abc" all give null.
     */
    private void parseReloadInterval() {
        try {
            reloadInterval = Integer.parseInt(reloadIntervalTextField.getText());
            if (reloadInterval <= 0) {
                logAndScroll(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.logAndScroll.illegalReloadInterval", MESSAGE_WARNING_PREFIX, reloadIntervalTextField.getText()));
                reloadInterval = null;
            }
        } catch (NumberFormatException e) {
            reloadInterval = null;
            logAndScroll(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.logAndScroll.illegalFormatReloadInterval", MESSAGE_WARNING_PREFIX, reloadIntervalTextField.getText()));
            return;
        } finally {
            updateButtons();
        }

    }

    /**
     * Starts the reload timer if periodic reload is selected.
     *
     * @param seconds
     */
    private void startReloadTimer(int seconds) {
        // A new ImportReloadTimer is created on each call, and reloadCountdownStartTime starts the
        // countdown shown in PAUSING.
        if (reloadCheckbox.isSelected()) {
            reloadCountdownStartTime = System.currentTimeMillis();
            importReloadTimer = new ImportReloadTimer(this, seconds);
            importReloadTimer.start();
        }
    }

    /**
     * The reset, binding, property-change and refresh hooks of this panel only write a log line.
     */
    @Override
    public void reset() {
        logAndScroll(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.logAndScroll.reset"));
    }

    @Override
    protected void bindInterfaceToNode() {
        logAndScroll(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.logAndScroll.bindInterfaceToNode"));
    }

    @Override
    protected void nodePropertyChange(PropertyChangeEvent event) {
        logAndScroll(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.logAndScroll.nodePropertyChange"));
    }

    @Override
    protected Logger getLog() {
        return log;
    }

    @Override
    protected void refreshInterface() {
        logAndScroll(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.logAndScroll.refreshInterface"));
    }

    /**
     * Lets the import handler, which receives this panel as its progress sink, stop its work early
     * after a stop request.
     */
    @Override
    public boolean isStop() {
        return stop;
    }

    /**
     * Updates the progress value shown in progressBar for reading,
     * parsing, sending and deleting.
     */
    @Override
    public void setProgress(double progress) {
        // Only stores the value; it becomes visible at the next updateProgressBar, which runs at
        // least once per second on the timer.
        this.progress = progress;
    }

    /**
     * Reports a worker failure in the status pane and also writes it to the logger and the
     * platform exception handler.
     */
    protected void logExceptionDuringImport(Exception ex) {
        logAndScroll(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.logAndScroll.error", ex.getMessage()));
        log.error(null, ex);
        Exceptions.printStackTrace(ex);
    }

    /**
     * Restarts the countdown and, when the machine is PAUSING, starts a new read cycle; in any
     * other state a previous run is still busy, so this period is skipped with a warning.
     */
    public void fireReload() {
        setReloadCountdownStartTime(System.currentTimeMillis());
        if (state == State.PAUSING) {
            logAndScroll(MESSAGE_RELOAD_PERIOD_FIRED);
            // The state is set directly instead of through an input, because IMPORT is accepted
            // only in IDLE; deleteActionByImport makes the cycle delete and then send as a manual
            // import does.
            state = State.START_READING;
            deleteActionByImport = true;
            invokeStateMachine();
        } else {
            logAndScroll(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.logAndScroll.tooLongImport", MESSAGE_WARNING_PREFIX));
            flushLogCache();
        }
    }

    public void setReloadCountdownStartTime(long time) {
       reloadCountdownStartTime = time;
    }

    /**
     * Derives the seconds left and the progress fraction from the time since
     * reloadCountdownStartTime.
     */
    private void updateReloadRemainingTime() {
        if(jLabelSecondsRemaining.isVisible()) {
            try {
                // Whole seconds are truncated: with an interval of 60 and 15,400 ms elapsed, 15 s
                // have passed, the label shows 45 and progress becomes (60 - 45) / 60 = 0.25.
                int timeToNextReloadValue = reloadInterval - (int) ((System.currentTimeMillis() - reloadCountdownStartTime) / 1000);
                jLabelSecondsRemaining.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.jLabelSecondsRemaining.text", timeToNextReloadValue));
                progress = (double) (reloadInterval - timeToNextReloadValue) / reloadInterval;
            } catch(IllegalArgumentException e) {
                int timeToNextReloadValue = 0;
                Exceptions.printStackTrace(e);
            }
        }
    }

    /**
     * Asks whether to import despite invalid entities; returns the chosen option.
     */
    protected int showInvalidEntitiesQuestionDialog(int invalidCount) {
        // The message gets the entity type twice, the invalid count and the total row count, the
        // header row included.
        final String message = NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.questionDlg.msg",
                getEntityType(), getEntityType(), invalidCount, sheetData.size());
        // The answer is the index of the chosen option: 0 Yes, 1 No, 2 Yes for all reload periods;
        // closing the dialog gives JOptionPane.CLOSED_OPTION (-1).
        String[] options = new String[] {"Yes", "No", "Yes, all period reloads"}; 
        int answer = JOptionPane.showOptionDialog(null, message,
                "Some invalid entities",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                "");
        // "Yes, all period reloads" sets the skip flag for the reload periods that follow and is
        // then treated as a plain Yes.
        if(answer == 2) {
            ignoreInvalidEntitiesQuestionInReloadPeriod = true;
            return 0; // JOptionPane yes value
        }
        return answer;
    }

    /**
     * Returns JOptionPane.YES_OPTION (0) when the user agrees to export; the send worker exports
     * only on 0.
     */
    protected int showInvalidHighlightedExportDialog() {
        // The file is written under the name the dialog shows.
        validationExportPath = getValidationExportPath();
        final String message = NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.invalidHighlightedExpDlg.msg", validationExportPath);
        int answer = JOptionPane.showOptionDialog(null, message,
                "Export highlighted file",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                null,
                "");
        return answer;
    }

    /**
     * Writes the validation rows to the path chosen when the dialog was shown, so
     * showInvalidHighlightedExportDialog must run before it.
     */
    protected void exportInvalidHighlightedFile() {
        try {
            ExcelFileHandler.exportExcelFile(validationExport, new File(validationExportPath), null);
        } catch (IOException ex) {
           Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Shows both invalid-entities dialogs on the event dispatch thread; returns {send, export}.
     */
    private int[] showInvalidEntitiesDialogsOnEdt(final int invalidCount) {
        // Both answers default to -1, so if the wait is interrupted or fails, nothing is sent and
        // nothing is exported.
        final int[] answers = new int[] {-1, -1};
        try {
            // Called from the send worker's background thread; invokeAndWait blocks that thread
            // until the user has answered both dialogs on the event dispatch thread.
            SwingUtilities.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    answers[0] = showInvalidEntitiesQuestionDialog(invalidCount);
                    answers[1] = showInvalidHighlightedExportDialog();
                }
            });
        } catch (InterruptedException ex) {
            logExceptionDuringImport(ex);
        } catch (InvocationTargetException ex) {
            logExceptionDuringImport(ex);
        }
        return answers;
    }

     /**
     * Initializes the advanced TCOMS settings collapsible options
     */
    private void initSettingsCollapsiblePane() {

        // The settings panel fills the collapsible container through a BorderLayout.
        advancedTCOMSSettingsCollapsiblePanel1.setLayout(new BorderLayout());

        advancedTCOMSSettingsCollapsiblePanel1.add(settingsPanel);

        // The collapsible panel registers its own action under "toggle"; the tree icons make it
        // show as expanded or collapsed.
        final Action toggleAction = advancedTCOMSSettingsCollapsiblePanel1.getActionMap().get("toggle");
        toggleAction.putValue("collapseIcon", UIManager.getIcon("Tree.expandedIcon"));
        toggleAction.putValue("expandIcon", UIManager.getIcon("Tree.collapsedIcon"));

        jButtonToggleSettings.setAction(toggleAction);
        // setAction replaces the button text with the action's name, so the bundle text is set
        // again afterwards.
        jButtonToggleSettings.setText(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.jButtonToggleSettings.text"));

        advancedTCOMSSettingsCollapsiblePanel1.setCollapsed(Boolean.FALSE); //Expanded by default
    }

    /**
     * Calculates the full path for exporting the invalid highlighted file.
     */
    private String getValidationExportPath() {
        // Builds the export path from the import file's path without its extension, so the file
        // lands next to the import file and a new timestamp keeps each export separate.
        final String timestamp = DateUtil.toTimestampString(System.currentTimeMillis());

        final String filePath = importFile.getAbsolutePath();
        // Everything from the last dot on is dropped: "/data/bonds.xlsx" becomes
        // "/data/bonds_highlighted_<timestamp>.xls".
        final String adjustedFilePath = filePath.substring(0, filePath.lastIndexOf("."));

        return adjustedFilePath + "_highlighted_" + timestamp + ".xls";
    }

    /**
     * One pending log line and the color it is drawn in; the defaults are an empty message and
     * black.
     */
    private class LogRecord {

        private String message = "";
        private Color color = Color.BLACK;

        public LogRecord() {
        }

        public Color getColor() {
            return color;
        }

        public void setColor(Color color) {
            this.color = color;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

   
    private JButton browseButton;
    private JButton clearLogButton;
    /**
     * These three widgets are protected, so subclasses can reach them; the others stay private to
     * this panel.
     */
    protected JButton deleteButton;
    private JFileChooser fileChooser;
    private JTextField fileNameTextField;
    protected JButton importButton;
    private JButton jButtonToggleSettings;
    private JLabel jLabel1;
    protected JLabel jLabel5;
    private JLabel jLabelSeconds;
    private JLabel jLabelSecondsRemaining;
    private JPanel jPanelSouth;
    private JScrollPane jScrollPane2;
    private JProgressBar progressBar;
    private JLabel progressLabel;
    private JCheckBox reloadCheckbox;
    private JTextField reloadIntervalTextField;
    private JButton reloadNowButton;
    private JTextPane statusTextPane;
    private JButton stopButton;
    // End of variables declaration//GEN-END:variables

    /**
    * Gets the TCOMSSettingsPanel instance.
    */
    public TCOMSSettingsPanel getTCOMSSettingsPanel() {
        return settingsPanel;
    }

    /**
     * Reads the import file on a background thread into sheetData; done() runs on the event
     * dispatch thread and always sets readingDone and queues the machine, so READING moves on even
     * after a failure.
     */
    protected void executeReadWorker() {
        readingDone = false;
        setProgress(0.0);
        SwingWorker<List<ImportDefinition>, Void> readWorker;
        readWorker = new SwingWorker<List<ImportDefinition>, Void>() {

            @Override
            protected List doInBackground() {
                List excelRows = new ArrayList();
                try {
                    // The handler receives this panel so it can report progress and check isStop
                    // while reading.
                    excelRows = importHandler.readInputData(importFile, TCImportPanel.this);
                } catch (IOException e) {
                    // A read error is logged and an empty row list is returned, which sends the
                    // machine from READING straight to CHECK_PAUSING.
                    logAndScroll(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.logAndScroll.error", e.getMessage()));
                }
                return excelRows;
            }

            @Override
            protected void done() {
                try {
                    // If get() fails, sheetData is left empty instead of keeping the previous read.
                    sheetData = new ArrayList();
                    sheetData = get();
                } catch (InterruptedException ex) {
                    logExceptionDuringImport(ex);
                    return;
                } catch (ExecutionException ex) {
                    logExceptionDuringImport(ex);
                    return;
                } finally {
                    // The finally block also runs after the returns in the catch blocks, so the
                    // state machine is never left waiting.
                    readingDone = true;
                    invokeStateMachine();
                }
            }
        };
        readWorker.execute();
    }

    /**
     * Parses sheetData into definitions on a background thread and fills validationExport as it
     * goes; done() always sets parsingDone and queues the machine.
     */
    protected void executeParseWorker() {

        parsingDone = false;
        setProgress(0.0);
        SwingWorker<List<? extends ImportDefinition>, Void> parseWorker = new SwingWorker<List<? extends ImportDefinition>, Void>() {

            @Override
            public List<? extends ImportDefinition> doInBackground() {

                // Both lists are emptied first so rows from an earlier run cannot mix with this
                // one.
                validationExport.clear();
                definitions.clear();
                return importHandler.parseInputData(sheetData, validationExport, TCImportPanel.this);
            }

            @Override
            public void done() {
                try {
                    // Replaces the earlier list with the handler's result; on failure the cleared
                    // list stays, and PARSING then sees zero definitions.
                    definitions = get();
                } catch (InterruptedException ex) {
                    logExceptionDuringImport(ex);
                    return;
                } catch (ExecutionException ex) {
                    logExceptionDuringImport(ex);
                    return;
                } finally {
                    parsingDone = true;
                    invokeStateMachine();
                }
            }
        };
        parseWorker.execute();
    }

    /**
     * Asks about invalid rows when needed, then sends the definitions or records that nothing was
     * sent; the result lands in sentEntityCount, and done() always sets sendingDone and queues the
     * machine.
     */
    protected void executeSendWorker() {
        sendingDone = false;
        setProgress(0.0);
        SwingWorker<String[], Void> sendWorker = new SwingWorker<String[], Void>() {

            @Override
            public String[] doInBackground() {

                // 0 means send; it stays 0 when no question is asked.
                int answerSend = 0;

                // Checks invalid entities and shows Dialogs
                int invalidCount = sheetData.size() - definitions.size();
                // Rows that produced no definition count as invalid, less one for a header row: 11
                // rows including a header and 8 definitions give 11 - 8 - 1 = 2.
                if(hasHeader(sheetData)) {
                    invalidCount--; //Minus one extra for header.
                }
                // Once "Yes, all period reloads" has been chosen, reload runs skip both dialogs
                // and send without asking.
                if(invalidCount != 0 && !ignoreInvalidEntitiesQuestionInReloadPeriod) {
                    // Asks always about export highlighted file after Import Dialog
                    int[] answers = showInvalidEntitiesDialogsOnEdt(invalidCount);
                    answerSend = answers[0];
                    int answerHighlightedExport = answers[1];

                    // If yes clicked, exports highlighted file
                    if(0 == answerHighlightedExport) {
                        exportInvalidHighlightedFile();
                    }
                }

                // Checks if sends data
                if(0 == answerSend) {
                    // The handler returns the per-type counts, which createResultLogInfo can
                    // report once SENDING ends.
                    sentEntityCount = importHandler.sendInputData(definitions, getTCOMSSettingsPanel().getAdvancedTCOMSSettingsData(), TCImportPanel.this);
                    TCImportPanel.this.setProgress(1.0);
                } else {
                    // On No or a closed dialog, every sent-type count is zeroed and setStop(true)
                    // is called instead of sending.
                    sentEntityCount.put(TCOMSUtils.SentType.CREATE, 0);
                    sentEntityCount.put(TCOMSUtils.SentType.MODIFIED, 0);
                    sentEntityCount.put(TCOMSUtils.SentType.MODIFIED_IGNORED_VOLUME, 0);
                    sentEntityCount.put(TCOMSUtils.SentType.IGNORED, 0);
                    sentEntityCount.put(TCOMSUtils.SentType.IGNORED_SAME_VALUES, 0);
                    setStop(true);
                }

                return null;
            }

            @Override
            public void done() {
                try {
                    get();
                } catch (InterruptedException ex) {
                    logExceptionDuringImport(ex);
                    return;
                } catch (ExecutionException ex) {
                    logExceptionDuringImport(ex);
                    return;
                } finally {
                    // Set even on failure, so SENDING logs its result and moves on to
                    // CHECK_PAUSING.
                    sendingDone = true;
                    invokeStateMachine();
                }
            }
        };
        sendWorker.execute();
    }

    /**
     * Removes existing entities through a node delete action built by the subclass; done() always
     * sets deleteDone and queues the machine.
     */
    protected void executeDeleteWorker() {
        deleteDone = false;
        setProgress(0.0);
        SwingWorker<String[], Void> deleteWorker = new SwingWorker<String[], Void>() {

            @Override
            public String[] doInBackground() {

                deletedEntityCount = 0;

                // Only a plain delete checks the connection here; an import has already checked it
                // in the import button handler.
                if(!deleteActionByImport && !TCUtilities.getPrivateChannel().isConnected()) {
                    logAndScroll(NbBundle.getMessage(TCImportPanel.class, "TCImportPanel.logAndScroll.privChannelNotConnected", TCImportPanel.MESSAGE_WARNING_PREFIX));
                    return null;
                }

                // The handler picks the nodes from the current definitions, and the flag tells it
                // whether the delete is part of an import or a plain delete.
                List<? extends Node> nodes = importHandler.getTCOMNodesToDelete(definitions, deleteActionByImport, TCImportPanel.this);
                if (!isStop() && !nodes.isEmpty()) {
                    // The nodes are wrapped in a fixed Lookup, which is the context the subclass's
                    // delete action works on.
                    Lookup lookup = Lookups.fixed(nodes.toArray());
                    Action deleteAction = createNodeDeleteAction(lookup);
                    // The action is also stored in the panel's action map under "DELETE_ACTION"
                    // and is then run directly with a null event on this background thread.
                    getActionMap().put("DELETE_ACTION", deleteAction);
                    deleteAction.actionPerformed(null);
                }
                // Set to the number of nodes found, whether or not the delete ran because of a
                // stop request.
                deletedEntityCount = nodes.size();
                TCImportPanel.this.setProgress(1.0);

                return null;
            }

            @Override
            public void done() {
                try {
                    get();
                } catch (InterruptedException ex) {
                    logExceptionDuringImport(ex);
                    return;
                } catch (ExecutionException ex) {
                    logExceptionDuringImport(ex);
                    return;
                } finally {
                    deleteDone = true;
                    invokeStateMachine();
                }
            }
        };
        deleteWorker.execute();
    }

   /**
    * Treats the sheet as having a header when its first cell equals "isin", ignoring case, such as
    * "ISIN"; it reads the first row, so sheetData must not be empty.
    */
   private boolean hasHeader(List<List<String>> sheetData) {
       return sheetData.get(0).get(0).equalsIgnoreCase("isin");
   }

    /**
     * Builds the action that deletes the nodes held in the lookup; the delete worker runs it from
     * a background thread.
     */
    protected abstract Action createNodeDeleteAction(Lookup lookup);

    /**
     * Its text is logged with a dash once the SENDING state sees sendingDone.
     */
    protected abstract String createResultLogInfo();

    /**
     * Written to the log at construction and again each time the log is cleared.
     */
    public abstract String getImportFormatHelpMessage();

    /**
     * Called in the constructor right after initComponents, before the log cache exists.
     */
    public abstract void setComponentNames();

    /**
     * Inserted into the progress label, the parse and delete summaries and the invalid-entities
     * question.
     */
    protected abstract String getEntityType();
}
