/*
 * Builds a CFConnectionService from the persisted settings and forwards every NGMConnectionService
 * call to it. The same object also registers as service listener and SSL proxy listener, so
 * connection, synchronization, disk and SSL events become status-bar text, error-log entries or
 * error dialogs. The constructor must finish first: it loads default preferences, creates the
 * delegate, attaches this object as listener, and seeds the data model's white list from the
 * stored instrument filter. Fatal errors all end in displayFatalError, which picks dialog text by
 * error kind; for errors that ask for a restart it adds a Restart button that clears the cache,
 * disconnects each channel and exits with a restart mark.
 */
package se.fennevik.tradingclient.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.swing.BoundedRangeModel;
import javax.swing.JButton;

import org.openide.LifecycleManager;
import org.openide.NotifyDescriptor;
import org.openide.awt.StatusDisplayer;
import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.DisconnectReason;
import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.cf.fms.service.ServerTime;
import se.fennevik.cf.scs.CFConnectionService;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.ChannelListener;
import se.fennevik.cf.scs.DataModel;
import se.fennevik.cf.scs.EventUnicaster;
import se.fennevik.cf.scs.FatalError;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.PublicChannel;
import se.fennevik.cf.scs.SCSChannelConfig;
import se.fennevik.cf.scs.ServiceListener;
import se.fennevik.cf.ssl.SSLProxy;
import se.fennevik.cf.ssl.SSLProxyListener;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.util.MessageUtil;
import se.fennevik.tradingclient.main.settings.SettingsUtil;

/**
 * Two roles share one instance: a pass-through connection service, and the receiver of that
 * service's own events, because the constructor registers this object on the delegate for both
 * listener kinds.
 */
public class TCConnectionServiceImpl implements NGMConnectionService, ServiceListener, SSLProxyListener {

    private static final Logger log = LoggerFactory.getLogger(TCConnectionServiceImpl.class.getName());
    /**
     * Assigned exactly once in the constructor; all forwarding methods and the restart button's
     * handler reach the server side through it.
     */
    final NGMConnectionService delegate;

    /**
     * Any Throwable raised here is printed to standard out, logged, shown in an exception dialog
     * and then rethrown, so a failed setup never yields a half-built instance.
     */
    public TCConnectionServiceImpl() {
        try {
            // A failure to install default preferences is only logged, and construction goes on
            // with whatever getNGMServiceDefaults and the channel configs then return.
            try {
                SettingsUtil.setupDefaultPreferences();
            } catch (Exception e) {
                log.warn("Error setting up default-preferences", e);
            }

            Properties pref = SettingsUtil.getNGMServiceDefaults();
            SCSChannelConfig privConfig = SettingsUtil.getPrivateConfig();
            List<SCSChannelConfig> pubConfig = SettingsUtil.getPublicConfig();
            delegate = new CFConnectionService(pref, privConfig, pubConfig);
            // Registration happens before any connection is opened, so this object sees the
            // delegate's first events; addServiceListener is final, so a subclass cannot change
            // this call during construction.
            addServiceListener(this);
            delegate.addSSLProxyListener(this);
            
            //Update the local model-white-list with persisted SEGMENTS
            List<String> list = new ArrayList<String>();
              // The stored filter may be separated by semicolons or commas, for example "A; B,C"
              // splits into "A", " B", "C" and is trimmed to A, B, C.
              String[] allMarketSegments = SettingsUtil.getChannelPref().get("scs.instrument.filter", "").split(";|,");
              // String.split on an empty filter returns one empty element, so a length of one is
              // accepted only when that element is non-empty; this keeps an empty setting from
              // producing a white list holding "".
              if (allMarketSegments.length <= 1){                
                  if (allMarketSegments.length == 1 && !allMarketSegments[0].equals("")) // empty list in properties file                   
                      list.add(allMarketSegments[0].trim());
                  }
              else{
                  for (String marketSegment : allMarketSegments){
                    list.add(marketSegment.trim());                                                
                  }
              }
              // The list replaces the white list on the data model's inner delegate, so only the
              // persisted segments are kept from the start.
              delegate.getDataModel().getDelegate().setWhiteList(list);            
        } catch (Throwable e) {
            e.printStackTrace(System.out);
            log.error("Error in TCConnectionServiceImpl constructor " + e.getMessage(), e);
            MessageUtil.showExceptionDialog(e, "Failed to initialize communication layer");
            throw e;
        }
    }

    @Override
    public String toString() {
        return "TCConnectionService";
    }

    public boolean isUsedLocalCache() {
        return delegate.isUsedLocalCache();
    }

    public boolean getConfirmQuoteRequestReplay() {
        return delegate.getConfirmQuoteRequestReplay();
    }

    public void setConfirmQuoteRequestReplay(boolean confirm) {
        delegate.setConfirmQuoteRequestReplay(confirm);
    }

    public boolean storeStateToDisk(BoundedRangeModel model) throws IllegalStateException {
        return delegate.storeStateToDisk(model);
    }

    /**
     * The prompt is handled by the channel looked up through the delegate, not by the service
     * itself.
     */
    public boolean promptForPassword(String channelID) throws IllegalArgumentException {
        Channel channel = getChannel(channelID);
        return channel.promptForPassword();
    }

    public void resetPrivateSettings(SCSChannelConfig config) {
        delegate.resetPrivateSettings(config);
    }

    public void resetPublicSettings(List<SCSChannelConfig> configs) {
        delegate.resetPublicSettings(configs);
    }

    public void resetSettings(SCSChannelConfig config, List<SCSChannelConfig> configs) {
        delegate.resetSettings(config, configs);
    }

    public void removeServiceListener(ServiceListener listener) {
        delegate.removeServiceListener(listener);
    }

    /**
     * Unlike logoutAll, which the delegate performs, this calls disconnect directly on the channel
     * for each ID the delegate reports; the restart button relies on it before exiting.
     */
    public void forceDisconnectAll() {
        Collection<String> allChannelIDs = delegate.getAllChannelIDs();
        Iterator<String> iter = allChannelIDs.iterator();
        while (iter.hasNext()) {
            String channelId = iter.next();
            delegate.getChannel(channelId).disconnect();
        }
    }

    /**
     * Blocks the caller until the delegate's logout finishes; an interrupt surfaces as
     * InterruptedException.
     */
    public boolean logoutAllAndWait() throws InterruptedException {
        return delegate.logoutAllAndWait();
    }

    public boolean logoutAll() {
        return delegate.logoutAll();
    }

    public boolean isSomeConnected() {
        return delegate.isSomeConnected();
    }

    public boolean isDisconnected() {
        return delegate.isDisconnected();
    }

    public boolean hasState() {
        return delegate.hasState();
    }

    public String getUserID() {
        return delegate.getUserID();
    }

    public String getTraderGroupID() {
        return delegate.getTraderGroupID();
    }

    public String getParticipantID() {
        return delegate.getParticipantID();
    }

    public DataModel getDataModel() {
        return delegate.getDataModel();
    }

    /**
     * Declared final because the constructor calls it, so an override could not run against a
     * partly built subclass.
     */
    final public void addServiceListener(ServiceListener listener) {
        delegate.addServiceListener(listener);
    }

    public Collection<String> getAllChannelIDs() {
        return delegate.getAllChannelIDs();
    }

    public Channel getChannel(String channelID) {
        return delegate.getChannel(channelID);
    }

    public boolean clearCache() throws IllegalStateException {
        return delegate.clearCache();
    }

    public PublicChannel getPublicChannel() {
        return delegate.getPublicChannel();
    }

    public PrivateChannel getPrivateChannel() {
        return delegate.getPrivateChannel();
    }

    public Channel getGlobalChannel() {
        return delegate.getGlobalChannel();
    }

    public EventUnicaster getEventUnicaster() {
        return delegate.getEventUnicaster();
    }

    public void addSSLProxyListener(SSLProxyListener listener) {
        delegate.addSSLProxyListener(listener);
    }

    public void removeSSLProxyListener(SSLProxyListener listener) {
        delegate.removeSSLProxyListener(listener);
    }
    //Eventhandling
    void displayNoServiceFoundDialog() {

        // Wraps the missing-service case in a FatalError with localized texts and a
        // NullPointerException cause, so it is shown through the same dialog path as errors
        // reported by the delegate.
        FatalError fatalError = new FatalError(null,
                NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.NoConnectionError.subType"),
                NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.NoConnectionError.detailedMsg"),
                new NullPointerException("No Service"));
        displayFatalError(fatalError);
    }
    /**
     * Latch that lets a FAST_TEMPLATE error open a dialog only once for this instance; nothing
     * resets it, so later template errors are silently dropped.
     */
    boolean hasDisplayedTemplateError = false;

    /**
     * Chooses heading and advice by error kind, builds a three-line message, attaches buttons
     * depending on whether a restart is requested, and hands the dialog to MessageUtil.showLater.
     */
    void displayFatalError(FatalError fatalError) {
        String logFile = null;
        try {
            // The log file path is appended to the advice for restart and communication errors so
            // the user can locate it; "???" stands in when the file cannot be found.
            logFile = SettingsUtil.getLogFile().getAbsolutePath();
        } catch (FileNotFoundException e) {
            logFile = "???";
        }
        String errorType;
        String advice;
        // The template type is tested before the restart flag, so a template error that also asks
        // for a restart gets template text, yet still receives the Restart button below because
        // that choice looks only at getShouldRestart.
        if (fatalError.type == FatalError.Type.FAST_TEMPLATE) {
            if (hasDisplayedTemplateError) {
                return;
            }
            hasDisplayedTemplateError = true;
            errorType = NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.FastTemplateError.type");
            advice = NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.FastTemplateError.advice");
        } else if (fatalError.getShouldRestart()) {
            errorType = NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.FatalWithRestartError.type");
            advice = NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.FatalWithRestartError.advice") + "\n" + logFile;
        } else {
            errorType = NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.CommError.type");
            advice = NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.CommError.advice") + "\n" + logFile;
        }

        // Message layout is subType, detailedMsg and advice, each on its own line.
        StringBuilder message = new StringBuilder();
        message.append(fatalError.subType).append("\n");
        message.append(fatalError.detailedMsg).append("\n");
        message.append(advice);
        Object[] options;
        int optionType;
        int msgType = NotifyDescriptor.ERROR_MESSAGE;
        // All three buttons are created up front, though each dialog uses either Restart with
        // Cancel or OK alone.
        JButton restart = new JButton(NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.errorDlg.restartBtn"));
        JButton cancel = new JButton(NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.errorDlg.cancelBtn"));
        JButton ok = new JButton(NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.errorDlg.okBtn"));

        // Both branches pass OK_CANCEL_OPTION; what the user actually sees is decided by the
        // explicit options array.
        if (fatalError.getShouldRestart()) {
            optionType = NotifyDescriptor.OK_CANCEL_OPTION;
            options = new Object[]{restart, cancel};
            restart.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {

                    try {
                        // A cache that cannot be cleared is only logged, because the restart must
                        // still go ahead.
                        delegate.clearCache();
                    } catch (IllegalStateException e) {
                        log.warn("Failed to clear cache:" + e.getMessage(), e);
                        // Continue with the restart
                    }
                    log.info("Will Restart");
                    // The restart mark is set before disconnecting and exiting, so the platform
                    // restarts once exit completes.
                    LifecycleManager.getDefault().markForRestart();
                    forceDisconnectAll();
                    // This check only logs; exit is called whether or not the global channel
                    // reports itself disconnected.
                    if (!getGlobalChannel().isDisconnected()) {
                        log.warn("Suspected bug all channels are not disconnected when receieving FatalError with getShouldRestart set to true");
                    }
                    LifecycleManager.getDefault().exit();

                }
            });

        } else {
            optionType = NotifyDescriptor.OK_CANCEL_OPTION;
            options = new Object[]{ok};

        }
        // The "Restart" string is passed as the initial value while the options themselves are
        // button objects.
        NotifyDescriptor nd = new NotifyDescriptor(message,
                errorType, optionType, msgType, options, "Restart");

        MessageUtil.showLater(nd);
    }
    /**
     * DI and EI are the importance values passed to StatusDisplayer.setStatusText, with errors
     * given the higher value of 20.
     */
    public final int DI = 10;  //Default StusDisplayer Importance
    public final int EI = 20; //Default StusDisplayer Importance for Errors
    /**
     * Millisecond delays for StatusDisplayer.Message.clear: CLEAR_FAST is 10 000 ms and CLEAR_SLOW
     * is 3 × 10 000 = 30 000 ms.
     */
    final int CLEAR_FAST = 10 * 1000;
    final int CLEAR_SLOW = 3 * CLEAR_FAST;

    /**
     * A delegate-reported fatal error gets both a temporary status message naming its subType and
     * the full dialog from displayFatalError.
     */
    public void fatalError(FatalError error) {
        TCUtilities.showTmpErrorStatusMsg(NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.statusMsg.fatalError", error.subType), 30);
        displayFatalError(error);
    }

    public void privateSettingsChanged() {
        TCUtilities.showStatusMsg(NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.statusMsg.privateSettingsChanged"));
    }

    public void publicSettingsChanged() {
        TCUtilities.showStatusMsg(NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.statusMsg.publicSettingsChanged"));
    }

    public void preferencesChanged() {
        TCUtilities.showStatusMsg(NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.statusMsg.preferencesChanged"));
    }

    public void saveToDiskFailed(String reason) {
        // Passes DI as the second argument to showTmpErrorStatusMsg, where fatalError passes 30
        // and synchronizationFromDiskFailed passes 5.
        TCUtilities.showTmpErrorStatusMsg(NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.statusMsg.saveToDiskFailed", reason), DI);

    }

    public void saveToDiskSucess(long time) {
        TCUtilities.showStatusMsg(NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.statusMsg.saveToDiskSucess", time));
    }

    public void synchronizationFromDiskFailed(String reason) {
        TCUtilities.showTmpErrorStatusMsg(NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.statusMsg.syncFromDiskFailed", reason), 5);
    }

    public void synchronizationFromDiskSucess(long timeMS) {
        TCUtilities.showStatusMsg(NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.statusMsg.syncFromDiskSucess", timeMS));
    }

    public void synchronizingFromDisk() {
        TCUtilities.showStatusMsg(NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.statusMsg.syncFromDisk"));

    }

    /**
     * The connecting notice disappears after CLEAR_FAST, 10 seconds, unless another status text
     * replaces it first.
     */
    public void connecting(Channel channel) {
        StatusDisplayer.Message m = StatusDisplayer.getDefault().setStatusText(NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.statusMsg.channelConnecting"), DI);
        m.clear(CLEAR_FAST);
    }

    /**
     * The text depends on whether the channel reports itself connected once ready: connected
     * yields the all-connected message, otherwise the some-failed message.
     */
    public void channelReady(Channel channel) {
        String msg;
        if (channel.isConnected()) {
            msg = NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.statusMsg.loginCompleteAllConnected");
        } else {
            msg = NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.statusMsg.loginCompleteSomeFailed");
        }
        StatusDisplayer.Message m = StatusDisplayer.getDefault().setStatusText(msg, DI);
        m.clear(CLEAR_FAST);
    }

    /**
     * Only leaf channels are reported; for others the method returns before touching the status
     * bar or log.
     */
    public void connectFailed(Channel channel, ChannelListener.ConnectFailedReason reason) {
        if (!channel.isLeafChannel()) {
            return;
        }
        StatusDisplayer.Message m = StatusDisplayer.getDefault().setStatusText(NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.statusMsg.connectFailed", channel.getChannelID(), reason), DI);
        // Failures stay visible for CLEAR_SLOW, 30 seconds, three times as long as ordinary
        // notices.
        m.clear(CLEAR_SLOW);

        String channelType = channel.isPublic() ? "Pub." : "Priv.";
        String title = "Failed to connect";
        String channelMsg = channelType + " Channel:" + channel.getChannelID();

        String msg = "Reason:" + reason;
        String status = "Status:" + channel.getStatus();
        String advice = "";
        // ERROR_REQUESTING_LOGIN and SYSTEM_ERROR share one advice text; REMOTE_DISCONNECT and
        // ALREADY_CONNECTED insert the current user ID into theirs; any other reason leaves advice
        // empty.
        switch (reason) {
            case REMOTE_DISCONNECT:
                advice = NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.connectFailedReason.remoteDisconnect", TCUtilities.getUserID());
                break;
            case ALREADY_CONNECTED:
                advice = NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.connectFailedReason.alreadyConnected", TCUtilities.getUserID());
                break;
            case BAD_HOST_NAME:
                advice = NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.connectFailedReason.badHostName");
                break;
            case CLOSED_CHANNEL:
                advice = NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.connectFailedReason.closedChannel");
                break;
            case CONNECTION_REFUSED:
                advice = NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.connectFailedReason.connectionRefused");
                break;
            case ERROR_REQUESTING_LOGIN:
            case SYSTEM_ERROR:
                advice = NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.connectFailedReason.systemError");
                break;
            case INVALID_CREDENTIAL:
                advice = NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.connectFailedReason.invalidCredential");
                break;
            case LOGONS_NOT_ALLOWED:
                advice = NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.connectFailedReason.logonsNotAllowed");
                break;
            case LOGIN_INTERRUPTED:
                advice = NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.connectFailedReason.loginInterrupted");
                break;
            case UNRESOLVED_HOST_NAME:
                advice = NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.connectFailedReason.unresolvedHostName");
                break;
            default:
                //Do Nothing
                break;
        }
        // For a private channel "X" failing with BAD_HOST_NAME the logged text reads "Priv.
        // Channel:X", "Reason:BAD_HOST_NAME", "Status:" plus the channel status, then the bad-host
        // advice, on four lines.
        String message = channelMsg + "\n" + msg + "\n" + status + "\n" + advice;

        // The full report goes only to the error log; the user sees just the short status-bar text
        // set above.
        log.error(message);

    }

    /**
     * When a market model wrap is supplied, its short description is appended to the verbose text;
     * the status message is prefixed with the channel ID.
     */
    public void dataReceived(Channel channel, String verbose, MarketModelWrap wrap) {
        if (wrap != null) {
            verbose = verbose + " " + TCUtilities.getShortDescription(wrap);
        }
        TCUtilities.showStatusMsg(channel.getChannelID() + " " + verbose);

    }

    /**
     * The disconnect reason enum is shown in the status text, while verboseReason is not used
     * here.
     */
    public void disconnected(Channel channel, String verboseReason, DisconnectReason disconnectReason) {
        StatusDisplayer.Message m = StatusDisplayer.getDefault().setStatusText(NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.statusMsg.channelDisconnected", channel.getChannelID(), disconnectReason), DI);
        m.clear(CLEAR_FAST);

    }

    public void loggedIn(Channel channel) {
        StatusDisplayer.Message m = StatusDisplayer.getDefault().setStatusText(NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.statusMsg.channelLoggedIn", channel.getChannelID()), DI);
        m.clear(CLEAR_FAST);
    }

    public void modelCleared(Channel channel) {
        StatusDisplayer.Message m = StatusDisplayer.getDefault().setStatusText(NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.statusMsg.channelModelCleared", channel.getChannelID()), DI);
        m.clear(CLEAR_FAST);
    }

    /**
     * A failed server sync is shown with error importance EI for 30 seconds, and a log entry is
     * written holding the fail reason and the channel's full status joined line by line under a
     * "Status" heading.
     */
    public void synchronizationFromServerFailed(Channel channel, String failReason) {
        StatusDisplayer.Message m = StatusDisplayer.getDefault().setStatusText(NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.statusMsg.channelSyncFailed", channel.getChannelID()), EI);
        m.clear(CLEAR_SLOW);
        String channelType = channel.isPublic() ? "Public" : "Private";
        String title = channelType + " Channel " + channel.getChannelID();
        String msg = "Synchronization not completed";
        String error = failReason;
        String[] status = channel.getFullStatus();
        String stat = TCUtilities.arrayToNewline(status);
        stat = "Status\n" + stat;
        String completeMessage = msg + "\n" + error + stat;
        log.error(completeMessage);
    }

    public void synchronizationFromServerSucess(Channel channel) {
        StatusDisplayer.Message m = StatusDisplayer.getDefault().setStatusText(NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.statusMsg.channelSyncSuccess", channel.getChannelID()), DI);
        m.clear(CLEAR_FAST);
    }

    /**
     * No timed clear here, so the in-progress text stays until a later status text, such as sync
     * success or failure, replaces it.
     */
    public void synchronizingFromServer(Channel channel) {
        StatusDisplayer.getDefault().setStatusText(NbBundle.getMessage(this.getClass(), "TCConnectionServiceImpl.statusMsg.channelSyncInProgress", channel.getChannelID()), DI);

    }

    /**
     * Child channel state changes are received but ignored.
     */
    public void childChannelStateChanged(Channel channel) {
    }

    /**
     * The SSL proxy callbacks set status text without a timed clear; error alone uses the error
     * importance EI.
     */
    public void connected(SSLProxy sslp, String detail) {
        StatusDisplayer.getDefault().setStatusText(
                NbBundle.getMessage(
                this.getClass(), "TCConnectionServiceImpl.statusMsg.sslpConnected", sslp.toString(), detail),
                DI);
    }

    public void disconnected(SSLProxy sslp, String detail) {
        StatusDisplayer.getDefault().setStatusText(
                NbBundle.getMessage(
                this.getClass(), "TCConnectionServiceImpl.statusMsg.sslpDisconnected", sslp.toString(), detail),
                DI);
    }

    public void error(SSLProxy sslp, Exception exception) {
        StatusDisplayer.getDefault().setStatusText(
                NbBundle.getMessage(
                this.getClass(), "TCConnectionServiceImpl.statusMsg.sslpError", sslp.toString(), exception.getMessage()),
                EI);
    }

    /**
     * Includes the port the proxy bound to, read back from sslp.bindPort().
     */
    public void portBounded(SSLProxy sslp) {
        StatusDisplayer.getDefault().setStatusText(
                NbBundle.getMessage(
                this.getClass(), "TCConnectionServiceImpl.statusMsg.sslpPortBound", sslp.toString(), sslp.bindPort()),
                DI);
    }

    public void stopped(SSLProxy sslp) {
        StatusDisplayer.getDefault().setStatusText(
                NbBundle.getMessage(
                this.getClass(), "TCConnectionServiceImpl.statusMsg.sslpStopped", sslp.toString()),
                DI);

    }

    /**
     * Reports the cipher suite negotiated in the completed handshake.
     */
    public void handshakeCompleted(HandshakeCompletedEvent event) {
        StatusDisplayer.getDefault().setStatusText(
                NbBundle.getMessage(
                this.getClass(), "TCConnectionServiceImpl.statusMsg.sslpHandshakeOk", event.getCipherSuite()),
                DI);
    }

    public ServerTime getServerTime() {
        return delegate.getServerTime();
    }
}
