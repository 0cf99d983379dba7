/*
 * Settings panel that edits the channel preferences: the FAST template file URI, the local cache
 * flag, the server time zone, the allowed server time difference, auto login to all, and an
 * instrument filter. load() copies values from the channel Preferences into the widgets, store()
 * writes them back and flushes, and valid() checks the template path before storing. The change
 * listeners are attached only inside load(), after the widgets are filled, so filling them never
 * reports a change. Each listener tells the controller through changed(). Toggling the local cache
 * or pressing apply filter also starts a thread that runs Clear, which offers a restart. The
 * instrument filter is shown both as a text field and as a checkbox tree loaded from one
 * preference string, but only the text field's content is stored.
 */
package se.fennevik.tradingclient.main.settings;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URI;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.LifecycleManager;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.scs.TcFastConfigLoader;
import se.fennevik.tradingclient.common.util.MessageUtil;
import se.fennevik.tradingclient.main.components.util.TimeZoneComboBox;
import se.fennevik.tradingclient.main.components.util.TimeZoneItem;
import se.fennevik.tradingclient.main.components.util.checkboxTree.JCheckBoxTree;
import se.fennevik.tradingclient.main.components.util.checkboxTree.forSettings.JCheckBoxTreeUtils;

public class AdvancedChannelPanel extends SettingsPanel {
	
	/**
	 * Shared by every instance and returned from getLog() for the base class to use.
	 */
	private static final Logger log = LoggerFactory.getLogger(AdvancedChannelPanel.class.getName());
	/**
	 * Watches the "value" property of the template field. It is attached and detached in load() so
	 * that programmatic setValue calls there do not count as edits.
	 */
	private PropertyChangeListener changeListener;
	/**
	 * Registered on the local cache checkbox only. Besides marking a change it offers a restart,
	 * because the cache setting takes effect only after a restart.
	 */
	private ItemListener itemListener;
	/**
	 * Receives both the DESELECTED event for the old time zone and the SELECTED event for the new
	 * one, and reacts only to the second.
	 */
	private ItemListener timeZoneChangedListener;
	/**
	 * Fires on every spinner value change, including each arrow click.
	 */
	private ChangeListener timeDiffChangedListener;
	/**
	 * Registered on the instrument filter text field's document, so every typed or removed
	 * character marks the panel changed.
	 */
	private DocumentListener documentListener;

	private JPanel autoLoginPanel;
	private JCheckBox autoLoginToAll;
	private JFormattedTextField fastTemplateInput;
	private JPanel fastTemplatePanel;
	private JButton jButtonApplyFilter;
	private JCheckBox jCheckBoxAllowPredecessorCheck;
	private JCheckBox jCheckBoxAllowSubTreeCheck;
	private JCheckBox jCheckBoxPreferTextField;
	private JCheckBoxTree jCheckBoxTreeInstrumentFilter;
	private JTextField jInstrumentFilter;
	private JPanel jPanel1;
	private JScrollPane jScrollPane2;
	private JPanel localCachePanel;
	private JButton openFileDialog;
	private JSpinner timeDiffSpinner;
	private TimeZoneComboBox timeZoneComboBox;
	private JCheckBox useLocalCache;
	private JButton validateTemplate;

	public AdvancedChannelPanel(AdvancedChannelController controller) {
		super(controller);
		// initComponents must run first: it creates fastTemplatePanel and the template widgets
		// that createFastPanel places. Without it, both calls would hit null fields.
		initComponents();
		
		// Add fast panel
		fastTemplatePanel.add(createFastPanel());
		
		// The listeners built below are not registered here. load() registers them, so no change
		// is reported before the first load.
		changeListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Compares by reference, so a new value that equals the old one but is a different
				// object still counts as a change.
				if (evt.getNewValue() != evt.getOldValue()) {
					getController().changed();
				}
				if (evt.getSource() == fastTemplateInput) {
					// Here controller is the constructor argument captured by the anonymous class;
					// the flag records that the template itself was edited, separately from the
					// generic changed() call.
					controller.fastTemplateChanged = true;
				}
			}
		};
		
		itemListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				getController().changed();
				// The restart dialog runs on a fresh thread rather than inside the event handler,
				// so the handler returns before the user answers.
				Thread t = new Thread(new Clear());
			    t.start();
			}
		};
		
		timeZoneChangedListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A selection change delivers two item events; filtering on SELECTED calls
				// changed() once per change instead of twice.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					getController().changed();
				}
			}
		};
		
		timeDiffChangedListener = new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				getController().changed();
			}
			
		};

		documentListener = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
				getController().changed();
            }
            public void removeUpdate(DocumentEvent e) {
				getController().changed();
            }
            public void changedUpdate(DocumentEvent e) {
            	getController().changed();
            }
        };
	}

	/**
	 * Asks whether to restart now. Only YES applies the pending changes through the controller,
	 * marks the application for restart and exits; any other answer leaves the changes pending
	 * until the user applies them.
	 */
	class Clear implements Runnable {
        public void run() {
            Object option = MessageUtil.showConfirmDialog(
               	    "Changing this value will take effect after Trading Client is restarted.\n\n"
               	 +	"Do you want to restart now?",
               	    "Restart required",
               	    JOptionPane.YES_NO_OPTION,
               	    JOptionPane.INFORMATION_MESSAGE);
            if (option == NotifyDescriptor.YES_OPTION) {
            	controller.applyChanges();
                LifecycleManager.getDefault().markForRestart();
                LifecycleManager.getDefault().exit();
            }
        }
    }
	
	@Override
	Logger getLog() {
		return log;
	}

	@Override
	Preferences getPref() {
		return SettingsUtil.getChannelPref();
	}

	@Override
	void load() {
		// Detaches the listeners before the widgets are filled, so the setValue, setSelected and
		// setText calls below neither mark the panel changed nor open the restart dialog. Removing
		// a listener that is not registered, as on the first load, has no effect in Swing.
		fastTemplateInput.removePropertyChangeListener("value", changeListener);
		useLocalCache.removeItemListener(itemListener);
		jInstrumentFilter.getDocument().removeDocumentListener(documentListener);
		
		sync();
		final Preferences pref = getPref();
		// A missing template key yields "", which valid() treats as an allowed empty template.
		String uriStr = pref.get("scs.fastTemplate", "");
		
		fastTemplateInput.setValue(uriStr);
		useLocalCache.setSelected(pref.getBoolean("scs.use.local.cache", false));
		
		fastTemplateInput.addPropertyChangeListener("value", changeListener);
		useLocalCache.addItemListener(itemListener);	
		
		// The combo box listener is detached separately and reattached right after the selection
		// is set, for the same reason as the listeners above.
		timeZoneComboBox.removeItemListener(timeZoneChangedListener);
		
		String timeZone = pref.get("scs.sever.time.zone", null);
		// A missing time zone key, which store() leaves when nothing is selected, falls back to
		// the Stockholm item.
		if(timeZone == null) {
			timeZone = TimeZoneItem.STOCKHOLM.getTimeZoneId();
		}
		
		timeZoneComboBox.setSelectedTimeZoneId(timeZone);
		timeZoneComboBox.addItemListener(timeZoneChangedListener);
		
		timeDiffSpinner.removeChangeListener(timeDiffChangedListener);
		
		int difference = SettingsUtil.getAllowedServerTimeDifference();
		// The stored difference is in milliseconds and the spinner shows whole seconds, so integer
		// division drops any remainder: 5000 shows as 5 and 5999 also shows as 5.
		timeDiffSpinner.setValue(difference / 1000);
		timeDiffSpinner.addChangeListener(timeDiffChangedListener);
		
		// No listener needs detaching here: autoLoginToAll reports changes through an
		// ActionListener, and setSelected does not fire action events.
		autoLoginToAll.setSelected(pref.getBoolean("autologin.all", false));
		
		jInstrumentFilter.setText( pref.get("scs.instrument.filter", "") );
		jInstrumentFilter.getDocument().addDocumentListener(documentListener);
		// The tree's checked paths are rebuilt from the same preference string as the text field,
		// so both views start from the stored filter.
		jCheckBoxTreeInstrumentFilter.decomposeStringOfCheckedPaths( pref.get("scs.instrument.filter", "") );
		// The prefer text field checkbox is not read from or written to the preferences here, so
		// the text field's enabled state follows whatever that checkbox currently shows.
		jInstrumentFilter.setEnabled( jCheckBoxPreferTextField.isSelected() );
	}

	// apply market segment tree selection if checkbox "prefer text field" is not activated
	private void applyMarketSegmentTree() {
		// When the text field is preferred its typed content is kept as is. Otherwise the text is
		// overwritten with the tree's checked paths, and that text is what store() later saves.
		if ( !jCheckBoxPreferTextField.isSelected() ) {
			String validatedSegmentList = jCheckBoxTreeInstrumentFilter.getStringOfCheckedPaths();
			jInstrumentFilter.setText(validatedSegmentList);
			log.info("Ignoring Instrument filter text field. Using checkbox tree instead.");
		}
	}
	
	@Override
	void store() {
		final Preferences pref = getPref();
		// Stores the raw text, untrimmed, although valid() checks the trimmed form.
		pref.put("scs.fastTemplate", fastTemplateInput.getText());
		pref.putBoolean("scs.use.local.cache", useLocalCache.isSelected());
		
		String selectedTimeZoneId = timeZoneComboBox.getSelectedTimeZoneId();
		
		// A null selection removes the key instead of storing null, and load() then falls back to
		// Stockholm.
		if(selectedTimeZoneId != null) {
			pref.put("scs.sever.time.zone", selectedTimeZoneId);
		}
		else {
			pref.remove("scs.sever.time.zone");
		}
		
		// Converts spinner seconds back to milliseconds, the unit load() divides out: a spinner
		// value of 5 is stored as 5000.
		pref.putLong("scs.sever.allowed.time.diff", ((Integer)timeDiffSpinner.getValue()) * 1000);

		pref.putBoolean("autologin.all", autoLoginToAll.isSelected());

		// Only the text field is saved. Tree changes reach the preference only after apply filter
		// copies them into the text.
		pref.put("scs.instrument.filter", jInstrumentFilter.getText() );

		// Pushes the written values to the backing store through the base class.
		flush();
	}

	@Override
	boolean valid() {
		// Trimming makes a blank entry such as "   " count as empty, and therefore valid.
		String fastTemplate = fastTemplateInput.getText().trim();
		if (fastTemplate.equals("")) {
			return true;
		}
		// An empty template is valid. Anything else must be an absolute file URI naming a readable
		// file. A malformed string or a URI that is not a file URI makes URI.create or new File
		// throw IllegalArgumentException, and such a value is reported as invalid by returning
		// false.
		try {
			File file = new File(URI.create(fastTemplate));
			return  file.canRead();
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
	
	/**
	 * Builds the FAST template row on a JGoodies FormLayout. Columns 2, 4, 6 and 8 hold content,
	 * separated by 4dlu gaps, and column 9 is a narrow growing column. The two content rows, 2 and
	 * 4, are separated by 4dlu gaps.
	 */
	private final JPanel createFastPanel() {
		// @formatter:off
		final FormLayout layout = new FormLayout(
				"4dlu,right:max(30dlu;pref),4dlu, fill:min(40dlu;pref):grow(0.5),4dlu,right:max(30dlu;pref),4dlu, fill:min(40dlu;pref):grow(0.5),fill:10dlu:grow(0.1)",
				"4dlu,pref,4dlu,pref,4dlu");
		// @formatter:on
		final PanelBuilder pb = new PanelBuilder(layout, new JPanel());
		final CellConstraints cw = new CellConstraints();
		final int FIRST_ROW = 2;
		final int SECOND_ROW = 4;
		final int FIRST_COL = 2;
		final int SECOND_COL = 4;
		// Row grouping gives rows 2 and 4 the same height, so the validate button row matches the
		// input row.
		layout.setRowGroups(new int[][] { { FIRST_ROW, SECOND_ROW } });
		// first col
		pb.add(new JLabel(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.fastPanel.templateLabel.text")), cw.xy(FIRST_COL, FIRST_ROW));
		// The input spans five columns, 4 through 8, and leaves column 9 for the file dialog
		// button.
		pb.add(fastTemplateInput, cw.xywh(SECOND_COL, FIRST_ROW, 5, 1));
		pb.add(openFileDialog, cw.xywh(9, FIRST_ROW, 1, 1));
		// The validate button sits under the input and covers the same five columns.
		pb.add(validateTemplate, cw.xywh(SECOND_COL, SECOND_ROW, 5, 1));
		return pb.getPanel();
	}
	
	/**
	 * Creates and lays out every widget. fastTemplatePanel uses a BorderLayout, so the panel the
	 * constructor adds to it fills the centre. The other sections use GroupLayout, stacked
	 * vertically with the template section on top.
	 */
	private void initComponents() {

        
        autoLoginPanel = new JPanel();
        fastTemplatePanel = new JPanel();
        localCachePanel = new JPanel();
        useLocalCache = new JCheckBox();
        JPanel timeZonePanel = new JPanel();
        Label timeZoneLabel = new Label();
        timeZoneComboBox = new TimeZoneComboBox();
        javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
        timeDiffSpinner = new javax.swing.JSpinner();
        openFileDialog = new javax.swing.JButton();
        validateTemplate = new javax.swing.JButton();
        fastTemplateInput = new javax.swing.JFormattedTextField();
        autoLoginToAll = new javax.swing.JCheckBox();
        jPanel1 = new javax.swing.JPanel();
        jInstrumentFilter = new javax.swing.JTextField();
        jButtonApplyFilter = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        // The tree model comes from JCheckBoxTreeUtils and holds the market segments whose checked
        // paths form the filter string.
        jCheckBoxTreeInstrumentFilter = new JCheckBoxTree( new JCheckBoxTreeUtils().defineMarketSegmentModel() );
        jCheckBoxPreferTextField = new javax.swing.JCheckBox();
        jCheckBoxAllowSubTreeCheck = new javax.swing.JCheckBox();
        jCheckBoxAllowPredecessorCheck = new javax.swing.JCheckBox();

        openFileDialog.setText(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.openFileDialog.text")); // NOI18N
        openFileDialog.setToolTipText(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.openFileDialog.toolTipText")); // NOI18N
        openFileDialog.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openFileDialogActionPerformed(evt);
            }
        });

        validateTemplate.setText(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.validateTemplate.text")); // NOI18N
        validateTemplate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                validateTemplateActionPerformed(evt);
            }
        });

        fastTemplateInput.setColumns(15);
        // The initial text from the bundle is replaced on every load() by the stored template.
        fastTemplateInput.setText(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.fastTemplateInput.text")); // NOI18N
        fastTemplateInput.setToolTipText(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.fastTemplateInput.toolTipText")); // NOI18N

        fastTemplatePanel.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.fastTemplatePanel.border.title"))); // NOI18N
        fastTemplatePanel.setLayout(new BorderLayout());

        localCachePanel.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.localCachePanel.border.title"))); // NOI18N

        useLocalCache.setText(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.useLocalCache.text")); // NOI18N

        javax.swing.GroupLayout localCachePanelLayout = new javax.swing.GroupLayout(localCachePanel);
        localCachePanel.setLayout(localCachePanelLayout);
        localCachePanelLayout.setHorizontalGroup(
            localCachePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(localCachePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(useLocalCache)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        localCachePanelLayout.setVerticalGroup(
            localCachePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(useLocalCache)
        );

        timeZonePanel.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.timeZonePanel.border.title"))); // NOI18N

        timeZoneLabel.setText(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.timeZoneLabel.text")); // NOI18N

        jLabel1.setText(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.jLabel1.text")); // NOI18N

        // Starts at 0 with a minimum of 0, no maximum and a step of 1, in seconds. Negative
        // differences cannot be entered.
        timeDiffSpinner.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));
        timeDiffSpinner.setToolTipText(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.timeDiffSpinner.toolTipText")); // NOI18N

        javax.swing.GroupLayout timeZonePanelLayout = new javax.swing.GroupLayout(timeZonePanel);
        timeZonePanel.setLayout(timeZonePanelLayout);
        timeZonePanelLayout.setHorizontalGroup(
            timeZonePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(timeZonePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(timeZonePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(timeZoneLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(29, 29, 29)
                .addGroup(timeZonePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(timeZoneComboBox, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(timeDiffSpinner))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Gives the time zone combo box and the spinner the same width, and does the same for
        // their two labels on the next call.
        timeZonePanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {timeDiffSpinner, timeZoneComboBox});

        timeZonePanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jLabel1, timeZoneLabel});

        timeZonePanelLayout.setVerticalGroup(
            timeZonePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(timeZonePanelLayout.createSequentialGroup()
                .addGroup(timeZonePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(timeZoneLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(timeZoneComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(timeZonePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(timeDiffSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 8, Short.MAX_VALUE))
        );

        // Makes the two labels the same height.
        timeZonePanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {jLabel1, timeZoneLabel});

        autoLoginPanel.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.autoLoginPanel.border.title"))); // NOI18N
        autoLoginPanel.setMinimumSize(new java.awt.Dimension(0, 0));
        autoLoginPanel.setPreferredSize(new java.awt.Dimension(323, 54));

        autoLoginToAll.setText(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.autoLoginToAll.text")); // NOI18N
        autoLoginToAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                autoLoginToAllActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout autoLoginPanelLayout = new javax.swing.GroupLayout(autoLoginPanel);
        autoLoginPanel.setLayout(autoLoginPanelLayout);
        autoLoginPanelLayout.setHorizontalGroup(
            autoLoginPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(autoLoginPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(autoLoginToAll)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        autoLoginPanelLayout.setVerticalGroup(
            autoLoginPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(autoLoginToAll)
        );

        jPanel1.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.jPanel1.border.title"))); // NOI18N
        // Sets the component name only; the visible title comes from the bundle in the border
        // above.
        jPanel1.setName("Instrument filtering"); // NOI18N

        jInstrumentFilter.setText(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.jInstrumentFilter.text")); // NOI18N

        jButtonApplyFilter.setText(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.jButtonApplyFilter.text")); // NOI18N
        jButtonApplyFilter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonApplyFilterActionPerformed(evt);
            }
        });

        // The tree is shown inside a scroll pane whose width is fixed at 422 pixels in the layout
        // below.
        jScrollPane2.setViewportView(jCheckBoxTreeInstrumentFilter);

        jCheckBoxPreferTextField.setText(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.jCheckBoxPreferTextField.text")); // NOI18N
        jCheckBoxPreferTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxPreferTextFieldActionPerformed(evt);
            }
        });

        jCheckBoxAllowSubTreeCheck.setText(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.jCheckBoxAllowSubTreeCheck.text")); // NOI18N
        jCheckBoxAllowSubTreeCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxAllowSubTreeCheckActionPerformed(evt);
            }
        });

        jCheckBoxAllowPredecessorCheck.setText(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.jCheckBoxAllowPredecessorCheck.text")); // NOI18N
        jCheckBoxAllowPredecessorCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxAllowPredecessorCheckActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 422, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jButtonApplyFilter, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jCheckBoxAllowSubTreeCheck)
                                    .addComponent(jCheckBoxAllowPredecessorCheck))
                                .addGap(0, 0, Short.MAX_VALUE))))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jInstrumentFilter, javax.swing.GroupLayout.PREFERRED_SIZE, 497, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxPreferTextField)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jInstrumentFilter, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxPreferTextField))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jButtonApplyFilter, javax.swing.GroupLayout.PREFERRED_SIZE, 53, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jCheckBoxAllowSubTreeCheck)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxAllowPredecessorCheck)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addComponent(fastTemplatePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(localCachePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(timeZonePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(autoLoginPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 661, Short.MAX_VALUE)
                    .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(fastTemplatePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(localCachePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(timeZonePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(autoLoginPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jPanel1.getAccessibleContext().setAccessibleName(NbBundle.getMessage(AdvancedChannelPanel.class, "AdvancedChannelPanel.jPanel1.AccessibleContext.accessibleName")); // NOI18N
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Loads the template at the field's raw text with TcFastConfigLoader and reports the result in
     * a dialog. On error it shows the loader's error type and message; on success it shows the
     * load time in milliseconds. It does not change any preference or mark the panel changed.
     */
    private void validateTemplateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_validateTemplateActionPerformed
		String url = fastTemplateInput.getText();
		final TcFastConfigLoader fcl = new TcFastConfigLoader(url);
		fcl.load();
		// -1 is the value of JOptionPane.DEFAULT_OPTION, so the dialog shows only its default
		// button.
		int optionType = -1;
		int msgType;
		String msg;
		if (fcl.gotError()) {
			msgType = JOptionPane.ERROR_MESSAGE;
			msg = "Failed to validate FAST template file\n";
			msg += "Error: "+fcl.getErrorType()+"\n";
			msg += "Detail: "+fcl.getErrorMessage()+"\n";
		}
		else {
			msgType = JOptionPane.INFORMATION_MESSAGE;
			msg = "File ok\n";
			msg += "Took "+fcl.getLoadTime()+" millisecond to load file";
		}
		MessageUtil.show(MessageUtil.getNotifyDescriptor(msg, "Fast Template Validation", optionType, msgType, null, null));
    }//GEN-LAST:event_validateTemplateActionPerformed

    /**
     * Opens a chooser limited to single .xml files. It starts in the directory of the current
     * template when the field holds a file URI whose file exists, and otherwise in the chooser's
     * default directory.
     */
    private void openFileDialogActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openFileDialogActionPerformed
		// Open Dialog when button is pressed
		String current = fastTemplateInput.getText();
		File dir = null;
		URI uri = null;
		// An empty field skips parsing, so uri stays null and any file the user picks is taken.
		if (!current.equals("")) { // a current file is set
			try {
				uri = new URI(current);
				File currentFile = new File(uri);
				if (currentFile.exists()) {
					dir = new File(currentFile.getParent());
				} else {
					dir = null; // create new chooser at "home"
				}
			} catch (Exception e) {
				log.warn("Exception parsing current FAST template file "+e.getMessage());
				dir = null; // create new chooser at "home"
			}
		}

		JFileChooser chooser = null;

		if (dir != null) {
			chooser = new JFileChooser(dir);
		} else {
			chooser = new JFileChooser();
		}
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"FAST template file", "xml");
		chooser.setFileFilter(filter);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		int returnVal = chooser.showOpenDialog(AdvancedChannelPanel.this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			log.debug("You chose to open this file: "
					+ chooser.getSelectedFile().getName());

			File newFile = chooser.getSelectedFile();
			URI newURI = newFile.toURI();
			// Leaves the field untouched when the same file is chosen again. An actual change goes
			// through setValue, so the "value" listener marks the panel changed.
			if (!newURI.equals(uri)) {
				fastTemplateInput.setValue(newURI.toString());
			}
		}
    }//GEN-LAST:event_openFileDialogActionPerformed

    /**
     * Called only for user clicks, because setSelected in load() fires no action event.
     */
    private void autoLoginToAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_autoLoginToAllActionPerformed
    	getController().changed();
    }//GEN-LAST:event_autoLoginToAllActionPerformed

    /**
     * Copies the tree into the text field unless the text field is preferred, marks the panel
     * changed, then offers a restart through Clear on a new thread, as the local cache toggle
     * does.
     */
    private void jButtonApplyFilterActionPerformed(java.awt.event.ActionEvent evt)
    {
		applyMarketSegmentTree();
    	getController().changed();
		Thread t = new Thread(new Clear());
	    t.start();
    }
    
    /**
     * With the checkbox cleared the text field is read-only for the user, and apply filter
     * overwrites its content with the tree's checked paths.
     */
    private void jCheckBoxPreferTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
        jInstrumentFilter.setEnabled( jCheckBoxPreferTextField.isSelected() );
    }
    
    /**
     * Passes the checkbox state to the tree right away. The option is not saved by store().
     */
    private void jCheckBoxAllowSubTreeCheckActionPerformed(java.awt.event.ActionEvent evt) {
        jCheckBoxTreeInstrumentFilter.setAllowSubTreeCheck( jCheckBoxAllowSubTreeCheck.isSelected() );
    }

    /**
     * Passes the checkbox state to the tree right away. Like the subtree option it is not saved,
     * so it reflects only the current session.
     */
    private void jCheckBoxAllowPredecessorCheckActionPerformed(java.awt.event.ActionEvent evt) {
        jCheckBoxTreeInstrumentFilter.setAllowPredecessorCheck( jCheckBoxAllowPredecessorCheck.isSelected() );
    }
}
