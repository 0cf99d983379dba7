package se.fennevik.tradingclient.main.excelcombridge.basic;

import com.jacob.com.ComThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.ImportDefinition;
import se.fennevik.tradingclient.main.components.TCImportPanel;
import se.fennevik.tradingclient.main.components.TCOMSImportHandler;
import se.fennevik.tradingclient.main.components.order.TCOMSOrderImportHandler;
import se.fennevik.tradingclient.main.components.order.TCOrderImportPanel;
import se.fennevik.tradingclient.main.components.quote.excelImport.TCOMSQuoteImportHandler;
import se.fennevik.tradingclient.main.components.quote.excelImport.TCQuoteImportPanel;
import se.fennevik.tradingclient.main.components.util.ExportCellDTO;
import se.fennevik.tradingclient.main.excelcombridge.model.ExcelConstants;
import se.fennevik.tradingclient.main.excelcombridge.model.objects.Application;
import se.fennevik.tradingclient.main.excelcombridge.model.objects.Range;
import se.fennevik.tradingclient.main.excelcombridge.model.objects.Workbook;
import se.fennevik.tradingclient.main.excelcombridge.model.objects.Workbooks;
import se.fennevik.tradingclient.main.settings.SettingsUtil;

/**
 * Live import from Excel. While the live import is active in the Excel options, the order range
 * and the quote range set there are read every PERIOD_SECONDS from the first worksheet of their
 * workbooks in the running Excel (the workbook is opened when it is not) and imported the way the
 * import panels import a file. Excel is reached through JACOB, so this runs only on Windows;
 * elsewhere reloadSettings only stops a running import.
 */
public class ExcelLiveImportTimer {

    private static final Logger log = LoggerFactory.getLogger(ExcelLiveImportTimer.class);
    private static final long PERIOD_SECONDS = 10;
    /** A1-style address as Excel gives it, e.g. "$A$1:$D$20" or "B2". */
    private static final Pattern ADDRESS = Pattern.compile("\\$?([A-Za-z]+)\\$?(\\d+)(?::\\$?([A-Za-z]+)\\$?(\\d+))?");
    private static ExcelLiveImportTimer instance;

    private Timer timer;
    /** Hidden panels the import handlers report to; made once, on the event thread. */
    private TCImportPanel<?> orderPanel;
    private TCImportPanel<?> quotePanel;

    public static synchronized ExcelLiveImportTimer getInstance() {
        if (instance == null) {
            instance = new ExcelLiveImportTimer();
        }
        return instance;
    }

    /**
     * Stops the running import and starts a new one from the current Excel preferences.
     */
    public synchronized void reloadSettings() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Preferences pref = SettingsUtil.getExcelPref();
        if (!SystemUtils.IS_OS_WINDOWS || !pref.getBoolean(ExcelConstants.LIVE_IMPORT_ACTIVE_PREF, false)) {
            log.info("Live Excel import is not active");
            return;
        }
        final List<LiveImport> imports = new ArrayList<>();
        String orderFile = pref.get(ExcelConstants.LIVE_ORDER_FILE_PREF, "");
        String orderRange = pref.get(ExcelConstants.LIVE_ORDER_RANGE_PREF, "");
        if (!orderFile.isEmpty() && !orderRange.isEmpty()) {
            if (orderPanel == null) {
                orderPanel = new TCOrderImportPanel();
            }
            imports.add(new LiveImport(orderFile, orderRange, new TCOMSOrderImportHandler(), orderPanel));
        }
        String quoteFile = pref.get(ExcelConstants.LIVE_QUOTE_FILE_PREF, "");
        String quoteRange = pref.get(ExcelConstants.LIVE_QUOTE_RANGE_PREF, "");
        if (!quoteFile.isEmpty() && !quoteRange.isEmpty()) {
            if (quotePanel == null) {
                quotePanel = new TCQuoteImportPanel();
            }
            imports.add(new LiveImport(quoteFile, quoteRange, new TCOMSQuoteImportHandler(), quotePanel));
        }
        log.info("Live Excel import of {} ranges every {} s", imports.size(), PERIOD_SECONDS);
        timer = new Timer("excelLiveImportTimer", true);
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                ComThread.InitSTA();
                try {
                    for (LiveImport liveImport : imports) {
                        liveImport.run();
                    }
                } finally {
                    ComThread.Release();
                }
            }
        }, PERIOD_SECONDS * 1000, PERIOD_SECONDS * 1000);
    }

    private static class LiveImport {

        private final String file;
        private final String range;
        private final TCOMSImportHandler handler;
        private final TCImportPanel<?> panel;

        LiveImport(String file, String range, TCOMSImportHandler handler, TCImportPanel<?> panel) {
            this.file = file;
            this.range = range;
            this.handler = handler;
            this.panel = panel;
        }

        /**
         * A failure is logged and the next period tries again.
         */
        void run() {
            try {
                List<List<String>> rows = readRows();
                if (rows.isEmpty()) {
                    return;
                }
                // A disconnect during the previous send stops the panel; each period starts anew.
                panel.setStop(false);
                List<? extends ImportDefinition> definitions = handler.parseInputData(rows, new ArrayList<List<ExportCellDTO>>(), panel);
                log.info("Live Excel import of {} {}: {}", file, range,
                        handler.sendInputData(definitions, panel.getTCOMSSettingsPanel().getAdvancedTCOMSSettingsData(), panel));
            } catch (RuntimeException e) {
                log.warn("Live Excel import of " + file + " " + range + " failed", e);
            }
        }

        /**
         * The range's rows, each as its cells' values; rows with only empty cells are left out.
         */
        private List<List<String>> readRows() {
            Matcher m = ADDRESS.matcher(range.trim());
            if (!m.matches()) {
                throw new IllegalArgumentException("Not a range address: " + range);
            }
            int rowCount = 1;
            int columnCount = 1;
            if (m.group(3) != null) {
                rowCount = Integer.parseInt(m.group(4)) - Integer.parseInt(m.group(2)) + 1;
                columnCount = columnNumber(m.group(3)) - columnNumber(m.group(1)) + 1;
            }
            Range cells = getWorkbook().getWorksheets().getWorksheet(1).getCells(range.trim());
            List<List<String>> rows = new ArrayList<>();
            for (int r = 1; r <= rowCount; r++) {
                List<String> row = new ArrayList<>();
                boolean empty = true;
                for (int c = 1; c <= columnCount; c++) {
                    String value = cells.getCell(r, c).getValue().trim();
                    empty &= value.isEmpty();
                    row.add(value);
                }
                if (!empty) {
                    rows.add(row);
                }
            }
            return rows;
        }

        private Workbook getWorkbook() {
            Application app = new Application();
            Workbooks workbooks = app.getOpenedWorkbooks();
            for (int i = 1; i <= workbooks.getWorkbookCount().getValue(); i++) {
                Workbook workbook = workbooks.getWorkbook(i);
                if (workbook.getWorkbookFullName().getValue().equalsIgnoreCase(file)) {
                    return workbook;
                }
            }
            return app.openExcelFile(file);
        }

        /** "A" is 1, "Z" 26, "AA" 27. */
        private static int columnNumber(String letters) {
            int n = 0;
            for (char ch : letters.toUpperCase().toCharArray()) {
                n = n * 26 + (ch - 'A' + 1);
            }
            return n;
        }
    }
}
