/*
 * Settings page for the private channel: a ChannelSettings editor sits above a row holding a
 * change indicator label and an apply button. The button is enabled while the indicator's text is
 * non-empty. Pressing it runs the controller's applyChanges, which reads the edited values through
 * getChannelConfig. load fills the editor from SettingsUtil's private config, and store always
 * throws, because saving goes through the controller.
 */
package se.fennevik.tradingclient.main.settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.Preferences;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.scs.SCSChannelConfig;

/**
 * Panel for the settings of the private channel.
 */
public class PrivateChannelPanel extends SettingsPanel {

    private final static Logger log = LoggerFactory.getLogger(PrivateChannelPanel.class.getName());
    static final String PRIVATE_CHANNEL_NAME = "Private";
    private JLabel jLabel1;
    private JButton jButtonApplyChanges;
    private JPanel jPanel1;
    private ChannelSettings privateSettings;

    public PrivateChannelPanel(PrivateChannelController controller) {
        super(controller);

        initComponents();

        // This listener is added after initComponents, so the text set there does not fire it. The
        // button keeps its default enabled state until the indicator text next changes.
        PropertyChangeListener textChangeHandler = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("text")) {
                    jButtonApplyChanges.setEnabled(jLabel1.getText().length() > 0);
                }
            }
        };

        jLabel1.addPropertyChangeListener("text", textChangeHandler);

    }

    @Override
    Preferences getPref() {
        return SettingsUtil.getChannelPref();
    }

    @Override
    public void load() {
        SCSChannelConfig cc = SettingsUtil.getPrivateConfig();
        // A missing private config aborts loading with an unchecked exception instead of leaving
        // the editor empty.
        if(cc != null) {
            privateSettings.load(cc);
        } else {
            throw new RuntimeException("Private Channel Settings missing, make sure default values are available in Bundle file");
        }
    }

    @Override
    public void store() {
        // Always throws; PrivateChannelController.applyChanges stores the whole channel list
        // instead.
        throw new UnsupportedOperationException("Can't call store on PrivateChannelPanel any more");
    }

    public SCSChannelConfig getChannelConfig() {
        return privateSettings.asChannelConfig();
    }

    @Override
    boolean valid() {
        return privateSettings.valid();
    }

    @Override
    Logger getLog() {
        return log;
    }

    private void initComponents() {

        // Built with false and this panel's controller. getChannelConfig and valid both delegate
        // to this editor.
        privateSettings = new ChannelSettings(false, getController());
        jPanel1 = new JPanel();
        jButtonApplyChanges = new JButton();
        // Reuses the changeIndicator label from the base class, so text set on that label turns
        // the apply button on or off through the listener.
        jLabel1 = changeIndicator;

        privateSettings.setBorder(null);
        privateSettings.setMinimumSize(new Dimension(340, 307));
        privateSettings.setPreferredSize(new Dimension(340, 307));

        jPanel1.setLayout(new BorderLayout());
        jButtonApplyChanges.setText(org.openide.util.NbBundle.getMessage(PrivateChannelPanel.class, "PrivateChannelPanel.jButtonApplyChanges.text")); // NOI18N
        jButtonApplyChanges.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButtonApplyChangesActionPerformed(evt);
            }
        });
        jPanel1.add(jButtonApplyChanges, BorderLayout.EAST);

        jLabel1.setText(org.openide.util.NbBundle.getMessage(PrivateChannelPanel.class, "PrivateChannelPanel.jLabel1.text")); // NOI18N
        jPanel1.add(jLabel1, BorderLayout.WEST);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The editor stretches in both directions, with a layout size of 556 by 370. The button
        // row below it has a fixed height of 39.
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING).addComponent(privateSettings, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 556, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(privateSettings, GroupLayout.DEFAULT_SIZE, 370, Short.MAX_VALUE).addPreferredGap(ComponentPlacement.RELATED).addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE).addContainerGap()));
    }

    /**
     * Runs applyChanges on the editor's controller first, then update on this panel's controller.
     */
    private void jButtonApplyChangesActionPerformed(ActionEvent evt) {
        privateSettings.controller.applyChanges();
        controller.update();
    }

}
