/*
 * Edits the public channel configs as one tab each, and keeps the tab pane and the publicChannels
 * list in the same order. load rebuilds both from the stored public configs. The add button clones
 * the last tab with new ports, id and user name, and the remove button drops the last tab. The
 * derive button copies the private channel's settings onto the first tab. Each button marks the
 * controller as changed, and the controller later reads getConfigs to store the result. store
 * itself is not supported.
 */
package se.fennevik.tradingclient.main.settings;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.ChannelConfig;
import se.fennevik.cf.scs.SCSChannelConfig;

public class PublicChannelPanel extends SettingsPanel {

  private final static Logger log = LoggerFactory.getLogger(PublicChannelPanel.class.getName());
  /**
   * This list has the same order as the tabs, so getLast and removeLast always match the last tab.
   */
  private final LinkedList<ChannelSettings> publicChannels = new LinkedList<>();

  public PublicChannelPanel(PublicChannelController controller) {
    super(controller);
    initComponents();
    tabPane.addChangeListener(new ChangeListener() {

      @Override
      public void stateChanged(ChangeEvent e) {
        // Remove is enabled only when the last tab is selected and more than one tab exists.
        // Derive is enabled only on the first tab.
        remove.setEnabled(tabPane.getSelectedIndex() + 1 == tabPane.getTabCount() && tabPane.getTabCount() > 1);
        deriveFromPrivateBtn.setEnabled(tabPane.getSelectedIndex() == 0);
      }
    });
  }

  @Override
  Preferences getPref() {
    return SettingsUtil.getChannelPref();
  }

  @Override
  public void store() {
    // Saving is done by the controller's applyChanges through getConfigs, not through this method.
    throw new UnsupportedOperationException("Store no longer supported in PublicChannelPanel");
  }

  @Override
  public void load() {
    // Both the list and the tabs are cleared first, so reloading never duplicates channels.
    publicChannels.clear();
    tabPane.removeAll();

    //load configs from pref
    final List<SCSChannelConfig> pubConfigs = SettingsUtil.getPublicConfig();
    for (SCSChannelConfig cc : pubConfigs) {
      addPublicChannel(cc);
    }
    // Selects the first tab after loading, which fires the change listener and resets the button
    // states.
    if (tabPane.getTabCount() >= 1) {
      tabPane.setSelectedIndex(0);
    }
  }

  /**
   * Builds a new list of configs from the current tab contents each time it is called. The
   * controller adds the private config to this list.
   */
  public List<SCSChannelConfig> getConfigs() {
    List<SCSChannelConfig> list = new ArrayList<>();
    for (ChannelSettings cs : publicChannels) {
      list.add(cs.asChannelConfig());
    }
    return list;
  }

  @Override
  boolean valid() {
    // Stops at the first invalid channel and brings its tab to the front so the user can see the
    // problem.
    for (ChannelSettings cs : publicChannels) {
      if (!cs.valid()) {
        tabPane.setSelectedComponent(cs);
        return false;
      }
    }
    return true;
  }

  void addPublicChannel(String id) {
    // The number is 1-based and counts the tabs that already exist, so it is 3 when there are two
    // tabs.
    final int channelNumber = publicChannels.size() + 1;
    // With no tabs, the new channel starts from a blank config. Otherwise it starts from a copy of
    // the last tab's current settings.
    SCSChannelConfig newCC = publicChannels.isEmpty() ? new SCSChannelConfig("", new ArrayList(), "", "", "", "", false, id, false, 0)
            : new SCSChannelConfig(publicChannels.getLast().asChannelConfig());
    newCC.setId(id);
    //alter address ports
    List<ChannelConfig.Address> addresses = newCC.getAddresses();
    for (ChannelConfig.Address address : addresses) {
      // Each copied port goes up by one, for example 9000 becomes 9001. A blank config has no
      // addresses, so nothing changes.
      address.setPort(address.getPort()+1);
    }
    newCC.setAdr(addresses);
    //alter user id
    String username = newCC.getUser();
    // Keeps the user name's suffix from its last dash onward. For example, "PUB-1-abc" on the
    // third channel becomes "PUB-3-abc", and a name with no dash, such as "", becomes "PUB-3".
    int lastDashIndex = username.lastIndexOf("-");
    String newName = "PUB-" + channelNumber;
    if (lastDashIndex >= 0) {
      newName += username.substring(lastDashIndex);
    }
    newCC.setUser(newName);

    addPublicChannel(newCC);
  }

  void addPublicChannel() {
    // The id uses the same 1-based number as the user name, so the second channel gets the id
    // "Public-2".
    addPublicChannel("Public-" + (publicChannels.size() + 1));

  }

  /**
   * Overwrites only the first public tab. It uses the private channel's addresses with each port
   * raised by 100, plus the same user, password and session-pass flag. With no tabs, nothing
   * changes.
   */
  private void deriveSettingsFromPrivateChannel() {
    final SCSChannelConfig ccsPriv = SettingsUtil.getPrivateConfig();
    //alter address ports
    List<ChannelConfig.Address> addresses = ccsPriv.getAddresses();
    for (ChannelConfig.Address address : addresses) {
      address.setPort(address.getPort() + 100);
    }
    String privateUsername = ccsPriv.getUser();
    String publicUsername = privateUsername;
    String password = ccsPriv.getPassword();
    boolean useOneTimePass = ccsPriv.getUseSessionPass();
    if (publicChannels.size() > 0) {
      final ChannelSettings publicChannel1setting = publicChannels.get(0);
      publicChannel1setting.setValues(addresses, publicUsername, password, useOneTimePass);
    }
  }

  void addPublicChannel(SCSChannelConfig cc) {
    // Each new tab takes its name from the channel id. That name is also the tab title.
    final ChannelSettings cs = new ChannelSettings(true, getController());
    String channelID = cc.getId();
    cs.setName(channelID);
    cs.load(cc);
    publicChannels.add(cs);
    tabPane.add(cs.getName(), cs);
    // Selecting the new tab fires the change listener, which recomputes the remove and derive
    // buttons.
    tabPane.setSelectedComponent(cs);

    // Remove stays disabled while only one tab exists.
    remove.setEnabled(tabPane.getTabCount() > 1);
  }

  /**
   * LinkedList.removeLast throws on an empty list. The remove button is enabled only when more
   * than one tab exists.
   */
  void removeLastPublicChannel() {
    final ChannelSettings cs = publicChannels.removeLast();
    tabPane.remove(cs);
  }

  @Override
  Logger getLog() {
    return log;
  }
  // Variables declaration - do not modify
  private JTabbedPane tabPane;
  private JButton remove;
  private JButton add;
  private JLabel jLabel1;
  private JButton deriveFromPrivateBtn;

  // End of variables declaration
  private void initComponents() {

    tabPane = new JTabbedPane();
    remove = new JButton();
    add = new JButton();
    // Uses the shared change indicator from SettingsPanel, so this label shows the controller's
    // changed state.
    jLabel1 = changeIndicator;
    deriveFromPrivateBtn = new JButton();

    remove.setText(org.openide.util.NbBundle.getMessage(PublicChannelPanel.class, "PublicChannelPanel.remove.text")); // NOI18N
    remove.addActionListener(new java.awt.event.ActionListener() {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        removeActionPerformed(evt);
      }
    });

    add.setText(org.openide.util.NbBundle.getMessage(PublicChannelPanel.class, "PublicChannelPanel.add.text")); // NOI18N
    add.addActionListener(new java.awt.event.ActionListener() {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        addActionPerformed(evt);
      }
    });

    jLabel1.setText(org.openide.util.NbBundle.getMessage(PublicChannelPanel.class, "PublicChannelPanel.jLabel1.text")); // NOI18N

    deriveFromPrivateBtn.setText(org.openide.util.NbBundle.getMessage(PublicChannelPanel.class, "PublicChannelPanel.deriveFromPrivateBtn.text")); // NOI18N
    deriveFromPrivateBtn.addActionListener(new java.awt.event.ActionListener() {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        deriveFromPrivateBtnActionPerformed(evt);
      }
    });

    GroupLayout layout = new javax.swing.GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(tabPane, GroupLayout.DEFAULT_SIZE, 564, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
            .addGap(0, 475, Short.MAX_VALUE))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addContainerGap(308, Short.MAX_VALUE)
            .addComponent(remove, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(add, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addGap(0, 0, Short.MAX_VALUE)
            .addComponent(deriveFromPrivateBtn, GroupLayout.PREFERRED_SIZE, 246, GroupLayout.PREFERRED_SIZE)))
            .addContainerGap()));

    // Gives add and remove the same width.
    layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{add, remove});

    layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addComponent(tabPane, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
            .addComponent(remove)
            .addComponent(add))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addGap(0, 26, Short.MAX_VALUE)
            .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE))
            .addGroup(layout.createSequentialGroup()
            .addComponent(deriveFromPrivateBtn)
            .addGap(0, 0, Short.MAX_VALUE)))));
  }

  private void addActionPerformed(java.awt.event.ActionEvent evt) {
    addPublicChannel();
    // Marking the controller as changed is what makes applyChanges store anything. The remove and
    // derive handlers do the same.
    this.controller.changed();
  }

  private void removeActionPerformed(java.awt.event.ActionEvent evt) {
    removeLastPublicChannel();
    this.controller.changed();
  }

  private void deriveFromPrivateBtnActionPerformed(java.awt.event.ActionEvent evt) {
    deriveSettingsFromPrivateChannel();
    this.controller.changed();
  }
}
