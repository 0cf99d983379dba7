/*
 * Drives the order list window's table against a logged-in exchange session that holds four orders
 * on account TBL, placed before the first test and deleted after the last. Each test builds a new
 * window through table(), which attaches it and waits for at least four rows. It then narrows the
 * view with filter expressions, the instrument list scope or hidden columns, and checks row
 * counts, labels, exported files and saved settings. Every Swing read or write goes through run()
 * on the event thread, and asynchronous effects are polled with waitFor(), which fails after 20
 * seconds. Private fields of the table are reached by name through reflection, so renaming them
 * breaks these tests.
 */
package se.fennevik.tradingclient.main.components.table;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.table.TableColumn;

import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.swing.etable.ETableColumnModel;
import org.netbeans.swing.outline.Outline;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.scs.NGMConnectionService;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.nodes.TopNodeService;
import se.fennevik.tradingclient.common.nodes.actions.OrderActionManager;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;
import se.fennevik.tradingclient.main.ExchangeFixture;
import se.fennevik.tradingclient.main.components.util.CSVHandler;
import se.fennevik.tradingclient.main.components.util.ExportCellDTO;
import se.fennevik.tradingclient.main.components.util.ExportFileFormat;
import se.fennevik.tradingclient.main.windows.OrderListTopComponent;
import se.fennevik.tradingclient.main.components.InstrumentList;
import se.fennevik.tradingclient.main.sound.InternalSound;

/**
 * The order list window's table with four orders of its own (account TBL) on the exchange
 * stand-in; every view is filtered to that account first.
 */
public class TCTableTest {

    /**
     * Prefix of almost every filter here, so orders of other accounts in the same session never
     * enter the row counts.
     */
    private static final String MINE = "Account:TBL";

    /**
     * A new folder for each test, deleted by JUnit afterwards, holds the export files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void placeOrders() throws Exception {
        NGMConnectionService s = ExchangeFixture.loggedIn();
        // Prices are integers that the table shows divided by a thousand, as the export asserts
        // expect: 1200, 1300, 1250 and 1000 appear as 1.2, 1.3, 1.25 and 1.0.
        order("ACME", Side.BUY, 1200, 100);
        order("ACME", Side.BUY, 1300, 200);
        order("BOLT", Side.BUY, 1250, 30);
        order("GOV10", Side.BUY, 1000, 1000);
        // Sending is asynchronous, so this blocks until the data model holds exactly these four
        // TBL orders, giving every test a known starting set.
        waitFor(() -> mine(s).size() == 4);
    }

    @AfterClass
    public static void deleteOrders() throws Exception {
        NGMConnectionService s = ExchangeFixture.loggedIn();
        List<Node> nodes = new ArrayList<>();
        // Wraps each TBL order still in the data model in an order node, so one delete action can
        // see them all in a single lookup.
        for (PrivateOrderWrap o : mine(s)) {
            nodes.add(OrderNode.createInstance(o));
        }
        // One context-aware delete covers every node; the event passed is null.
        OrderActionManager.getDeleteAction().createContextAwareInstance(Lookups.fixed(nodes.toArray())).actionPerformed(null);
    }

    /** The visible columns and rows, in view order, exported as XLSX and as CSV. */
    @Test
    public void exportVisibleRowsAndColumns() throws Exception {
        TCTable t = table();
        // Price:>1.21 keeps only 1.3 and 1.25, and hiding Account must leave that column out of
        // both exports.
        filter(t, MINE + " Price:>1.21");
        run(() -> hide(t, "Account"));
        TableExportHandler h = t.createTableExportHandler();
        // The handler proposes a .csv target named after the orders view by default.
        assertTrue(h.getDefaultExportFile().getName().matches("ngm-tc-export-orders-.*\\.csv"));

        File xlsx = new File(tmp.getRoot(), "o.xlsx");
        // Headers are on here, so row 0 of the sheet holds the column titles.
        export(t, h, xlsx, ExportFileFormat.XLSX, true);
        try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(xlsx))) {
            Sheet sh = wb.getSheetAt(0);
            assertEquals("Instrument", sh.getRow(0).getCell(0).getStringCellValue());
            assertEquals(IndexedColors.SKY_BLUE.getIndex(), sh.getRow(0).getCell(0).getCellStyle().getFillForegroundColor());
            // getLastRowNum is zero-based: 2 means the header row plus the two filtered orders.
            assertEquals(2, sh.getLastRowNum());
            List<Double> prices = new ArrayList<>();
            for (int r = 1; r <= 2; r++) {
                // Cell 2 is Price, in the column order Instrument, Side, Price that the CSV lines
                // below also start with.
                prices.add(sh.getRow(r).getCell(2).getNumericCellValue());
                for (int c = 0; c < sh.getRow(0).getLastCellNum(); c++) {
                    assertNotEquals("Account", sh.getRow(0).getCell(c).getStringCellValue());
                }
            }
            // The order of the two rows is not fixed, so only membership is checked.
            assertTrue(prices.toString(), prices.contains(1.3) && prices.contains(1.25));
        }

        File csv = new File(tmp.getRoot(), "o.csv");
        // Without headers the CSV holds just the two order lines.
        export(t, h, csv, ExportFileFormat.CSV, false);
        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("ACME,BUY,1.3,") || lines.get(0).startsWith("BOLT,BUY,1.25,"));

        // a price of 1000 or more, in a locale that writes a decimal comma, stays one field
        Locale locale = Locale.getDefault();
        // In sv_SE a locale-formatted 1234.5 would carry a decimal comma, which would split the
        // field at the comma delimiter.
        ExportCellDTO price = new ExportCellDTO();
        price.setValue(1234.5);
        try {
            Locale.setDefault(new Locale("sv", "SE"));
            CSVHandler.createCSVFile(Arrays.asList(Arrays.asList(price, price)), csv, CSVHandler.CSV_DELIMITER.comma);
        } finally {
            // The default locale is restored in finally, so a failed write cannot leave later
            // tests running under sv_SE.
            Locale.setDefault(locale);
        }
        // The single expected line shows a decimal point and no grouping, so the delimiter yields
        // exactly two fields.
        assertEquals(Arrays.asList("1234.5,1234.5"), Files.readAllLines(csv.toPath(), StandardCharsets.ISO_8859_1));
    }

    /** Filter expressions, their errors and reset. */
    @Test
    public void filterByExpression() throws Exception {
        TCTable t = table();
        filter(t, MINE + " Price:>1.21");
        // Of 1.2, 1.3, 1.25 and 1.0, only 1.3 and 1.25 pass.
        assertEquals(2, rows(t));
        filter(t, MINE + " Volume:>=100 bolt acme");
        // Volumes are 100, 200, 30 and 1000. The expected two rows are the ACME orders: BOLT's 30
        // fails the volume term, and GOV10 matches neither word.
        assertEquals(2, rows(t));
        filter(t, MINE + " Price:=1.30");
        // 1.30 equals the 1300 order's 1.3, so the comparison is numeric rather than textual.
        assertEquals(1, rows(t));
        // The limit is formatted with the default locale's integer format so the text carries that
        // locale's grouping. The check is only that the label stays black, meaning the expression
        // was accepted.
        filter(t, MINE + " 'Lot Size':<" + java.text.NumberFormat.getIntegerInstance().format(1000));
        assertEquals(java.awt.Color.BLACK, label(t, "currentFilter").getForeground());
        assertEquals(java.awt.Color.BLACK, label(t, "currentFilter").getForeground());

        filter(t, MINE + " Foo:1");
        // An unknown property is reported in the label with its name lower-cased, and the label
        // turns red.
        assertEquals("Bad Filter:No property matches foo", label(t, "currentFilter").getText());
        assertEquals(java.awt.Color.RED, label(t, "currentFilter").getForeground());
        filter(t, MINE + " Price:>abc");
        // A non-numeric operand for a numeric property gets its own message.
        assertEquals("Bad Filter:abc could not be parsed into a Number for property Price", label(t, "currentFilter").getText());

        // The parser splits on spaces outside quotes and drops spaces around a colon. It keeps a
        // single-quoted name with its space, and turns a colon inside double quotes into @colon@
        // so it is not read as a property separator.
        List<String> tokens = se.fennevik.tradingclient.main.components.util.FilterStringParser.parse("Price : >10 'Order ID':12 abc \"a:b\"");
        assertEquals("[Price:>10, Order ID:12, abc, a@colon@b]", tokens.toString());

        // Reset clears both the filter and its text field. At least four rows remain, since orders
        // of other accounts may show as well.
        run(t::reset);
        assertTrue(rows(t) >= 4);
        assertEquals("", t.filterInput.getText());
    }

    /** The instrument list limits the table to a segment or an instrument. */
    @Test
    public void scopeToSegmentAndInstrument() throws Exception {
        TCTable t = table();
        filter(t, MINE);
        // The segment is the parent node of ACME's instrument node.
        Node equities = Lookup.getDefault().lookup(TopNodeService.class).getInstrumentNode("ACME").getParentNode();
        run(() -> instrumentList(t).setSelectedNode(equities));
        // The list updates the table asynchronously, hence the polling. Three rows means both ACME
        // orders and BOLT, so BOLT shares ACME's segment while GOV10 does not.
        waitFor(() -> rows(t) == 3);
        assertEquals("Segment " + equities.getName(), label(t, "scope").getText());
        // Narrowing to one instrument leaves only the BOLT order.
        run(() -> instrumentList(t).setInstrumentID("BOLT"));
        waitFor(() -> rows(t) == 1);
        assertEquals("Instrument BOLT", label(t, "scope").getText());
        Properties p = new Properties();
        // The list writes its keys under the given prefix followed by ".instrumentList.".
        run(() -> instrumentList(t).writeSettings(p, "x"));
        assertEquals("BOLT", p.getProperty("x.instrumentList.instrumentID"));
    }

    /** The quick filter entries of a cell's context menu. */
    @Test
    public void quickFilterFromCellMenu() throws Exception {
        TCTable t = table();
        filter(t, MINE + " Price:=1.30");
        Outline o = t.outlineView.getOutline();
        // Price is found by its header, since its view index depends on the column layout.
        int priceColumn = viewColumn(t, "Price");
        AtomicReference<JPopupMenu> menu = new AtomicReference<>();
        // Row 0 is the only row left, the 1.30 order. The popup is built on the event thread, as a
        // right-click would build it.
        run(() -> menu.set(new BugFixNodePopupFactory(t).createPopupMenu(0, priceColumn, new Node[]{node(t, 0)}, o)));
        JMenu quick = null;
        // The quick filter submenu is taken as the last JMenu among the popup's items.
        for (Component c : menu.get().getComponents()) {
            if (c instanceof JMenu) {
                quick = (JMenu) c;
            }
        }
        assertNotNull("no quick filter menu", quick);
        JMenuItem less = null;
        for (Component c : quick.getMenuComponents()) {
            // Entries are labelled with the column name, an operator and the cell's shown value.
            if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals("Price < 1.30")) {
                less = (JMenuItem) c;
            }
        }
        assertNotNull("no 'Price < 1.30' entry", less);
        JMenuItem item = less;
        run(item::doClick);
        // The click replaces the whole filter text, so the account prefix is gone.
        assertEquals("Price:<1.30", t.filterInput.getText());

        // the node column offers no quick filter
        run(() -> menu.set(new BugFixNodePopupFactory(t).createPopupMenu(0, 0, new Node[]{node(t, 0)}, o)));
        for (Component c : menu.get().getComponents()) {
            assertFalse(c instanceof JMenu);
        }
    }

    /** Filter, scope, columns and sound survive writeSettings/readSettings into a new window. */
    @Test
    public void settingsSurviveANewWindow() throws Exception {
        TCTable t = table();
        filter(t, MINE + " Price:>1.21");
        run(() -> {
            instrumentList(t).setInstrumentID("ACME");
            hide(t, "Status");
            // The sound is the last InternalSound value.
            t.setSoundEffect(InternalSound.values()[InternalSound.values().length - 1]);
        });
        Properties p = new Properties();
        // Settings are saved under the prefix orderTable, and must be read back with the same
        // prefix.
        run(() -> t.writeSettings(p, "orderTable"));

        // at start the window system reads the settings before the window is shown, while the
        // public channel has not yet brought the instruments (the list has no data)
        AtomicReference<TCTable> restored = new AtomicReference<>();
        run(() -> {
            OrderListTopComponent tc = new OrderListTopComponent();
            restored.set(tc.getTableInstance());
            // NO_DATA is set before readSettings, so the instrument scope has to be restored
            // without any instrument data.
            noData(instrumentList(restored.get()));
            restored.get().readSettings(p, "orderTable");
            // Attaching after reading keeps the order the comment above describes.
            tc.addNotify();
        });
        TCTable u = restored.get();
        // Only the 1.3 ACME order passes both Price:>1.21 and the ACME scope: the 1.2 ACME order
        // fails the price and BOLT fails the scope.
        waitFor(() -> rows(u) == 1);
        assertEquals(MINE + " Price:>1.21", u.filterInput.getText());
        assertEquals("Instrument ACME", label(u, "scope").getText());
        assertEquals(t.getSoundEffect(), u.getSoundEffect());
        // -1 means Status is not among the shown columns, so the hidden state was restored.
        assertEquals(-1, viewColumn(u, "Status"));

        // a layout stored by another version of the column model is not restored
        p.setProperty("orderTable.versionHash", "other");
        // A new table shows Status unless a saved layout hides it.
        TCTable v = table();
        run(() -> v.readSettings(p, "orderTable"));
        assertNotEquals(-1, viewColumn(v, "Status"));

        // a user sound removed since then leaves the table on the global sound options
        p.setProperty("orderTable.soundEffectName", "removed.wav");
        // versionHash is still "other" in this read.
        run(() -> v.readSettings(p, "orderTable"));
        assertEquals(InternalSound.NO_SOUND, v.getSoundEffect());
    }

    // ------------------------------------------------------------------ helpers

    private static void order(String book, Side side, int price, long volume) {
        // Built as the order entry would build it: side and order book first, then price, volume
        // and account, then its send action with no event.
        EditableOrderNode n = EditableOrderNode.createInstance(side, book);
        n.setPropertyValue(OrderID.PRICE, price);
        n.setPropertyValue(OrderID.ORDER_VOLUME, volume);
        n.setPropertyValue(OrderID.ACCOUNT, "TBL");
        n.getSendAction().actionPerformed(null);
    }

    /**
     * Scans the whole data model and keeps only account TBL.
     */
    private static List<PrivateOrderWrap> mine(NGMConnectionService s) {
        List<PrivateOrderWrap> l = new ArrayList<>();
        for (PrivateOrderWrap o : s.getDataModel().getOrders()) {
            if ("TBL".equals(o.getAccount())) {
                l.add(o);
            }
        }
        return l;
    }

    /** A new order list window's table, attached as the window system attaches it. */
    private static TCTable table() throws Exception {
        OrderListTopComponent tc = window();
        // addNotify runs the same setup the window system runs when it attaches the window.
        run(tc::addNotify);
        TCTable t = tc.getTableInstance();
        // At least four, because the TBL orders are present and other accounts' orders may be too.
        waitFor(() -> rows(t) >= 4);
        return t;
    }

    private static OrderListTopComponent window() throws Exception {
        AtomicReference<OrderListTopComponent> tc = new AtomicReference<>();
        // The window is created on the event thread, and invokeAndWait hands the instance back to
        // this thread through the AtomicReference.
        run(() -> tc.set(new OrderListTopComponent()));
        return tc.get();
    }

    private static void filter(TCTable t, String expression) throws Exception {
        run(() -> t.setFilter(expression));
    }

    private static void export(TCTable t, TableExportHandler h, File f, ExportFileFormat format, boolean headers) throws Exception {
        TableExportHandler.TableExportDTO dto = new TableExportHandler.TableExportDTO();
        // Export properties are read from the table on the event thread; the rest of the DTO is
        // plain data.
        run(() -> dto.setProperties(t.getExportProperties()));
        dto.setFile(f);
        dto.setExportFileFormat(format);
        dto.setCsvDelimiterType(CSVHandler.CSV_DELIMITER.comma);
        dto.setExportHeaders(headers);
        // exportTable is only started here. The file is polled until it is non-empty, and half a
        // second more passes before the test reads it.
        run(() -> h.exportTable(dto, t));
        waitFor(() -> f.length() > 0);
        Thread.sleep(500);
    }

    private static void hide(TCTable t, String header) {
        ETableColumnModel m = (ETableColumnModel) t.outlineView.getOutline().getColumnModel();
        // The header must be shown: otherwise viewColumn gives -1 and getColumn throws.
        m.setColumnHidden(m.getColumn(viewColumn(t, header)), true);
    }

    /**
     * Looks only at the columns the model currently shows, in view order, and returns -1 when none
     * has the header.
     */
    private static int viewColumn(TCTable t, String header) {
        ETableColumnModel m = (ETableColumnModel) t.outlineView.getOutline().getColumnModel();
        for (int i = 0; i < m.getColumnCount(); i++) {
            TableColumn c = m.getColumn(i);
            if (header.equals(c.getHeaderValue())) {
                return i;
            }
        }
        return -1;
    }

    private static Node node(TCTable t, int row) {
        Outline o = t.outlineView.getOutline();
        // The column whose model index is 0 holds the row's node value, and Visualizer.findNode
        // maps that value back to the Node.
        return org.openide.explorer.view.Visualizer.findNode(o.getValueAt(row, t.getColumnWithModelIndex(0)));
    }

    private static JLabel label(TCTable t, String name) throws Exception {
        return (JLabel) field(t, name);
    }

    /** The list's combo popup gets fixed cell sizes: headless, its node renderer has no size. */
    private static InstrumentList instrumentList(TCTable t) {
        InstrumentList l = (InstrumentList) field(t, "instrumentList");
        // Breadth-first walk: children are appended to the list being walked by index, so nested
        // panels are reached without recursion.
        List<Component> all = new ArrayList<>(java.util.Arrays.asList(l.getComponents()));
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof JComboBox) {
                JComboBox<?> c = (JComboBox<?>) all.get(i);
                // The popup is taken as accessible child 0 of the combo's UI.
                JList<?> list = ((ComboPopup) c.getUI().getAccessibleChild(c, 0)).getList();
                // Without fixed sizes the popup list has nothing to measure in a headless run.
                list.setFixedCellWidth(100);
                list.setFixedCellHeight(16);
            } else if (all.get(i) instanceof Container) {
                all.addAll(java.util.Arrays.asList(((Container) all.get(i)).getComponents()));
            }
        }
        return l;
    }

    private static void noData(InstrumentList l) {
        try {
            // Mode is a nested enum. Index 1 is NO_DATA in the constant order noted here, and
            // setMode is private, so it is called through reflection.
            Class<?> mode = Class.forName(InstrumentList.class.getName() + "$Mode"); // {WITH_DATA, NO_DATA}
            java.lang.reflect.Method m = InstrumentList.class.getDeclaredMethod("setMode", mode);
            m.setAccessible(true);
            m.invoke(l, mode.getEnumConstants()[1]);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(TCTable t, String name) {
        try {
            // Reads a private field by name; a missing or renamed field surfaces as
            // IllegalStateException.
            java.lang.reflect.Field f = TCTable.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(t);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int rows(TCTable t) throws Exception {
        AtomicReference<Integer> n = new AtomicReference<>();
        // The row count is read on the event thread rather than concurrently with it.
        run(() -> n.set(t.outlineView.getOutline().getRowCount()));
        return n.get();
    }

    private static void run(Runnable r) throws Exception {
        // Blocks until r has run on the event thread. An exception thrown by r comes back as
        // InvocationTargetException and fails the test, and this must never be called from the
        // event thread itself.
        SwingUtilities.invokeAndWait(r);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline of 20 s. The condition runs on the test thread every 50 ms, and any exception
        // it throws fails the test at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
