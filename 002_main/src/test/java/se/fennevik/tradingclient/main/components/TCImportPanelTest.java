/*
 * Drives the order, trade and quote import handlers through the read, parse, delete and send calls
 * an import panel makes, then checks the effect on the data model of the service that
 * ExchangeFixture.loggedIn() returns. Each handler call gets a LogPanel made by bare. That panel
 * keeps every log line and counts reloads, and the tests search its log for the validation
 * messages they expect. Orders, quotes and trades reach the data model asynchronously, so those
 * checks poll through waitFor. Imported entities are picked out by an account that starts with
 * "TCOMS".
 */
package se.fennevik.tradingclient.main.components;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.tradingclient.common.nodes.ImportDefinition;
import se.fennevik.tradingclient.main.ExchangeFixture;
import se.fennevik.tradingclient.main.components.order.TCOMSOrderImportHandler;
import se.fennevik.tradingclient.main.components.order.TCOrderImportPanel;
import se.fennevik.tradingclient.main.components.quote.excelImport.AdvancedTCOMSQuoteSettingsPanel;
import se.fennevik.tradingclient.main.components.quote.excelImport.TCOMSQuoteDefinitionValidator;
import se.fennevik.tradingclient.main.components.quote.excelImport.TCOMSQuoteImportHandler;
import se.fennevik.tradingclient.main.components.quote.excelImport.TCQuoteImportPanel;
import se.fennevik.tradingclient.main.components.trade.TCOMSTradeImportHandler;
import se.fennevik.tradingclient.main.components.util.AdvancedTCOMSSettingsPanel;
import se.fennevik.tradingclient.main.components.util.ExcelFileHandler;
import se.fennevik.tradingclient.main.components.util.ExportCellDTO;
import se.fennevik.tradingclient.main.components.util.ImportReloadTimer;
import se.fennevik.tradingclient.main.components.util.TCOMSOrderIdentificator;
import se.fennevik.tradingclient.main.components.util.TCOMSUtils;
import se.fennevik.tradingclient.main.components.util.TCOMSUtils.SentType;

/**
 * The import handlers run the way the import panels run them (read, parse, delete, send) against
 * the exchange stand-in. The panels themselves cannot be built headless (they make a custom
 * cursor); the handlers only use a panel's stop flag, progress and log, so the panel handed to
 * them is made without its Swing constructor. Prices keep imported orders and quotes from trading.
 */
public class TCImportPanelTest {

    /**
     * Gives each test a fresh directory for its CSV input and exported workbooks, and removes it
     * after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Import orders (a new revision modifies), then delete all imported orders. */
    @Test
    public void importOrdersThenDeleteAll() throws Exception {
        NGMConnectionService s = ExchangeFixture.loggedIn();
        LogPanel p = bare(LogPanel.class);
        TCOMSOrderImportHandler h = new TCOMSOrderImportHandler();
        // The first line is a header, so only the two data rows count, giving two creates.
        Map<SentType, Integer> sent = importOrders(h, p, "isin,side,price,volume\nSE0000000010,BUY,1.00,100\nSE0000000028,SELL,900.00,50\n");
        assertEquals(2, sent.get(SentType.CREATE).intValue());
        waitFor(() -> tcomsOrders(s).size() == 2);
        List<Integer> prices = new ArrayList<>();
        for (PrivateOrderWrap o : tcomsOrders(s)) {
            prices.add(o.getPrice());
        }
        // Prices come back as integers scaled by 1000: "1.00" is stored as 1000 and "900.00" as
        // 900000.
        assertTrue(prices.toString(), prices.containsAll(Arrays.asList(1000, 900000)));

        // the next import deletes the order no longer in the file and modifies the other one
        sent = importOrders(h, p, "SE0000000010,BUY,1.10,100,no,B\n");
        // This file has no header row and two extra columns, autoAddVolume "no" and account "B".
        // Its one BUY row matches the existing order, so it is counted as one modify.
        assertEquals(1, sent.get(SentType.MODIFIED).intValue());
        // Waiting on both the count and the price 1100 ("1.10" × 1000) makes sure the delete and
        // the modify have both landed before the volume and account are read.
        waitFor(() -> tcomsOrders(s).size() == 1 && tcomsOrders(s).get(0).getPrice() == 1100);
        assertEquals(100, tcomsOrders(s).get(0).getOrderVolume().longValue());
        // The account "B" from the file is stored with a "TCOMS_" prefix, which is what
        // tcomsOrders relies on to find it.
        assertEquals("TCOMS_B", tcomsOrders(s).get(0).getAccount());

        deleteAll(h, bare(TCOrderImportPanel.class), p);
        waitFor(() -> tcomsOrders(s).isEmpty());
    }

    /** The reload timer fires the panel's reload every period until the panel stops. */
    @Test
    public void reloadFiresEachPeriodUntilStopped() throws Exception {
        LogPanel p = bare(LogPanel.class);
        // The timer is built with a period argument of 1; the test only needs two firings within
        // waitFor's 20-second limit.
        ImportReloadTimer t = new ImportReloadTimer(p, 1);
        t.start();
        waitFor(() -> p.reloads >= 2);
        // After the stop flag is set, a 1500 ms pause lets a firing already under way land before
        // the count is sampled. The second pause must then add no firing.
        p.setStop(true);
        Thread.sleep(1500);
        int reloads = p.reloads;
        Thread.sleep(1500);
        assertEquals(reloads, p.reloads);
    }

    /** Import trade reports. */
    @Test
    public void importTradeReports() throws Exception {
        NGMConnectionService s = ExchangeFixture.loggedIn();
        LogPanel p = bare(LogPanel.class);
        TCOMSTradeImportHandler h = new TCOMSTradeImportHandler();
        // These trade rows have no header, so "row 2" in the log is the second line. "3.005"
        // passes the tick rules for this ISIN and "3.001" does not, which leaves one definition.
        List<? extends ImportDefinition> defs = h.parseInputData(
                h.readInputData(file("trades.csv", "SE0000000036,SELL,3.005,7\nSE0000000036,SELL,3.001,7\n"), p), new ArrayList<>(), p);
        assertEquals(1, defs.size());
        assertTrue(p.log(), p.log().contains("row 2.Invalid fields:[price(tick rules)]"));
        // A trade import has nothing to remove before sending, so the delete step yields an empty
        // list.
        assertTrue(h.getTCOMNodesToDelete(defs, true, p).isEmpty());
        // The settings argument is null for trades, while the order and quote sends pass data from
        // a settings panel.
        assertEquals(1, h.sendInputData(defs, null, p).get(SentType.CREATE).intValue());
        // Scans all confirmed trades for one whose side opposite the counter side has account
        // "TCOMS", price 3005 (3.005 × 1000) and volume 7.
        waitFor(() -> {
            List<String> ids = new ArrayList<>();
            s.getDataModel().getConfirmedTradeIDs(ids);
            for (String id : ids) {
                PrivateTradeWrap t = s.getDataModel().getTrade(id);
                if ("TCOMS".equals(t.getSide(t.getCounterSide().opposite()).getAccount())
                        && t.getPrice() == 3005 && t.getVolume() == 7) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Import a double sided quote, import it unchanged again, then delete all imported quotes. */
    @Test
    public void importQuotesThenDeleteAll() throws Exception {
        NGMConnectionService s = ExchangeFixture.loggedIn();
        LogPanel p = bare(LogPanel.class);
        TCOMSQuoteImportHandler h = new TCOMSQuoteImportHandler();
        // One row holds both sides, BUY 10 at 1.00 and SELL 20 at 900.00, so it becomes one
        // two-sided quote.
        File f = file("quotes.csv", "SE0000000028,BUY,1.00,10,SELL,900.00,20\n");
        Map<SentType, Integer> sent = h.sendInputData(h.parseInputData(h.readInputData(f, p), new ArrayList<>(), p),
                new AdvancedTCOMSQuoteSettingsPanel().getAdvancedTCOMSSettingsData(), p);
        assertEquals(1, sent.get(SentType.CREATE).intValue());
        waitFor(() -> tcomsQuotes(s).size() == 1);
        PrivateQuoteWrap q = tcomsQuotes(s).get(0);
        assertEquals(1000, q.getBuyPrice().intValue());
        assertEquals(900000, q.getSellPrice().intValue());
        assertEquals(20, q.getTotalSellVolume().longValue());
        // the same file again: the unchanged quote is not sent
        sent = h.sendInputData(h.parseInputData(h.readInputData(f, p), new ArrayList<>(), p),
                new AdvancedTCOMSQuoteSettingsPanel().getAdvancedTCOMSSettingsData(), p);
        // On the second pass the unchanged quote is counted under IGNORED_SAME_VALUES, not under
        // CREATE.
        assertEquals(1, sent.get(SentType.IGNORED_SAME_VALUES).intValue());
        deleteAll(h, bare(TCQuoteImportPanel.class), p);
        waitFor(() -> tcomsQuotes(s).isEmpty());
    }

    /** The invalid rows of an import are written orange into the highlighted file. */
    @Test
    public void invalidRowsExportedHighlighted() throws Exception {
        ExchangeFixture.loggedIn();
        LogPanel p = bare(LogPanel.class);
        TCOMSOrderImportHandler h = new TCOMSOrderImportHandler();
        // "HOLD" is not a valid side, so only the second of the two data rows parses. The header
        // and the invalid row are still written into export.
        List<List<String>> rows = h.readInputData(file("bad.csv",
                "isin,side,price,volume\nSE0000000010,HOLD,1.00,100\nSE0000000010,BUY,1.00,100\n"), p);
        List<List<ExportCellDTO>> export = new ArrayList<>();
        assertEquals(1, h.parseInputData(rows, export, p).size());
        File out = tmp.newFile("bad_highlighted.xls");
        // Export rows keep input order, so sheet row 0 is the header, row 1 the invalid row and
        // row 2 the valid one; the third argument is passed as null.
        ExcelFileHandler.exportExcelFile(export, out, null);
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(out))) {
            Row bad = wb.getSheetAt(0).getRow(1);
            assertEquals("HOLD", bad.getCell(1).getStringCellValue());
            // Only the failing cell is filled orange: the side cell of row 1. Its ISIN cell and
            // the side cell of the valid row 2 are not.
            assertEquals(IndexedColors.ORANGE.getIndex(), bad.getCell(1).getCellStyle().getFillForegroundColor());
            assertNotEquals(IndexedColors.ORANGE.getIndex(), bad.getCell(0).getCellStyle().getFillForegroundColor());
            assertNotEquals(IndexedColors.ORANGE.getIndex(), wb.getSheetAt(0).getRow(2).getCell(1).getCellStyle().getFillForegroundColor());
        }
    }

    /** The row and header rules the imports rest on. */
    @Test
    public void rowValidation() throws Exception {
        ExchangeFixture.loggedIn();
        List<TCOMSUtils.RowValidationResult> r = new ArrayList<>();
        // ids is shared by the order-row calls. The identifier recorded for the first row makes
        // the second row, which differs only in autoAddVolume and account, report a duplicate.
        List<TCOMSOrderIdentificator> ids = new ArrayList<>();
        r.add(TCOMSUtils.validateImportOrderRow(Arrays.asList("SE0000000010", "BUY", "1.00", "100", "y", "A", "2"), ids));
        r.add(TCOMSUtils.validateImportOrderRow(Arrays.asList("SE0000000010", "BUY", "1.00", "100", "", "B", "2"), ids));
        // Three columns are too few for an order row. The five-column trade row below is too many
        // for a trade, and both give the same message.
        r.add(TCOMSUtils.validateImportOrderRow(Arrays.asList("SE0000000010", "BUY", "1.00"), ids));
        // One message names every bad field of the row, in the order shown: ISIN, volume "x",
        // autoAddVolume "maybe" and side "HOLD".
        r.add(TCOMSUtils.validateImportOrderRow(Arrays.asList("SE9999999999", "HOLD", "1.005", "x", "maybe"), ids));
        r.add(TCOMSUtils.validateImportOrderRow(Arrays.asList("SE0000000010", "SELL", "1.005", "100"), ids));
        r.add(TCOMSUtils.validateImportTradeRow(Arrays.asList("SE0000000010", "SELL", "1.00", "100", "x")));
        // A trade price with a comma as decimal separator, "99,5", passes validation.
        r.add(TCOMSUtils.validateImportTradeRow(Arrays.asList("SE0000000044", "SELL", "99,5", "1000")));
        assertTrue(r.get(0).isValid());
        assertTrue(r.get(1).isDuplicate());
        assertEquals("Wrong number of columns (input parameters).", r.get(2).getCompleteMessage());
        assertEquals("Invalid fields:[isin, volume, autoAddVolume, side]", r.get(3).getCompleteMessage());
        assertEquals("Invalid fields:[price(tick rules)]", r.get(4).getCompleteMessage());
        assertEquals("Wrong number of columns (input parameters).", r.get(5).getCompleteMessage());
        assertTrue(r.get(6).getCompleteMessage(), r.get(6).isValid());
        // The extension check rejects ".txt" and accepts an upper-case ".XLSX".
        assertFalse(TCOMSUtils.checkFileExtension(new File("a.txt")));
        assertTrue(TCOMSUtils.checkFileExtension(new File("a.XLSX")));

        // order header: wrong names are marked; quotes: zero volume, duplicates, too many header fields
        LogPanel p = bare(LogPanel.class);
        // A header with volume and price swapped marks both names, and the log reports them as row
        // 1.
        new TCOMSOrderImportHandler().parseInputData(Arrays.asList(Arrays.asList("isin", "side", "volume", "price")), new ArrayList<>(), p);
        assertTrue(p.log(), p.log().contains("row 1.Invalid fields:[price, volume]"));
        // The same panel p is reused, so this log adds to the order-header message above. The
        // 11-field header is too long, row 2 has a zero buy volume, and row 4 repeats row 3's ISIN
        // with the other side and is logged as a duplicate. That leaves one definition.
        List<List<String>> rows = Arrays.asList(
                Arrays.asList("isin", "side", "price", "volume", "side", "price", "volume", "autoAddVolume", "revision", "quoteNumber", "x"),
                Arrays.asList("SE0000000028", "BUY", "1.00", "0", "SELL", "900.00", "10"),
                Arrays.asList("SE0000000028", "BUY", "1.00", "10"),
                Arrays.asList("SE0000000028", "SELL", "900.00", "10"));
        assertEquals(1, new TCOMSQuoteImportHandler().parseInputData(rows, new ArrayList<>(), p).size());
        assertTrue(p.log(), p.log().contains("row 1.Too many header fields."));
        assertTrue(p.log(), p.log().contains(NbBundle.getMessage(TCOMSQuoteDefinitionValidator.class,
                "TCOMSQuoteDefinitionValidator.validationFailed.invalidFieldVolumeIsZero")));
        assertTrue(p.log(), p.log().contains("Row 4 is invalid: Duplicate row"));
    }

    /** What the import panel's read, parse, delete and send steps do with one file. */
    private Map<SentType, Integer> importOrders(TCOMSOrderImportHandler h, LogPanel p, String csv) throws Exception {
        // Each call writes a new file named with System.nanoTime(), since TemporaryFolder.newFile
        // fails when that name already exists in the folder.
        List<? extends ImportDefinition> defs = h.parseInputData(h.readInputData(file("o" + System.nanoTime() + ".csv", csv), p), new ArrayList<>(), p);
        // Deletion runs before sending. With true, the handler returns the imported nodes to
        // remove; after the second file this includes the SELL order the file no longer lists. A
        // bare order panel's delete action removes them.
        deleteNodes(bare(TCOrderImportPanel.class), h.getTCOMNodesToDelete(defs, true, p));
        return h.sendInputData(defs, new AdvancedTCOMSSettingsPanel().getAdvancedTCOMSSettingsData(), p);
    }

    /** The Delete button: every imported entity, deleted by the panel's own delete action. */
    private static void deleteAll(TCOMSImportHandler h, TCImportPanel<?> panel, LogPanel p) {
        // An empty definition list with false asks for every imported node of the handler's kind.
        // The tests then wait for the imported orders or quotes to be gone.
        deleteNodes(panel, h.getTCOMNodesToDelete(new ArrayList<ImportDefinition>(), false, p));
    }

    private static void deleteNodes(TCImportPanel<?> panel, List<? extends Node> nodes) {
        // With no nodes, the delete action is neither created nor run.
        if (!nodes.isEmpty()) {
            // The nodes go into a fixed lookup that the panel's delete action is built on; the
            // action runs at once with a null event.
            panel.createNodeDeleteAction(Lookups.fixed(nodes.toArray())).actionPerformed(null);
        }
    }

    private File file(String name, String content) throws Exception {
        File f = tmp.newFile(name);
        // Writes the content as UTF-8 bytes over the empty file that newFile created.
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static List<PrivateOrderWrap> tcomsOrders(NGMConnectionService s) {
        List<PrivateOrderWrap> l = new ArrayList<>();
        for (PrivateOrderWrap o : s.getDataModel().getOrders()) {
            // Orders with a null account are skipped; an imported order is recognised by the
            // "TCOMS" prefix, for example "TCOMS_B".
            if (o.getAccount() != null && o.getAccount().startsWith("TCOMS")) {
                l.add(o);
            }
        }
        return l;
    }

    private static List<PrivateQuoteWrap> tcomsQuotes(NGMConnectionService s) {
        List<PrivateQuoteWrap> l = new ArrayList<>();
        for (PrivateQuoteWrap q : s.getDataModel().getQuotes()) {
            if (q.getAccount() != null && q.getAccount().startsWith("TCOMS")) {
                l.add(q);
            }
        }
        return l;
    }

    /** An instance made without running any constructor, as deserialization makes one. */
    @SuppressWarnings("sunapi")
    private static <T> T bare(Class<T> c) throws Exception {
        // A serialization constructor based on Object's no-arg constructor allocates c without
        // running its own or any superclass constructor. Every field therefore keeps its default
        // value (null, 0 or false), which is why LogPanel's builder starts null.
        return c.cast(sun.reflect.ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(c, Object.class.getDeclaredConstructor()).newInstance());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20000 ms from the first call. The condition is polled every 50 ms, and
        // the test fails with "timed out" if it still does not hold after that.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Keeps what the handlers log, and counts reloads. Its fields start unset (made bare). */
    public static class LogPanel extends TCOrderImportPanel {

        /**
         * Null until the first logAndScroll, since bare skips field initialisers.
         */
        private StringBuilder log;
        volatile int reloads;

        @Override
        public synchronized void logAndScroll(String s) {
            // Creates the builder on first use and appends each message with a newline. It shares
            // the instance lock with log(), so a read never sees a half-done append.
            log = (log == null ? new StringBuilder() : log).append(s).append('\n');
        }

        synchronized String log() {
            // String.valueOf turns a builder that was never created into "null", so a contains
            // check then fails rather than throwing.
            return String.valueOf(log);
        }

        @Override
        public void fireReload() {
            // Counts each reload. The field is volatile, so the test thread sees increments made
            // on another thread.
            reloads++;
        }
    }
}
