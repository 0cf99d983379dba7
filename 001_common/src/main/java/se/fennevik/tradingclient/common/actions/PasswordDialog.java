package se.fennevik.tradingclient.common.actions;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.openide.util.NbBundle;

/**
 * Panel asking for the password of a channel that prompts for it at login. It is shown as the
 * message of a NotifyDescriptor.
 */
@SuppressWarnings("serial")
public class PasswordDialog extends JPanel {

    private final JLabel channelLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(20);

    public PasswordDialog() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref,4dlu,pref:grow", ""), this);
        builder.setDefaultDialogBorder();
        builder.append(NbBundle.getMessage(PasswordDialog.class, "PasswordDialog.channel"), channelLabel);
        builder.append(NbBundle.getMessage(PasswordDialog.class, "PasswordDialog.password"), passwordField);
    }

    public void setChannelID(String channelID) {
        channelLabel.setText(channelID);
    }

    public String getCredential() {
        return new String(passwordField.getPassword());
    }
}
