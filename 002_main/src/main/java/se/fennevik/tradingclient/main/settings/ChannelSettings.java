/*
 * Builds the Swing form for one trading channel's connection settings and converts between that
 * form and SCSChannelConfig. The settings are the server list, user ID, local and remote names,
 * password, session-password flag, shared-credentials flag and SSL proxy port. load fills the
 * widgets from a config and asChannelConfig reads them back; the server list travels as host:port
 * lines in serverArea. The publicChannel flag, fixed at construction, changes the layout, the
 * bundle key prefix and which inputs are shown. Typing, item changes and "value" property changes
 * all pass through one shared listener, which calls the controller's changed method when a
 * controller is set.
 */
package se.fennevik.tradingclient.main.settings;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.ChannelConfig;
import se.fennevik.cf.scs.SCSChannelConfig;
import se.fennevik.tradingclient.common.editors.EditorFactory;

public class ChannelSettings extends JPanel {

    /**
     * Decides the shape of the panel: public channels show the private-channel-credentials box and
     * hide the SSL section, and only private channels get a titled border and the "private."
     * bundle prefix.
     */
    final boolean publicChannel;
    /**
     * Null when the panel is built through the public no-argument constructor, so every use checks
     * for null first.
     */
    final AbstractPanelController controller;
    private static final Logger log = LoggerFactory.getLogger(ChannelSettings.class.getName());
    /**
     * One listener instance is shared by every input, so all kinds of edit end in the same
     * settingsChanged path.
     */
    private final MyCompChangeListener compListener = new MyCompChangeListener();

    /** Creates the channel settings panel. */
    ChannelSettings(boolean publicChannel, AbstractPanelController controller) {
        // Must be set before myInitComponents, because the layout branches on it and the
        // overridden setName, called during setup, reads it to decide on the border.
        this.publicChannel = publicChannel;
        myInitComponents();
        if (publicChannel) {
            useSSLInput.setVisible(false);
        }
        // Assigned only after the widgets are built, so events fired before this line do not reach
        // a controller.
        this.controller = controller;

        // Key releases in these fields count as edits; keyTyped and keyPressed do nothing, so each
        // keystroke gives one notification.
        serverArea.addKeyListener(compListener);
        localnameInput.addKeyListener(compListener);
        userIDInput.addKeyListener(compListener);
        passwordInput.addKeyListener(compListener);
        sslPortInput.addKeyListener(compListener);
        userIDInput.addPropertyChangeListener("value", compListener); // only interested in value changes
        localnameInput.addPropertyChangeListener("value", compListener); // only interested in value changes
        remotenameInput.addPropertyChangeListener("value", compListener); // only interested in value changes
        useMainCredentials.addPropertyChangeListener("value", compListener); // only interested in value changes
        passwordInput.addPropertyChangeListener("value", compListener); // only interested in value changes
        useDigipassInput.addPropertyChangeListener("value", compListener); // only interested in value changes
        serverArea.addPropertyChangeListener("value", compListener); // only interested in value changes

        // TAB inserts a line break in the server list
        final JTextComponent.KeyBinding[] defaultBindings = {
            new JTextComponent.KeyBinding(
                KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0),
                DefaultEditorKit.insertBreakAction)
        };
        // Binding TAB to the insert-break action in the area's own keymap makes TAB start a new
        // line, so each address lands on its own line.
        JTextComponent.loadKeymap(serverArea.getKeymap(), defaultBindings, serverArea.getActions());
    }

    /**
     * Builds a private-channel panel with no controller, so edits are logged but reported to
     * nobody.
     */
    public ChannelSettings() {
        this(false, null);
    }

    /**
     * Writes one address per line using Address.toString, unlike load, which writes host:port
     * itself; the local and remote names, shared-credentials and SSL inputs keep their current
     * values.
     */
    public void setValues(List<ChannelConfig.Address> addresses, String username,
            String password, boolean useOneTimePass) {

        serverArea.setText("");
        for (ChannelConfig.Address address : addresses) {
            serverArea.append(address.toString() + "\n");
        }

        userIDInput.setText(username);
        passwordInput.setText(password);
        useDigipassInput.setSelected(useOneTimePass);
    }

    /**
     * Builds 23 rows: eleven pairs of a 2dlu gap and a preferred-height row, plus a closing gap,
     * so content rows have the even numbers 2 to 22. The row group gives rows 2, 6, 8, 10, 12, 14,
     * 16 and 18 one common height; row 4, which holds the server list, is left out so it can be
     * taller.
     */
    private static FormLayout createLayout() {
        StringBuilder rows = new StringBuilder(100);
        final int noOfRows = 11;
        for (int i = 0; i < noOfRows; i++) {
            rows.append(ONE_ROW).append(",");
        }
        rows.append("2dlu:none");
        FormLayout layout = new FormLayout(COLS,
            rows.toString());
        layout.setRowGroups(new int[][]{{2, 6, 8, 10, 12, 14, 16, 18}});
        return layout;
    }

    /**
     * Prefixes the key by channel type, so key "x" is read as "public.x" or "private.x" from this
     * class's bundle.
     */
    String getBundleValue(String s) {
        String chPrefix;
        if (publicChannel) {
            chPrefix = "public.";
        } else {
            chPrefix = "private.";
        }
        return NbBundle.getMessage(ChannelSettings.class, chPrefix + s);
    }

    /**
     * True only when the bundle text equals "true" ignoring case; any other text gives false.
     */
    boolean getBooleanBundleValue(String s) {
        String selected = getBundleValue(s);
        boolean val = "true".equalsIgnoreCase(selected);
        return val;
    }

    /**
     * The channel id is the component name, so setName in load changes the id that asChannelConfig
     * writes and the credential channel id it uses when the box is clear.
     */
    String getChannelID() {
        return getName();
    }

    /**
     * Only an empty server text fails; its contents are not parsed here, so a text with no
     * host:port entry still passes.
     */
    boolean valid() {
        if (serverArea.getText().isEmpty()) {
            return false;
        }
        return true;
    }

    void load(SCSChannelConfig cc) {
        List<ChannelConfig.Address> addresses;
        addresses = cc.getAddresses();
        // Writes one host:port line per address, the same form asChannelConfig splits back; hosts
        // a:1 and b:2 give "a:1\nb:2\n".
        StringBuilder sb = new StringBuilder();
        for (ChannelConfig.Address address : addresses) {
            sb.append(address.getHost())
                    .append(":")
                    .append(address.getPort())
                    .append('\n');
        }
        serverArea.setText(sb.toString());

        // A remote name other than the literal "NGM" is only logged; it is still shown and kept.
        if (!cc.getRemoteName().equals("NGM"))
        {
           log.warn("RemoteName is not NGM, it was {}", cc.getRemoteName());
        }
        remotenameInput.setText(cc.getRemoteName());

        userIDInput.setText(cc.getUser());
        localnameInput.setText(cc.getLocalName());
        passwordInput.setText(cc.getPassword());
        useDigipassInput.setSelected(cc.getUseSessionPass());
        // Ticked when the credentials come from another channel id, which matches asChannelConfig
        // storing this panel's own id when the box is clear.
        useMainCredentials.setSelected(!Objects.equals(cc.getCredentialsChannelId(), cc.getId()));
        useSSLInput.setSelected(cc.getUseSSL());
        sslPortInput.setText(Integer.toString(cc.getSSLBindPort()));

        // setSelected fires no action event, so sslCheckboxListener does not run here and the port
        // field's enabled state is set by hand.
        sslPortInput.setEnabled(useSSLInput.isSelected());
        // Renames the panel to the config id, which also retitles the border of a private panel.
        setName(cc.getId());
        // A public channel that uses another channel's credentials cannot edit the password or
        // session-pass flag here.
        if (!Objects.equals(cc.getCredentialsChannelId(), cc.getId()) && publicChannel) {
            useDigipassInput.setEnabled(false);
            passwordInput.setEnabled(false);
        }
    }
    /**
     * Matches the whole string as three dash-separated parts with no dash inside any part; group 1
     * is the first two parts joined by their dash.
     */
    final Pattern localPat = Pattern.compile("([^-]+-[^-]+)-([^-]+)");

    /**
     * Derives a local name from the user ID: "AB-CD-EF" gives "AB-CD", while "AB-CD" or "A-B-C-D"
     * do not match and yield the error text.
     */
    String parseLocalname() {
        String username = userIDInput.getText();
        Matcher m = localPat.matcher(username);
        boolean matched = m.matches();
        String localName;
        if (matched) {
            localName = m.group(1);
        } else {
            localName = "Error: Not Defined";
        }
        return localName.trim();
    }

    /**
     * Reads every input back into a new SCSChannelConfig; bad numbers do not fail but fall back to
     * port 1234.
     */
    public SCSChannelConfig asChannelConfig() {
        String servSettings = serverArea.getText();
        servSettings = servSettings.trim();
        log.debug("Parsing and storing server setting {}", servSettings);

        // Splits on any single whitespace character or comma, so "a:1, b:2" gives "a:1", "" and
        // "b:2"; the empty piece has no colon and is skipped below.
        String[] servers = servSettings.split("\\s|,");
        List<ChannelConfig.Address> addresses = new ArrayList<>();

        for (String addressStr : servers) {
            // Entries without a colon are dropped and extra parts are ignored, so "h:1:2" becomes
            // host h with port 1, and "h:x" gets port 1234.
            String[] pair = addressStr.trim().split(":");
            if (pair.length >= 2) {
                String host = pair[0];
                int port;
                try {
                    port = Integer.parseInt(pair[1]);
                } catch (NumberFormatException nfe) {
                    port = 1234;
                }
                ChannelConfig.Address cca = new ChannelConfig.Address(host, port);
                addresses.add(cca);
            }
        }

        String localName = localnameInput.getText().trim();
        String userName = userIDInput.getText().trim();
        // Built from getPassword's char array without trimming, so spaces in the password are
        // kept.
        String pwd = new String(passwordInput.getPassword());

        String remoteName = remotenameInput.getText().trim();

        final boolean sessionPwd = useDigipassInput.isSelected();
        final boolean useMainCredentials = this.useMainCredentials.isSelected();
        // With the box ticked, the credentials belong to the private channel's id; otherwise they
        // belong to this panel's own id.
        final String credentialChannelId = useMainCredentials ? SettingsUtil.getPrivateChannelId()
                : getChannelID();
        final boolean useSSL = useSSLInput.isSelected();
        int sslPort;
        try {
            // The text is not trimmed, so surrounding spaces also make it fall back to 1234.
            sslPort = Integer.parseInt(sslPortInput.getText());
        } catch (NumberFormatException nfe) {
            sslPort = 1234;
        }
        return new SCSChannelConfig(getChannelID(), addresses, localName, remoteName, userName, pwd, sessionPwd,
                credentialChannelId, useSSL, sslPort);
    }

    /**
     * Runs on every rename, including the ones from myInitComponents and load; a private panel's
     * border always shows its current name, and a public panel gets no border.
     */
    @Override
    public void setName(String name) {
        super.setName(name);
        if (!publicChannel) {
            setBorder(BorderFactory.createTitledBorder(getName()));
        }
    }
    /**
     * Column 2 holds the labels, column 4 the main inputs and columns 5 and 6 the check boxes
     * beside them; of these, only column 4 grows.
     */
    private static final String COLS =
            "4dlu,right:max(30dlu;pref),4dlu, fill:60dlu:grow(0.3),fill:60dlu:grow(0.0),fill:60dlu:grow(0.0),4dlu,";
    /**
     * One gap row followed by one content row; createLayout repeats this pair.
     */
    private static final String ONE_ROW = "2dlu:none,pref:none";

    /**
     * Label texts come from bundle keys without the public or private prefix, so both kinds of
     * panel share them.
     */
    private void myInitComponents() {
        FormLayout layout = createLayout();
        PanelBuilder pb = new PanelBuilder(layout, this);
        String userLTxt = NbBundle.getMessage(ChannelSettings.class,
                "ChannelSettings.userIDLabel.text");
        String localCompIdLTxt = NbBundle.getMessage(ChannelSettings.class,
                "ChannelSettings.LocalCompIdLabel.text");
        String remoteCompIdLTxt = NbBundle.getMessage(ChannelSettings.class,
                "ChannelSettings.RemoteCompIdLabel.text");
        String passLTxt = NbBundle.getMessage(ChannelSettings.class,
                "ChannelSettings.passwordLabel.text");
        String serverTitleTxt = NbBundle.getMessage(ChannelSettings.class,
                "ChannelSettings.serverTitle.text");
        String credentialTitleTxt = NbBundle.getMessage(ChannelSettings.class,
                "ChannelSettings.credentialTitle.text");
        String sslProxyTitleTxt = NbBundle.getMessage(ChannelSettings.class,
                "ChannelSettings.sslProxyTitle.text");
        String useDigiTxt = NbBundle.getMessage(ChannelSettings.class,
                "ChannelSettings.useDigipassInput.text");
        String usePrivateChannelCredentialsTxt = NbBundle.getMessage(ChannelSettings.class,
                "ChannelSettings.usePrivateChannelCredentials.text");
        String useSSLTxt = NbBundle.getMessage(ChannelSettings.class,
                "ChannelSettings.useSSLInput.text");
        String useSSLTooltip = NbBundle.getMessage(ChannelSettings.class,
                "ChannelSettings.useSSLInput.tooltip");
        String alwaysResetTxt = NbBundle.getMessage(ChannelSettings.class,
                "ChannelSettings.alwaysResetInput.text");
        String sslPortTxt = NbBundle.getMessage(ChannelSettings.class,
                "ChannelSettings.sslPort.text");

        userIDLabel = new JLabel(userLTxt);
        userIDInput = EditorFactory.createUserIDTextField(null);
        localCompIDLabel = new JLabel(localCompIdLTxt);
        remoteCompIDLabel = new JLabel(remoteCompIdLTxt);
        sslPortLabel = new JLabel(sslPortTxt);
        sslPortInput = EditorFactory.createPortTextField();
        passwordLabel = new JLabel(passLTxt);
        passwordInput = new JPasswordField();
        useDigipassInput = new JCheckBox();
        useDigipassInput.setText(useDigiTxt);
        useDigipassInput.addItemListener(compListener);
        useMainCredentials = new JCheckBox();
        useMainCredentials.setText(usePrivateChannelCredentialsTxt);
        useMainCredentials.addItemListener(compListener);
        // Reads the private channel's config on each click. Ticking copies its password and
        // session-pass flag into this panel, and while the box is ticked both inputs stay
        // disabled, so the copied values are what asChannelConfig saves.
        useMainCredentials.addActionListener((e) -> {
            final SCSChannelConfig privateConfig = SettingsUtil.getPrivateConfig();
            final boolean useSessionPass = privateConfig.getUseSessionPass();

            if (useMainCredentials.isSelected()) {
                useDigipassInput.setSelected(useSessionPass);
                passwordInput.setText(privateConfig.getPassword());
            }

            useDigipassInput.setEnabled(! useMainCredentials.isSelected());
            passwordInput.setEnabled(! useMainCredentials.isSelected());
        });
        useSSLInput = new JCheckBox();
        useSSLInput.setText(useSSLTxt);
        useSSLInput.setToolTipText(useSSLTooltip);
        useSSLInput.addItemListener(compListener);
        // Action events come from clicks, so the port field follows the box interactively, while
        // load syncs it separately.
        useSSLInput.addActionListener(sslCheckboxListener);
        alwaysResetInput = new JCheckBox(alwaysResetTxt);
        alwaysResetInput.addItemListener(compListener);
        serverArea = new JTextArea();
        serverArea.setColumns(30);
        serverArea.setRows(4);
        JScrollPane jsp = new JScrollPane(serverArea);
        jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        localnameInput = EditorFactory.createASCIIOnlyTextField(null);
        remotenameInput = EditorFactory.createASCIIOnlyTextField(null);

        // Sets the initial name and, for a private panel, the first titled border; publicChannel
        // is already set at this point.
        setName("Channel");   // NOI18N

        CellConstraints cc = new CellConstraints();
        // Content goes on the even rows from createLayout, moving down two rows per line.
        int row = 2;
        int col = 2;
        // The separator spans from column 2 to the next-to-last column.
        pb.addSeparator(serverTitleTxt, cc.xywh(col, row, layout.getColumnCount() - 2, 1));
        row = row + 2;
        pb.add(jsp, cc.xywh(col + 2, row, 1, 1));
        row = row + 2;
        pb.addSeparator(credentialTitleTxt, cc.xywh(col, row, layout.getColumnCount() - 2, 1));
        row = row + 2;
        pb.add(userIDLabel, cc.xy(col, row));
        pb.add(userIDInput, cc.xywh(col + 2, row, 1, 1));
        userIDLabel.setVerticalAlignment(SwingConstants.TOP);
        row = row + 2;
        pb.add(localCompIDLabel, cc.xy(col, row));

        pb.add(localnameInput, cc.xywh(col + 2, row, 1, 1));
        localCompIDLabel.setVerticalAlignment(SwingConstants.TOP);

        row = row + 2;
        pb.add(remoteCompIDLabel, cc.xy(col, row));
        pb.add(remotenameInput, cc.xywh(col + 2, row, 1, 1));
        remoteCompIDLabel.setVerticalAlignment(SwingConstants.TOP);

        // Only public panels get the shared-credentials row, which moves the password row down by
        // two.
        if (publicChannel) {
            row = row + 2;
            pb.add(useMainCredentials, cc.xyw(4, row, 1));
        }

        row = row + 2;
        pb.add(passwordLabel, cc.xy(col, row));
        pb.add(passwordInput, cc.xy(col + 2, row));
        pb.add(useDigipassInput, cc.xyw(col + 3, row, 2));

        // The SSL proxy section exists only on private panels; the constructor also hides
        // useSSLInput on public ones.
        if (!publicChannel) {
            row = row + 2;
            pb.addSeparator(sslProxyTitleTxt, cc.xywh(col, row, layout.getColumnCount() - 2, 1));

            row = row + 2;
            pb.add(sslPortLabel, cc.xy(col, row));
            pb.add(sslPortInput, cc.xyw(col + 2, row, 1));
            pb.add(useSSLInput, cc.xy(col + 3, row));
        }
    }

    private void activateCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Called after settingsChanged for every item event, so when a controller is set each
     * check-box change reports changed twice.
     */
    private void useDigipassInputItemStateChanged(ItemEvent evt) {
        if (controller != null) {
            controller.changed();
        }
    }

    /**
     * Keeps the port field and its label enabled only while SSL is ticked.
     */
    private ActionListener sslCheckboxListener = new ActionListener() {

        boolean useSSL;
        @Override
        public void actionPerformed(ActionEvent e) {
            useSSL = useSSLInput.isSelected();
            sslPortInput.setEnabled(useSSL);
            sslPortLabel.setEnabled(useSSL);
        }
    };

    /**
     * Turns property, key and item events from all inputs into settingsChanged calls.
     */
    private class MyCompChangeListener implements PropertyChangeListener, KeyListener, ItemListener {

        public MyCompChangeListener() {
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (controller != null) {
                settingsChanged();
            }
        }

        @Override
        public void itemStateChanged(ItemEvent evt) {
            settingsChanged();
            ChannelSettings.this.useDigipassInputItemStateChanged(evt);
        }

        /**
         * A panel built without a controller, by the public constructor, has nobody to tell.
         */
        private void settingsChanged() {
            log.info("Settings changed by user for "+getChannelID());
            if (controller != null) {
                controller.changed();
            }
        }

        @Override
        public void keyTyped(KeyEvent e) {
        }

        @Override
        public void keyPressed(KeyEvent e) {
        }

        /**
         * Only the release is used, so a typed key is reported once rather than on press and type
         * as well.
         */
        @Override
        public void keyReleased(KeyEvent e) {
            settingsChanged();
        }
    }
    private JCheckBox alwaysResetInput;
    private JTextArea serverArea;
    private JPasswordField passwordInput;
    private JLabel passwordLabel;
    private JCheckBox useDigipassInput;
    private JCheckBox useMainCredentials;
    private JCheckBox useSSLInput;
    private JFormattedTextField userIDInput;
    private JLabel userIDLabel;

    private JLabel localCompIDLabel;
    private JLabel remoteCompIDLabel;
    private JTextField localnameInput;
    private JTextField remotenameInput;

    private JLabel sslPortLabel;
    private JTextField sslPortInput;
}
