/*
 * Runs the module's startup, close confirmation and shutdown steps for the platform. restored
 * wires up window-system listeners, locale, look and feel, error-notification settings, user log
 * levels, sounds, Excel support, notifications and service singletons, in that sequence.
 * setupUserLogging reads per-logger levels from a properties file in the log directory, and it
 * runs again whenever the LogManager configuration changes, so the levels are applied again after
 * a reload. closing asks for confirmation or a logout, saves state and accounts, and stops
 * notifications; close then lets a webstart lifecycle manager relaunch the application.
 */
package se.fennevik.tradingclient.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogManager;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.apache.commons.lang3.SystemUtils;
import org.openide.LifecycleManager;
import org.openide.modules.ModuleInstall;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.tradingclient.common.loggingtools.NGMDevelopmentLogHandler;
import se.fennevik.tradingclient.common.util.JarSignersHardLinker;
import se.fennevik.tradingclient.main.excelcombridge.basic.ExcelBasicOperations;
import se.fennevik.tradingclient.main.excelcombridge.basic.ExcelLiveImportTimer;
import se.fennevik.tradingclient.main.extra.windowsystemlisteners.AutoLoginListener;
import se.fennevik.tradingclient.main.extra.windowsystemlisteners.DefaultLayoutBeforeLoadListener;
import se.fennevik.tradingclient.main.http.HttpRequestService;
import se.fennevik.tradingclient.main.settings.AccountModel;
import se.fennevik.tradingclient.main.settings.SettingsUtil;
import se.fennevik.tradingclient.main.settings.TitleServerInfoHandler;
import se.fennevik.tradingclient.main.sound.SoundPlayer;

/**
 * Manages a module's lifecycle. This installer sets up logging and
 * notifications on startup and runs the logout procedure on exit.
 *
 *
 */
public class Installer extends ModuleInstall {

    /**
     * Looked up in the directory returned by SettingsUtil.getDefaultLogDirectory.
     */
    private static final String LOG_CONFIG_FILE = "userLog.properties";
    private static final Logger log = LoggerFactory.getLogger(Installer.class.getName());
    /**
     * Set in restored and stopped in closing; it is null if closing runs without restored having
     * run.
     */
    private NotifySupervisor notifySupervisor;

    @Override
    public void restored() {
        WindowManager.getDefault().addWindowSystemListener(new DefaultLayoutBeforeLoadListener());
        //Default layout only loads on first time
        WindowManager.getDefault().addWindowSystemListener(new AutoLoginListener());
        //AutoLOgin
        
        //Execute the Dependency Manager to resolve the JAR dynamic dependencies
        JarSignersHardLinker.go();

        //Set the default Locale to English when the user language is English
        if ("en".equals(System.getProperty("user.language"))) {
            // Only an exact "en" language switches the default to Locale.ENGLISH, which drops any
            // country. Other languages keep the JVM default, which is logged.
            LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME).info("Locale set to English");
            Locale.setDefault(Locale.ENGLISH);
        } else {
            LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME).info("Locale is {}", Locale.getDefault() );
        }
        log.debug("Default Locale is: {}", Locale.getDefault());

        //Enable Windows Look and Feel if not Windows system
        String system = System.getProperty("os.name");
        // On systems whose name does not start with Windows, the installed look-and-feel list is
        // searched for one named "Windows", and the first match is set. If none is installed
        // nothing changes, and any failure only prints its message.
        if (!system.startsWith("Windows")) {
            try {
                for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                    log.info(info.getName());
                    if ("Windows".equals(info.getName())) {
                        UIManager.setLookAndFeel(info.getClassName());
                        break;
                    }
                }
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            }
        }

        // Disabling the default error alert and error report notifications
        log.info("netbeans.user home: {}",System.getProperty("netbeans.user"));
        log.info("java.util.logging.Handler; {}", System.getProperty("java.util.logging.Handler"));
        // A minimum level of 99999 is above every standard logging level (SEVERE is 1000), so no
        // record reaches the platform's own alert and report thresholds.
        System.setProperty("netbeans.exception.alert.min.level", "99999");
        System.setProperty("netbeans.exception.report.min.level", "99999");
        log.info("Default error alert and exception notifications were disable. Customized notifications will be used instead.");

        // Dumps every system property to standard output, but only when trace logging is on.
        if (log.isTraceEnabled()) {
            System.getProperties().list(System.out);
        }
        log.debug("user.language: {}", System.getProperty("user.language"));
        log.debug("user.country: {}", System.getProperty("user.country"));
        log.debug("LifeCycleManager {}", Lookup.getDefault().lookup(LifecycleManager.class));
        // A LogManager reset or reread replaces the levels set from the user file, so this
        // listener applies them again.
        LogManager.getLogManager().addConfigurationListener(() -> {
            log.info("LogManager configuration {} has changed. Will reload user defined log levels");
            setupUserLogging();
        });
        // This is the first application at startup; the listener above covers later configuration
        // changes.
        setupUserLogging();

        //Initiate and load up sounds in ram
        SoundPlayer.init();
        //Load jacob lib for Excel operations
        ExcelBasicOperations.initJacobLib();
        // Deferred to the event thread and run only on Windows; there the Excel timer reloads its
        // settings from preferences.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (SystemUtils.IS_OS_WINDOWS) {
                    //Initiate ImportExcelTimer - settings are loaded from preferences
                    ExcelLiveImportTimer.getInstance().reloadSettings();
                }
            }
        });

        //Set tooltip delay dimiss to 20s
        ToolTipManager.sharedInstance().setDismissDelay(20000); //20 seconds by default is 4 seconds

        // Initiate Notification Framework
        notifySupervisor = new NotifySupervisor();
        // Kept in a field so that closing can call removeNotify on the same instance.
        notifySupervisor.addNotify();

        // Initiate HttpRequestService
        Lookup.getDefault().lookup(HttpRequestService.class);

        // Trigger singleton instantiation
        TitleServerInfoHandler.getInstance();
    }
    
    /**
     * Holds the loggers whose levels came from the user file; these are the loggers that receive
     * the development log handler.
     */
    private final HashSet<java.util.logging.Logger> userLoggers = new HashSet<>();
    
    /**
     * Each key of the form "name.level" sets that logger's level. For example,
     * se.fennevik.cf.level=FINE sets logger se.fennevik.cf to FINE. The name runs up to the first ".level".
     */
    private void setupUserLogging() {
        // Cleared so that each run holds only the loggers named in the current file.
        userLoggers.clear();
        String logDirectory = SettingsUtil.getDefaultLogDirectory();
        File f = new File(logDirectory, LOG_CONFIG_FILE);
        if (f.exists() && f.isFile()) {
            Properties prop = new Properties();
            try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
                prop.load(reader);
                int i = 0; //counter for number read and set
                for (Object o : prop.keySet()) {
                    String key = o.toString();
                    // A key without ".level" is ignored. A value that Level.parse rejects, such as
                    // VERBOSE, is logged and its key is skipped.
                    int index = key.indexOf(".level");
                    if (index != -1) {
                        String loggerName = key.substring(0, index);
                        String lvVal = prop.getProperty(key);
                        Level lvl = null;
                        try {
                            lvl = Level.parse(lvVal);
                        } catch (IllegalArgumentException e) {
                            log.warn("Failed to parse log level for key " + key + " level argument was " + lvVal, e);
                        } catch (NullPointerException e) {
                            log.warn("Failed to parse log level for key " + key + " level argument was " + lvVal, e);
                        }
                        if(lvl != null) {
                            // userLoggers keeps a strong reference to each logger set here;
                            // java.util.logging holds loggers only weakly, so a level set on an
                            // unreferenced logger could be lost.
                            java.util.logging.Logger tmp = java.util.logging.Logger.getLogger(loggerName);
                            tmp.setLevel(lvl);
                            userLoggers.add(tmp);
                            log.info("Setting level on logger {} to {}", loggerName, lvl);
                            ++i;
                        }
                    }
                }
                // i counts only the keys whose level parsed, not every ".level" key.
                log.info("{} user defined log levels read", i);
            } catch (FileNotFoundException e) {
                // f was checked to exist just before, so this branch is reached only if the file
                // vanishes or cannot be opened in between.
                log.error("Failed to find file " + LOG_CONFIG_FILE + " This is a bug.", e);
            } catch (IOException e) {
                log.warn("Failed to read user defined log properties from file " + f.getAbsolutePath() + ". Can read is " + f.canRead(), e);
            }
        } else {
            log.info("No file {} defining additional logging found", f.getAbsolutePath());
        }
        //switch on development log loggers explicitly here independent of the existence of the userLog.properties file
        switchOnDevelopmentLog(userLoggers, Level.ALL);

        //switch on ExceptionNotifier loggers here (forward errors to Notification bar)
        ExceptionNotifierLoggerHandler enlh = new ExceptionNotifierLoggerHandler();
        // Attached to the root logger, so records from every java.util.logging logger that
        // propagate to the root reach it.
        java.util.logging.Logger topLogger = java.util.logging.Logger.getLogger("");
        topLogger.addHandler(enlh);
    }

    @Override
    public boolean closing() {
        //Check if any channel is connected
        NGMConnectionService service = Lookup.getDefault().lookup(NGMConnectionService.class);
        boolean connected = service != null && !service.isDisconnected();
        log.info("Closing application in thread {}", Thread.currentThread().getName());
        if (!connected) {
            if (!showAreYouSureDialog()) {
                return false;
            }
        } else {
            log.info("Connected channels detected");
            LogoutDialog.Config config = new LogoutDialog.Config();
            config.setInitialMessage("Logout & Exit?");
            config.setTitle("Exit Application");
            config.setOKTextAfterLogout("Exit");
            config.setAutoExit(true);
            LogoutDialog logout = new LogoutDialog(config);
            logout.show();
            if (logout.wasCancelledByUser()) {
                return false;
            }
            if (logout.wasLoggedOutOK()) {
                log.info("All channels have now been logged out ok");
            }
        }
        // The save-state dialog runs before accounts are saved; a failure to save accounts is
        // logged and does not block the exit.
        SaveStateDialog ssd = new SaveStateDialog();
        ssd.show();
        try {
            AccountModel.saveAccounts();
        } catch (Exception e) {
            log.warn("Failed to store accounts to settings {}", e.getMessage());
        }
        if (notifySupervisor != null) {
            notifySupervisor.removeNotify();
        }
        return true;
    }

    /**
     * Lets the webstart lifecycle manager relaunch the application if needed.
     */
    @Override
    public void close() {
        log.info("close called on TradingClientModule");
        // Any other lifecycle manager, or none at all, leaves close with only the log line.
        LifecycleManager manager = Lookup.getDefault().lookup(LifecycleManager.class);
        if (manager instanceof WebstartLifecycleManager) {
            log.trace("Calling relaunchIfNeeded()");
            ((WebstartLifecycleManager) manager).relaunchIfNeeded();
        }
    }

    /**
     * The handler writes TCDevelopment.log in the default log directory.
     * If it cannot be created, the stack trace is printed and no logger gets it.
     */
    private void switchOnDevelopmentLog(HashSet<java.util.logging.Logger> userLoggers, Level developmentLogLevel) {
        NGMDevelopmentLogHandler ngmDevelopmentLogHandler = null;
        try {
            ngmDevelopmentLogHandler = new NGMDevelopmentLogHandler(SettingsUtil.getDefaultLogDirectory() + File.separator + "TCDevelopment.log");
        } catch (SecurityException ex) {
            Exceptions.printStackTrace(ex);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (ngmDevelopmentLogHandler == null) {
            return;
        }
        // The handler's level is the one passed in; setupUserLogging passes Level.ALL, so each
        // logger's own level alone limits what reaches the file.
        ngmDevelopmentLogHandler.setLevel(developmentLogLevel);

        // One handler instance is shared by all the loggers, so they write to one file.
        for (java.util.logging.Logger logger : userLoggers) {
            logger.addHandler(ngmDevelopmentLogHandler);
        }
    }

    private boolean showAreYouSureDialog() {
        // A null parent centres the dialog on screen. Closing the dialog returns CLOSED_OPTION,
        // which, like No, counts as not confirmed below.
        int answer = JOptionPane.showOptionDialog(null,
                NbBundle.getMessage(Installer.class, "Installer.ConfirmExitDlg.confirmMsg"),
                NbBundle.getMessage(Installer.class, "Installer.ConfirmExitDlg.title"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null, // don't use a custom Icon
                null, // use default options
                "");
        if (answer != JOptionPane.YES_OPTION) {
            return false;
        }
        return true;
    }
}
