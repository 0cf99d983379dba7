package se.fennevik.tradingclient.common.util;

import javax.swing.Icon;

import org.openide.NotifyDescriptor;
import org.openide.util.ImageUtilities;

/**
 * Message kinds of the dialogs and notifications, with their NotifyDescriptor message type and
 * the platform's small dialog icon. PLAIN has no icon.
 */
public enum MessageType {

    INFO(NotifyDescriptor.INFORMATION_MESSAGE, "org/netbeans/modules/dialogs/info.png"),
    ERROR(NotifyDescriptor.ERROR_MESSAGE, "org/netbeans/modules/dialogs/error.gif"),
    QUESTION(NotifyDescriptor.QUESTION_MESSAGE, "org/netbeans/modules/dialogs/info.png"),
    WARNING(NotifyDescriptor.WARNING_MESSAGE, "org/netbeans/modules/dialogs/warning.gif"),
    PLAIN(NotifyDescriptor.PLAIN_MESSAGE, null);

    private final int notifyDescriptorType;
    private final String iconPath;

    private MessageType(int notifyDescriptorType, String iconPath) {
        this.notifyDescriptorType = notifyDescriptorType;
        this.iconPath = iconPath;
    }

    public int getNotifyDescriptorType() {
        return notifyDescriptorType;
    }

    public Icon getIcon() {
        return iconPath == null ? null : ImageUtilities.loadImageIcon(iconPath, false);
    }
}
