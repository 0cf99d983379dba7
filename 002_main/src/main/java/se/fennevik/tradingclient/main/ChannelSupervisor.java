/*
 * Provides a status-bar panel of channel lamps and routes channel and SSL log records into
 * NetBeans Output tabs, adding a Window > Output menu entry for each tab. The constructor looks up
 * the connection service once, builds the lamps and log handlers, and registers a listener that
 * rebuilds them when private or public settings change. Handlers publish on logging threads
 * through the synchronized getInputOutput, which records each tab name in outputMenus so its menu
 * entry is queued once, on the event thread. When the Window or Output menu is not built yet, a
 * SwingWorker waits half a second and retries.
 */
package se.fennevik.tradingclient.main;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.openide.awt.StatusLineElementProvider;
import org.openide.util.Lookup;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import org.openide.windows.WindowManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.cf.scs.PublicChannel;
import se.fennevik.cf.scs.SCSChannelConfig;
import se.fennevik.cf.scs.adaptors.ServiceListenerAdapter;
import se.fennevik.tradingclient.common.util.ChannelStatusLabel;
import se.fennevik.tradingclient.main.settings.SettingsUtil;

/**
 * Add and supervise content of channel status bar labels. Provide
 * status of channels and track contents of all channel log outputs. Register
 * channel logs into the output menu. Assure Output tab/menu exists only one at
 * any one time for any given channel.
 *
 */
public class ChannelSupervisor implements StatusLineElementProvider {

    private static final Logger log = LoggerFactory.getLogger(ChannelSupervisor.class.getName());
    /**
     * Returned as the status-line element; resetLamps replaces only its contents, so the same
     * panel object stays installed.
     */
    final JPanel statusPanel = new JPanel();
    /**
     * Handlers for public leaf channels; setupPublicLogs closes and replaces all of them on each
     * call.
     */
    final List<ChannelLogHandler> publicLogs = new ArrayList<>();
    /**
     * Created at most once, the first time a private channel is present; later private settings
     * changes keep it.
     */
    ChannelLogHandler privateLog;
    /**
     * Tab names that already have a menu entry queued; read and written only inside the
     * synchronized getInputOutput.
     */
    private Set<String> outputMenus = new HashSet<>();
    /**
     * Set or cleared in setupPrivateLogs, inside the same one-time branch that creates privateLog.
     */
    private SSLLogHandler sslHandler;

    /**
     * The anonymous listener calls this object's methods before the constructor returns, which is
     * why the warning is suppressed. Without a service, nothing is shown and only an error is
     * logged. Each settings callback first rebuilds the matching logs and then the lamps.
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public ChannelSupervisor() {
        NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
        if (service != null) {
            resetLamps(service);
            setupPrivateLogs(service);
            setupPublicLogs(service);
            service.addServiceListener(new ServiceListenerAdapter() {
                @Override
                public void privateSettingsChanged() {
                    setupPrivateLogs(service);
                    resetLamps(service);
                }

                @Override
                public void publicSettingsChanged() {
                    setupPublicLogs(service);
                    resetLamps(service);
                }
            });
        } else {
            String msg = "Failed to init connection layer.\n No service found.\nCheck settings and restart application";
            log.error(msg);
        }
    }

    @Override
    public Component getStatusLineElement() {
        return statusPanel;
    }

    /**
     * Rebuilds the panel with one lamp per leaf channel. The grid has one row and 5-pixel
     * horizontal gaps; because rows are set, GridLayout sizes the columns from the labels actually
     * added. revalidate and repaint make the change show.
     */
    final void resetLamps(NGMConnectionService service) {
        log.trace("Resteting channel lamps");
        statusPanel.removeAll();
        Collection<String> channelIDs = service.getAllChannelIDs();
        GridLayout gl = new GridLayout(1, channelIDs.size(), 5, 0);
        statusPanel.setLayout(gl);
        for (String id : channelIDs) {
            Channel ch = service.getChannel(id);
            // ch is used without a null check, so each listed ID is expected to resolve to a
            // channel.
            if (ch.isLeafChannel()) {
                ChannelStatusLabel statusLabel = new ChannelStatusLabel(id);
                statusLabel.setChannelIDVisible(true);
                statusPanel.add(statusLabel);
            }
        }
        statusPanel.revalidate();
        statusPanel.repaint();
    }

    /**
     * Acts only when a private channel exists and no private log was made yet, so calls after
     * privateLog is set do nothing. Inside that branch, an SSL config creates the SSL handler if
     * absent, and a non-SSL config closes and clears it.
     */
    final void setupPrivateLogs(NGMConnectionService service) {
        Channel privCh = service.getPrivateChannel();
        if (privCh != null && privateLog == null) {
            privateLog = new ChannelLogHandler(privCh.getChannelID());
            log.debug("Setup private channel log");
            SCSChannelConfig privConfig = SettingsUtil.getPrivateConfig();
            if (privConfig.getUseSSL()) {
                if (sslHandler == null) {
                    sslHandler = new SSLLogHandler();
                }
            } else {
                if (sslHandler != null) {
                    sslHandler.close();
                    sslHandler = null;
                }
            }
        }
    }

    /**
     * Closing each old handler also closes its Output tab and detaches it from its channel, so a
     * settings change leaves no stale tabs. A channel whose lookup or handler construction throws
     * is logged and skipped, and the remaining channels are still set up.
     */
    final void setupPublicLogs(NGMConnectionService service) {
        for (ChannelLogHandler c : publicLogs) {
            c.close();
        }
        publicLogs.clear();
        Collection<String> channelIDs = service.getAllChannelIDs();
        for (String id : channelIDs) {
            try {
                Channel ch = service.getChannel(id);
                // Only public leaf channels get a handler here; the private channel's log comes
                // from setupPrivateLogs.
                if (ch.isPublic() && ch.isLeafChannel()) {
                    publicLogs.add(new ChannelLogHandler(id));
                }
            } catch (Exception e) {
                log.info("Failed to create ChannelLogHandler for channelID " + id, e);
            }
        }
        log.debug("Setup public channel logs");
    }

    /**
     * Passing false to getIO reuses an open tab with this name rather than opening a second one.
     * Synchronized: the channels log on their own threads, and two first calls at once made two
     * tabs of one name (and the menu entry showed the stale one).
     */
    private synchronized InputOutput getInputOutput(String tabName) {
        InputOutput io = IOProvider.getDefault().getIO(tabName, false);
        // The first use of a tab name queues its menu entry; later calls for the same name only
        // return the tab.
        if (!outputMenus.contains(tabName)) {
            outputMenus.add(tabName);
            addOutputMenuOnGuiThread(tabName);
        }
        return io;
    }

    private void addOutputMenuOnGuiThread(final String tabName) {
        // Log records arrive on other threads, while menus must be changed on the event thread, so
        // the change is queued with invokeLater.
        Runnable installMenuRunnable = new Runnable() {

            public void run() {
                addOutputMenu(tabName);
            }
        };
        EventQueue.invokeLater(installMenuRunnable);
    }

    private void addOutputMenu(String tabName) {
        // Finds the Window menu and its Output submenu by action command. If either is missing, as
        // when the menus are not built yet, a checker waits and queues this method again. A main
        // window that is not a JFrame gets no entry.
        Frame main = WindowManager.getDefault().getMainWindow();
        assert main != null;
        if (main instanceof JFrame) {
            JMenuBar menuBar = ((JFrame) main).getJMenuBar();
            JMenu windowMenu = findMenu(menuBar, "Window");
            if (windowMenu == null) {
                OutputMenuReadyChecker menuReadyChecker = new OutputMenuReadyChecker(tabName);
                menuReadyChecker.execute();
                return;
            }
            JMenu outputMenu = findSubMenu(windowMenu, "Output");
            if (outputMenu == null) {
                OutputMenuReadyChecker menuReadyChecker = new OutputMenuReadyChecker(tabName);
                menuReadyChecker.execute();
                return;
            }
            JMenuItem newItem = new JMenuItem(tabName);
            ActionListener menuListener = new ShowOutputTabListener(tabName);
            newItem.addActionListener(menuListener);
            // Asking the count first makes the platform fill the submenu from its folder now; filled
            // later, it would drop the item added here.
            outputMenu.getItemCount();
            outputMenu.add(newItem);
        }
    }

    /**
     * Returns the first top-level menu whose action command equals the given text, or null when
     * none matches.
     */
    private JMenu findMenu(JMenuBar menuBar, String actionCommand) {
        JMenu outputMenu = null;
        int count = menuBar.getMenuCount();
        for (int index = 0; index < count; ++index) {
            JMenu menu = menuBar.getMenu(index);
            if (actionCommand.equals(menu.getActionCommand())) {
                outputMenu = menu;
                break;
            }
        }
        return outputMenu;
    }

    /**
     * Works like findMenu, one level down: it returns the first item with this action command that
     * is itself a JMenu. getItem returns null for separators, and those are skipped.
     */
    private JMenu findSubMenu(JMenu menu, String actionCommand) {
        JMenu outputMenuItem = null;
        int count = menu.getItemCount();
        for (int index = 0; index < count; ++index) {
            JMenuItem item = menu.getItem(index);
            if (item != null && actionCommand.equals(item.getActionCommand())) {
                if (item instanceof JMenu) {
                    outputMenuItem = (JMenu) item;
                    break;
                }
            }
        }
        return outputMenuItem;
    }

    /**
     * Sends records from the se.fennevik.cf.ssl logger to an "SSL Proxy" Output tab. The constructor
     * registers the handler on that logger.
     */
    private class SSLLogHandler extends ConsoleHandler {

        /**
         * All SSL records go to this one tab, so the tab and its menu entry are made when the
         * first record is published.
         */
        private final String tabName = "SSL Proxy";

        SSLLogHandler() {
            // Level ALL lets publish see every record the logger passes on; publish then drops
            // those below FINE.
            setLevel(Level.ALL);
            setFormatter(new MyFormatter());
            java.util.logging.Logger sslLogger = java.util.logging.Logger.getLogger("se.fennevik.cf.ssl");
            sslLogger.addHandler(this);
        }

        @Override
        public void publish(LogRecord record) {
            // WARNING and above go to the tab's error stream, and FINE up to just below WARNING go
            // to its output stream. For example, INFO (800) goes to output, and FINER (400) is
            // dropped. Each print is flushed at once.
            if (record.getLevel().intValue() >= Level.WARNING.intValue()) {
                InputOutput io = getInputOutput(tabName);
                io.getErr().print(getFormatter().format(record));
                io.getErr().flush();
            } else if (record.getLevel().intValue() >= Level.FINE.intValue()) {
                InputOutput io = getInputOutput(tabName);
                io.getOut().print(getFormatter().format(record));
                io.getOut().flush();
            }
        }
    }

    /**
     * Output tab for one channel's log records. It is attached to the channel as a log handler at
     * construction and detached by close.
     */
    private class ChannelLogHandler extends ConsoleHandler {

        private final String channelID;
        private final Channel channel;
        private final String tabName;

        /**
         * The tab name is the channel ID, with "*" added for a public segment channel, so ID A1
         * gives tab A1*. With no service, the handler is made unattached and its tab name gets "-"
         * added. An ID the service does not know throws IllegalArgumentException, which
         * setupPublicLogs catches.
         */
        public ChannelLogHandler(String channelID) throws IllegalArgumentException {
            this.channelID = channelID;
            setFormatter(new MyFormatter());
            NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
            if (service != null) {
                channel = service.getChannel(channelID);
                if (channel != null) {
                    channel.addLogHandler(this);
                    String tName = channelID;
                    if (channel instanceof PublicChannel && ((PublicChannel) channel).isSegmentChannel()) {
                        tName = channelID + "*";
                    }
                    tabName = tName;
                } else {
                    throw new IllegalArgumentException("No channel " + channelID + " found in service");
                }
            } else {
                log.warn("NGMConnectionService failed to return channel object for channel id={}", channelID);
                channel = null;
                tabName = channelID + "-";
            }
            // Level ALL keeps the handler itself from filtering; publish applies the WARNING and
            // FINE thresholds.
            setLevel(Level.ALL);
        }

        @Override
        public String toString() {
            return "ChannelSupervisor " + channelID;
        }

        @Override
        public void close() {
            // Also closes the tab under this name, so a replacement handler after a settings
            // change opens a fresh tab; the channel is detached only if one was found.
            super.close();
            IOProvider io = IOProvider.getDefault();
            InputOutput in = io.getIO(tabName, false);
            in.closeInputOutput();
            if (channel != null) {
                channel.removeLogHandler(this);
            }
        }

        @Override
        public void publish(LogRecord record) {
            // Uses the same thresholds as the SSL handler: a SEVERE record is written to the error
            // stream, an INFO record to the output stream, and a FINER record is dropped.
            if (record.getLevel().intValue() >= Level.WARNING.intValue()) {
                InputOutput io = getInputOutput(tabName);
                io.getErr().print(getFormatter().format(record));
                io.getErr().flush();
            } else if (record.getLevel().intValue() >= Level.FINE.intValue()) {
                InputOutput io = getInputOutput(tabName);
                io.getOut().print(getFormatter().format(record));
                io.getOut().flush();
            }
        }
    }

    /**
     * Formats one line as time, level, message and thread ID. SSSS pads milliseconds to four
     * digits, so 123 ms prints as 0123. A message with record parameters is a MessageFormat pattern
     * filled from them; one without is printed as it is.
     */
    static class MyFormatter extends Formatter {

        /**
         * The pattern is parsed once, and the argument array is reused for every record, so all
         * format calls on one formatter share both.
         */
        final MessageFormat form = new MessageFormat("{0,time,HH:mm:ss:SSSS zzz} [{1}] {2} [ThreadID={3,number,integer}]\n");
        final Object[] args = new Object[4];

        @Override
        public String format(LogRecord record) {
            args[0] = record.getMillis();
            args[1] = record.getLevel();
            // Formatter.formatMessage also localizes the message through the record's resource
            // bundle when the record has one.
            args[2] = formatMessage(record);
            args[3] = record.getThreadID();
            return form.format(args);
        }
    }

    /**
     * Selects the tab open under the name when the entry is picked, so the entry still reaches a
     * log whose tab was closed and opened again, as after a settings change.
     */
    private static class ShowOutputTabListener implements ActionListener {

        private String tabName;

        ShowOutputTabListener(String tabName) {
            assert tabName != null;
            this.tabName = tabName;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // getIO with false returns the open tab of this name, or a new one if it was closed,
            // and select brings it forward.
            IOProvider.getDefault().getIO(tabName, false).select();
        }
    }

    /**
     * Runs the wait off the event thread so the GUI is not blocked. A new worker is made for each
     * attempt, because a SwingWorker can execute only once.
     */
    private class OutputMenuReadyChecker extends SwingWorker {

        String tabName;

        public OutputMenuReadyChecker(String tabName) {
            this.tabName = tabName;
        }

        @Override
        protected Object doInBackground() throws Exception {
            // Waits half a second between attempts; attempts continue without limit while the
            // menus are missing.
            final int sleepTime = 500;
            Thread.sleep(sleepTime);
            addOutputMenuOnGuiThread(tabName);
            return null;
        }
    }
}
