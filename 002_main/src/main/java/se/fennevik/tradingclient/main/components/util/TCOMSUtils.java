/*
 * Turns spreadsheet or CSV rows into orders and outbox trades, sends them through the client's
 * editable order and trade nodes, and later finds them again by an account string that starts with
 * the TCOMS prefix. A file is read into rows of strings, each row is validated into a
 * RowValidationResult and turned into an import definition, and then sendTCOMSorders or
 * sendTCOMStrades walks the definitions, fires each node's send action and counts outcomes per
 * SentType. For orders, the revision stored after the account's underscore is compared with the
 * live order, or else the latest deleted one, with the same identificator. That comparison decides
 * whether a row is skipped, keeps the live volume or replaces it. Besides constants the class
 * keeps no state; every lookup reads the data model or the deleted-orders node again.
 */
package se.fennevik.tradingclient.main.components.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;

import org.apache.poi.ss.usermodel.IndexedColors;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.fms.service.SegmentWrap;
import se.fennevik.marketmodel.FinancialStatus;
import se.fennevik.marketmodel.MktSegmKey;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.Side;
import se.fennevik.marketmodel.TradingPhase;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.ImportDefinition;
import se.fennevik.tradingclient.common.nodes.TableTopNode;
import se.fennevik.tradingclient.common.nodes.TopNodeService;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.ImportOrderDefinition;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.ImportTradeDefinition;
import se.fennevik.tradingclient.common.nodes.trade.OutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeID;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;
import se.fennevik.tradingclient.common.util.ImportPanelProgressable;
import se.fennevik.tradingclient.main.components.TCImportPanel;

public class TCOMSUtils {

    /**
     * Sent orders get the account "TCOMS" plus the row number when it is non-zero, plus "_" and
     * the revision unless it is "NEW". For example, number 7 with revision "2" gives "TCOMS7_2",
     * and number 0 with "NEW" gives just "TCOMS".
     */
    public static final String ACCOUNT_INFO = "TCOMS";
    public static final String BUY_SIDE_STRING = "BUY";
    public static final String SELL_SIDE_STRING = "SELL";
    /**
     * Marker that the revision lookups return when no matching order exists, so callers can tell
     * "no order" apart from any real revision.
     */
    public static final String NADA = "NADA";
    /**
     * Accepted, ignoring case, in the fifth column of an order row; the empty string lets that
     * cell be blank. Only "Y" and "YES" turn auto-add on, through getAutoAddVolumeOption.
     */
    private static final String[] autoAddAllowedValues = {"YES", "NO", "Y", "N", ""};

    /**
     * Outcome of one import row. Trade import only ever reports CREATE, and IGNORED is counted by
     * sendTCOMSorders itself, never returned by sendNewOrder.
     */
    public static enum SentType {

        MODIFIED, CREATE, IGNORED, MODIFIED_IGNORED_VOLUME, IGNORED_SAME_VALUES
    }

    /**
     * Scans every private order in the data model, keeps those whose account starts with the
     * prefix and wraps each in a new OrderNode. Every lookup helper below calls this again, so
     * each call sees the current model.
     */
    public static List<OrderNode> getOrdersCreatedByTCOMS() {
        List<OrderNode> orders = new LinkedList<OrderNode>();
        List<PrivateOrderWrap> ordersList = TCUtilities.getService().getDataModel().getOrders();
        for (PrivateOrderWrap orderWrap : ordersList) {
            if (isTCOMSOrder(orderWrap)) {
                orders.add(OrderNode.createInstance(orderWrap));
            }
        }
        return orders;
    }

    /**
     * Sends each definition in order until the panel's stop flag is set or the private channel
     * drops. It returns a map holding all five SentType counts, zeros included. Deleted TCOMS
     * orders are fetched once before the loop and reused for every row, because that lookup can
     * wait for the deleted-orders list to load.
     */
    public static Map<SentType, Integer> sendTCOMSorders(List<ImportOrderDefinition> orderDefinitions,
                                                         AdvancedTCOMSSettingsDTO advancedSettingsData, TCImportPanel panel) {


        int createdOrdersCount = 0;
        int modifiedOrdersCount = 0;
        int modifiedOrderIgnoredVolumeCount = 0;
        int ignoredOrders = 0;
        int ignoredOrdersSameValues = 0;
        int orderCount = 0;
        Map<SentType, Integer> sentOrdersCount = new EnumMap<SentType, Integer>(SentType.class);



        // Both the identificator set and the node list come from the deleted-orders node; the set
        // gives a quick membership test, and the list is then scanned for the newest match.
        Set<TCOMSOrderIdentificator> deletedTCOMSOrdersIdentificators = getDeletedTCOMSIdentificators();
        List<OrderNode> deletedOrderNodes = getDeletedTCOMSOrders();

        for (ImportOrderDefinition orderDefinition : orderDefinitions) {

            if (panel.isStop()) {
                break;
            }

            if (TCUtilities.getPrivateChannel().isConnected()) {

                boolean ignoreVolume = false;

                // True when the live order with this identificator carries the row's revision, or,
                // with no live order, when the newest deleted match does. For example, a live
                // "TCOMS3_B" and a row with revision "B" give true.
                boolean sameRevision = isSameRevision(orderDefinition, deletedTCOMSOrdersIdentificators, deletedOrderNodes, orderDefinition.getRevision());

                // Without auto-add, a row whose revision was already sent keeps the existing
                // order's volume instead of replacing it, and a repeat of a deleted order is skipped.
                if (!orderDefinition.isAutoAddVolume() && sameRevision) {
                    OrderNode order = getTCOMSOrderByTCOMSIdentificator(new TCOMSOrderIdentificator(orderDefinition));
                    if (order == null) {
                        if (getLastSameDeadOrder(orderDefinition, deletedTCOMSOrdersIdentificators, deletedOrderNodes) != null) {
                            ignoredOrders++;
                            continue;
                        }
                    }
                    // Tells sendNewOrder to keep the live order's volume rather than apply the
                    // imported one.
                    ignoreVolume = true;
                }
                SentType sentType = sendNewOrder(orderDefinition, advancedSettingsData, ignoreVolume, sameRevision);

                // Rows skipped above as IGNORED never reach this point, so they do not advance
                // orderCount or the progress bar.
                switch (sentType) {
                    case MODIFIED:
                        modifiedOrdersCount++;
                        break;
                    case CREATE:
                        createdOrdersCount++;
                        break;
                    case MODIFIED_IGNORED_VOLUME:
                        modifiedOrderIgnoredVolumeCount++;
                        break;
                    case IGNORED_SAME_VALUES:
                        ignoredOrdersSameValues++;
                        break;
                    default:
                        break;
                }

                orderCount++;

                // Fraction of all definitions handled so far; for example, the 3rd of 12 rows
                // gives 0.25.
                double progress = ((double) orderCount) / orderDefinitions.size();
                panel.setProgress(progress);

                try {
                    // Pauses 20 ms after every send, so 100 rows take at least 2 s. An interrupt
                    // is only logged, and the loop goes on.
                    Thread.sleep(20);
                } catch (InterruptedException ex) {

                    panel.logAndScroll("" + ex);
                }

            } else {
                // Setting the stop flag also ends any other loop that polls the same panel; the
                // counts gathered so far are still returned.
                panel.logAndScroll(TCImportPanel.MESSAGE_WARNING_PREFIX + "Private channel was disconnected. Import stopped!");
                panel.setStop(true);
                break;

            }
        }

        sentOrdersCount.put(TCOMSUtils.SentType.CREATE, createdOrdersCount);
        sentOrdersCount.put(TCOMSUtils.SentType.MODIFIED, modifiedOrdersCount);
        sentOrdersCount.put(TCOMSUtils.SentType.MODIFIED_IGNORED_VOLUME, modifiedOrderIgnoredVolumeCount);
        sentOrdersCount.put(TCOMSUtils.SentType.IGNORED, ignoredOrders);
        sentOrdersCount.put(TCOMSUtils.SentType.IGNORED_SAME_VALUES, ignoredOrdersSameValues);

        TCUtil.refreshPropertiesTopComponent();

        return sentOrdersCount;
    }

    /**
     * Looks up the live TCOMS order with the row's identificator. If one exists, it builds a
     * modify node and sets the volume; otherwise it builds a new BUY node carrying the party IDs.
     * It then copies the row and settings into the node and fires the send action. Unless volume
     * is ignored, this overwrites orderDefinition's volume, so the definition is changed as a side
     * effect. A same-revision row whose values all match the live order returns
     * IGNORED_SAME_VALUES and sends nothing.
     */
    private static SentType sendNewOrder(ImportOrderDefinition orderDefinition,
                                         AdvancedTCOMSSettingsDTO advancedSettingsData, boolean ignoreVolume, boolean sameRevision) {

        SentType sentType;

        TCOMSOrderIdentificator orderIdentificator = new TCOMSOrderIdentificator(orderDefinition);
        OrderNode orderNode = getTCOMSOrderByTCOMSIdentificator(orderIdentificator);
        EditableOrderNode node;

        if (orderNode != null) {

            node = EditableOrderNode.createModifyInstance(orderNode);

            if (ignoreVolume) {
                sentType = SentType.MODIFIED_IGNORED_VOLUME;
                if (sameRevision && !isNeedToModify(node, orderDefinition, ignoreVolume, advancedSettingsData)) {
                    return SentType.IGNORED_SAME_VALUES;
                }
                // Sends the live order's current volume back unchanged, so only price and the
                // other settings can change.
                orderDefinition.setVolume(orderNode.getVolume());
            } else {
                sentType = SentType.MODIFIED;
                if (sameRevision && !isNeedToModify(node, orderDefinition, ignoreVolume, advancedSettingsData)) {
                    return SentType.IGNORED_SAME_VALUES;
                }
                // For example, a live volume of 1000 with display volume 400 and an imported 500
                // gives 1000 - 400 + 500 = 1100.
                orderDefinition.setVolume(calculateNewVolume(orderDefinition.getVolume(), orderNode));
            }
        } else {
            // The side given here is only a starting value; it is overwritten below, since side is
            // set whenever the node reports new mode.
            node = EditableOrderNode.createInstance(Side.BUY, "1");
            sentType = SentType.CREATE;
            node.setPropertyValue(OrderID.PARTY_IDS, advancedSettingsData.getPartyIds());
        }

        // The action is fired only after every property has been set on the node.
        Action a = node.getSendAction();

        node.setPropertyValue(OrderID.ORDERBOOK_ID, orderDefinition.getOrderbookId());
        if (node.isNewMode()) {
            // Side is written only for new orders, so a modification never changes an existing
            // order's side.
            node.setPropertyValue(OrderID.SIDE, orderDefinition.getSide());
        }
        // The node price is in thousandths, as isNeedToModify reads it back divided by 1000.
        node.setPropertyValue(OrderID.PRICE, orderDefinition.getIntegerPrice());
        node.setPropertyValue(OrderID.ORDER_VOLUME, orderDefinition.getVolume());
        node.setPropertyValue(OrderID.RESTRICTIONS, advancedSettingsData.getRestrictions());
        node.setPropertyValue(OrderID.TIME_IN_FORCE, advancedSettingsData.getTimeInForce());
        // An expire time is sent only for good-till-date orders.
        if (advancedSettingsData.getTimeInForce().equals(PrivateOrder.TimeInForce.GOOD_TILL_DATE)) {
            node.setPropertyValue(OrderID.EXPIRE_TIME, advancedSettingsData.getExpireTime());
        }
        node.setPropertyValue(OrderID.UNMANAGED_ORDER_ACTION, advancedSettingsData.getUnmanagedOrderAction());

        // This string is what later identifies the order: isTCOMSOrder checks the prefix, and
        // getRevisionFromAccount reads the part after the underscore.
        StringBuilder accountStringBuilder = new StringBuilder(ACCOUNT_INFO);
        if (orderDefinition.getNumber() != 0) {
            accountStringBuilder.append(String.valueOf(orderDefinition.getNumber()));
        }

        // Revision must not be null here, since equals is called on it.
        if (!orderDefinition.getRevision().equals("NEW")) {
            accountStringBuilder.append("_");
            accountStringBuilder.append(orderDefinition.getRevision());
        }
        node.setPropertyValue(OrderID.ACCOUNT, accountStringBuilder.toString());

        // Fires the send with a null event, so the action has to work from the node's properties
        // alone.
        a.actionPerformed(null);

        return sentType;
    }

    /**
     * Keeps the outbox trades whose own side, the opposite of the counter side, has an account
     * containing the prefix, then wraps each in a flat OutboxNode. Progress is reported per trade
     * over all outbox trades, and an empty outbox reports none.
     */
    public static List<OutboxNode> getTradesCreatedByTCOMS(ImportPanelProgressable panel) {

        List<PrivateTradeWrap> allOutboxTrades = TCUtilities.getService().getDataModel().getOutboxTrades();
        List<PrivateTradeWrap> tcomsOutboxTrades = new ArrayList<PrivateTradeWrap>();
        int tradesNum = allOutboxTrades.size();
        int tradesCount = 0;
        for (PrivateTradeWrap outboxTrade : allOutboxTrades) {
            Side mySide = outboxTrade.getCounterSide().opposite();
            PrivateTrade.TradeSide myTrade = outboxTrade.getSide(mySide);
            if (myTrade.getAccount() != null && myTrade.getAccount().contains(ACCOUNT_INFO)) {
                tcomsOutboxTrades.add(outboxTrade);
            }
            tradesCount++;
            double progress = (double) tradesCount / (double) tradesNum;

            panel.setProgress(progress);
        }


        List<OutboxNode> outboxTradeNodes = new ArrayList<OutboxNode>();

        for (PrivateTradeWrap privateTradeWrap : tcomsOutboxTrades) {
            outboxTradeNodes.add(OutboxNode.createFlatInstance(privateTradeWrap));
        }

        return outboxTradeNodes;
    }

    /**
     * One EditOutboxNode and its send action are reused for every trade, so each property is
     * overwritten before each send. The result map holds only the CREATE count.
     */
    public static Map<SentType, Integer> sendTCOMStrades(List<ImportTradeDefinition> tradeDefinitions,
                                                         ImportPanelProgressable panel) {

        int sentTradesCounter = 0;
        EditOutboxNode node = EditOutboxNode.createInstance();
        Action a = node.getSendAction();

        int tradesCount = 0;

        for (ImportTradeDefinition tradeDefinition : tradeDefinitions) {

            if (panel.isStop()) {
                break;
            }

            if (TCUtilities.getPrivateChannel().isConnected()) {

                node.setPropertyValue(TradeID.ORDERBOOK_ID, tradeDefinition.getOrderbookId());
                // The node stores the counterparty side, so the imported own side is flipped; a
                // BUY row becomes a SELL counter side.
                node.setPropertyValue(TradeID.COUNTER_SIDE, tradeDefinition.getSide().opposite());
                node.setPropertyValue(TradeID.PRICE, tradeDefinition.getIntegerPrice());
                node.setPropertyValue(TradeID.VOLUME, tradeDefinition.getVolume());
                // Only the bare prefix is used, with no number or revision, which is enough for
                // getTradesCreatedByTCOMS to find the trade with contains.
                node.setPropertyValue(TradeSideID.ACCOUNT_REPORTER, ACCOUNT_INFO);

                a.actionPerformed(null);

                tradesCount++;

                double progress = ((double) tradesCount) / tradeDefinitions.size();

                panel.setProgress(progress);
                sentTradesCounter++;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ex) {
                    panel.logAndScroll("" + ex);
                }

            } else {

                panel.logAndScroll(TCImportPanel.MESSAGE_WARNING_PREFIX + "Private channel was disconnected. Import stopped!");
                panel.setStop(true);
                break;

            }
        }

        Map<SentType, Integer> sentTradesCount = new EnumMap<SentType, Integer>(SentType.class);

        sentTradesCount.put(SentType.CREATE, sentTradesCounter);

        return sentTradesCount;
    }

    /**
     * Validates each row and appends one export row per input row, valid or not, so
     * validationExport stays aligned with sheetData. Only valid rows become trade definitions.
     * Stopping part-way leaves both lists covering the rows seen so far.
     */
    public static List<ImportTradeDefinition> parseTradesImportData(List<List<String>> sheetData, final ImportPanelProgressable importPanel, List<List<ExportCellDTO>> validationExport) {

        List<ImportTradeDefinition> tradeDefinitions = new ArrayList<ImportTradeDefinition>(sheetData.size());

        int rowHumanReadNumber = 1;
        for (int row = 0; row < sheetData.size(); row++) {
            if (importPanel.isStop()) {
                break;
            }
            if (importPanel.isStop()) {
                break;
            }

            ImportTradeDefinition tradeDefinition = new ImportTradeDefinition();
            List columns = sheetData.get(row);
            int column = 0;

            RowValidationResult result = validateImportTradeRow(columns);
            List<ExportCellDTO> validationExportRow = new ArrayList<ExportCellDTO>();
            for (int columnIndex = 0; columnIndex < columns.size(); columnIndex++) {
                ExportCellDTO exportCell = new ExportCellDTO();
                exportCell.setValue(columns.get(columnIndex));
                if (!result.isValid()) {
                    // A row with the wrong column count gets every cell orange; otherwise only the
                    // flagged columns are colored. An invalid 4-column row with no flagged column,
                    // such as one for a closed order book, gets no color.
                    if (columns.size() != 4 || result.getInvalidFieldsColumnNumbers().contains(columnIndex)) {
                        exportCell.setColor(IndexedColors.ORANGE);
                    }
                }
                validationExportRow.add(exportCell);
            }

            validationExport.add(validationExportRow);

            if (!result.isValid()) {
                // The message uses the 1-based row index, such as "row 3.Invalid fields:[price]".
                importPanel.logAndScroll(TCImportPanel.MESSAGE_WARNING_PREFIX + "row " + rowHumanReadNumber + "." + result.getCompleteMessage());
            } else {

                // Expected column order: ISIN, side, price, volume.
                String isin = (String) columns.get(column++);
                String sideString = (String) columns.get(column++);

                Side mySide = getSide(sideString);
                String priceString = (String) columns.get(column++);
                String volumeString = (String) columns.get(column++);

                // Parsing cannot fail here because validation already parsed the same strings;
                // "12,5" becomes 12.5.
                double price = parsePriceToDouble(priceString);
                long volume = Long.parseLong(volumeString);

                column = 1;

                tradeDefinition.setIsin(isin);
                column++;
                tradeDefinition.setSide(mySide);
                column++;
                tradeDefinition.setPrice(price);
                column++;
                tradeDefinition.setVolume(volume);

                // Validation already required exactly one instrument for this ISIN, so a matching
                // instrument is expected.
                InstrumentWrap instrumentWrap = TCUtilities.getInstrumentByISIN(isin);

                tradeDefinition.setOrderbookId(instrumentWrap.getId());

                tradeDefinitions.add(tradeDefinition);

            }

            // Counts rows before this one, so the last row reports (n-1)/n; progress is set to 1
            // after the loop.
            double progress = (double) row / (double) sheetData.size();
            importPanel.setProgress(progress);
            rowHumanReadNumber++;
        }

        importPanel.setProgress(1);

        return tradeDefinitions;

    }

    /**
     * Chooses the reader by the extension, dot included and case ignored, so "Orders.XLSX" goes to
     * the Excel reader. A name without a dot, or any other extension, is logged and gives null, so
     * callers must check for null before use.
     */
    public static List<List<String>> readInputFileData(File file, ImportPanelProgressable importPanel) throws IOException {

        List<List<String>> sheetData;

        int dotPosition = file.getName().lastIndexOf(".");
        String extension = dotPosition == -1 ? "" : file.getName().substring(dotPosition);

        if (".csv".equalsIgnoreCase(extension)) {
            sheetData = CSVHandler.readCVSfile(file);

        } else if (".xls".equalsIgnoreCase(extension) || ".xlsx".equalsIgnoreCase(extension)) {
            sheetData = ExcelFileHandler.readExcelData(file, importPanel);

        } else {
            importPanel.logAndScroll(TCImportPanel.MESSAGE_WARNING_PREFIX
                    + "The file is not excel/csv file. (extensions .xls, .xlsx., csv)");
            return null;
        }

        return sheetData;

    }

    /**
     * A trade row needs exactly 4 columns; any other count fails at once, before the field checks.
     * The shared ISIN, price and volume checks then run, followed by the side check. Any flagged
     * field makes the row invalid with a generic reason, while instrument-level problems set their
     * own reason without flagging a field.
     */
    public static RowValidationResult validateImportTradeRow(List<String> row) {

        RowValidationResult result = new RowValidationResult();

        if (row.size() != 4) {
            result.setValid(false);
            result.setReason("Wrong number of columns (input parameters).");
            return result;
        }

        validateImportEntityRow(row, result);

        Side mySide = getSide(row.get(1));

        if (mySide == null) {
            result.addInvalidField("mySide");
            result.addInvalidFieldColumnNumber(1);
        }

        if (!result.getInvalidFields().isEmpty()) {
            result.setValid(false);
            result.setReason("Some fields are wrong.");
        }

        return result;

    }

    /**
     * An order row needs 4 to 7 columns: ISIN, side, price, volume, then optional auto-add, an
     * unchecked sixth column and an order number. Rows that pass every field check are run through
     * duplicateCheck, which adds their identificator to identificatorsList, so the caller must
     * pass the same list for every row of one file.
     */
    public static RowValidationResult validateImportOrderRow(List<String> row, List<TCOMSOrderIdentificator> identificatorsList) {

        RowValidationResult result = new RowValidationResult();

        TCOMSOrderIdentificator identificator = null;

        // For example, a 3-column or 8-column row is rejected here before any other check.
        if (row.size() < 4 || row.size() > 7) {
            result.setValid(false);
            result.setReason("Wrong number of columns (input parameters).");
            return result;
        }

        validateImportEntityRow(row, result);

        if (row.size() >= 5) {

            // Compared against the allowed values ignoring case, so "yes", "n" and "" all pass.
            String autoAdd = row.get(4);
            boolean ok = false;
            for (String value : autoAddAllowedValues) {
                if (value.equalsIgnoreCase(autoAdd)) {
                    ok = true;
                    break;
                }
            }
            if (!ok) {
                result.setValid(false);
                result.addInvalidField("autoAddVolume");
                result.addInvalidFieldColumnNumber(4);

            }

        }
        // Only a seventh column supplies an order number; shorter rows use the identificator
        // without one.
        if (row.size() == 7) {

            String numberString = row.get(6);
            int n;
            try {
                n = Integer.parseInt(numberString);
                identificator = new TCOMSOrderIdentificator(row.get(0), row.get(1), n);
            } catch (NumberFormatException nfe) {
                result.setValid(false);
                result.addInvalidField("orderNumber");
                result.addInvalidFieldColumnNumber(6);

            }
        } else {
            identificator = new TCOMSOrderIdentificator(row.get(0), row.get(1));

        }

        Side mySide = getSide(row.get(1));

        if (mySide == null) {
            result.addInvalidField("side");
            result.addInvalidFieldColumnNumber(1);
        }

        if (!result.getInvalidFields().isEmpty()) {
            result.setValid(false);
            result.setReason("Some fields are wrong.");
        }


        // Rows with bad fields return before the duplicate check, so they never enter
        // identificatorsList and cannot block a later correct row.
        if (!result.getInvalidFields().isEmpty()) {
            return result;
        }

        // duplicateCheck returns false for a duplicate and true after recording a new
        // identificator.
        if (!duplicateCheck(identificatorsList, identificator)) {
            result.setValid(false);
            result.setDuplicate(true);
            result.setReason("Duplicate row - order with same ISIN, SIDE and NUMBER already exists in the input file.");
            return result;
        }

        return result;

    }

    //validates fields, that used in both trade and order import
    // have to be performed only if row have appropriate size
    public static void validateImportEntityRow(List<String> row, RowValidationResult result) {

        // The ISIN can match several instruments; validateInstrument returns one only when it is
        // unique.
        InstrumentWrap instrumentWrap
                = validateInstrument(TCUtilities.getInstrumentsByISIN(row.get(0)), row.get(1), result);

        String price = row.get(2);
        try {
            // Accepts a comma as the decimal mark; for example, "10,255" becomes 10.255 and then
            // 10255 thousandths below.
            double priceDouble = parsePriceToDouble(price);
            // Prices beyond the int range of thousandths are rejected, as in the quote import.
            if (Math.abs(Math.round(priceDouble * 1000)) > Integer.MAX_VALUE) {
                throw new NumberFormatException(price);
            }

            // The tick check runs only when the instrument was found. For example, if 10255 rounds
            // to 10250 under the book's tick rules, the price is flagged.
            if (instrumentWrap != null) {
                int priceInt = (int) Math.round(priceDouble * 1000);
                int roundedPrice = TCUtilities.roundPrice(instrumentWrap.getId(), priceInt);
                if (priceInt != roundedPrice) {
                    result.addInvalidField("price(tick rules)");
                    result.addInvalidFieldColumnNumber(2);
                }
            }

        } catch (NumberFormatException nfe) {
            result.addInvalidField("price");
            result.addInvalidFieldColumnNumber(2);
        }

        String volume = row.get(3);
        try {
            // Only whether the volume parses as a long is checked here.
            Long.parseLong(volume);
        } catch (NumberFormatException nfe) {
            result.addInvalidField("volume");
            result.addInvalidFieldColumnNumber(3);
        }

    }

    /**
     * An empty list flags the ISIN column. More than one instrument marks the row invalid with a
     * reason but no flagged field, and returns null. Exactly one instrument goes through the
     * open-market and buyback checks. If both of those fail, the buyback reason replaces the
     * closed one. The instrument is returned even when those checks fail, so the price tick check
     * still runs.
     */
    public static InstrumentWrap validateInstrument(List<InstrumentWrap> instrumentWraps, String side, RowValidationResult result) {

        InstrumentWrap instrumentWrap = null;

        if (!instrumentWraps.isEmpty()) {

            if (instrumentWraps.size() > 1) {

                result.setValid(false);
                result.setReason("Ambigious id");
            } else {

                instrumentWrap = instrumentWraps.get(0);

                if (instrumentWrap != null && !isInstrumentMarketOpen(instrumentWrap)) {
                    result.setReason("The order book is closed/knockout.");
                    result.setValid(false);
                }

                if (instrumentWrap != null && !isBuybackCorrectSide(instrumentWrap, side)) {
                    result.setReason("Buy is not allowed for instrument in buyback status.");
                    result.setValid(false);
                }

            }

        } else {
            result.addInvalidField("isin");
            result.addInvalidFieldColumnNumber(0);
        }

        return instrumentWrap;
    }

    /**
     * Field names and column numbers are kept in two parallel lists. valid starts true and is set
     * false only by the validators. Because a reason can be set without flagging a field, callers
     * read getCompleteMessage rather than a single list.
     */
    public static class RowValidationResult {

        List<String> invalidFields = new ArrayList<String>();
        List<Integer> invalidFieldsColumnNumbers = new ArrayList<Integer>();
        String reason;
        private boolean valid = true;
        private boolean duplicate;

        public List<String> getInvalidFields() {
            return invalidFields;
        }

        public List<Integer> getInvalidFieldsColumnNumbers() {
            return invalidFieldsColumnNumbers;
        }

        public void setInvalidFields(List<String> invalidFields) {
            this.invalidFields = invalidFields;
        }

        public boolean isDuplicate() {
            return duplicate;
        }

        public void setDuplicate(boolean duplicate) {
            this.duplicate = duplicate;
        }

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void addInvalidField(String fieldName, int columnNumber) {
            addInvalidField(fieldName);
            addInvalidFieldColumnNumber(columnNumber);

        }

        public void addInvalidField(String field) {
            invalidFields.add(field);
        }

        public void addInvalidFieldColumnNumber(int columnNumber) {
            invalidFieldsColumnNumbers.add(columnNumber);
        }

        /**
         * A valid row gives "Row is OK.". An invalid one with flagged fields gives, for example,
         * "Invalid fields:[price, volume]". An invalid one without flagged fields gives only the
         * reason.
         */
        public String getCompleteMessage() {
            if (isValid()) {
                return "Row is OK.";
            } else if (getInvalidFields().isEmpty()) {
                return getReason();
            } else {
                return "Invalid fields:" + getInvalidFields();
            }
        }
    }

    /**
     * Returns the text after the last dot, without the dot. "a.tar.gz" gives "gz", while "name."
     * gives "", as do a name without a dot and a null file.
     */
    public static String getFileExtension(File file) {
        if (file != null) {
            String fileName = file.getName();

            int dotPosition = fileName.lastIndexOf(".");
            if (dotPosition == -1) {
                return "";
            }
            return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        } else {
            return "";
        }
    }

    /**
     * Accepts csv, xls or xlsx, ignoring case.
     */
    public static boolean checkFileExtension(File file) {
        String extension = getFileExtension(file);
        if ((!extension.equalsIgnoreCase("csv"))
                && (!extension.equalsIgnoreCase("xls"))
                && (!extension.equalsIgnoreCase("xlsx"))) {
            return false;
        }
        return true;
    }

    /**
     * An instrument that follows its market segment is judged only by the segment's phase: a
     * missing segment or a CLOSED or HALTED phase means closed, and financial statuses are not
     * checked on that path. Otherwise the instrument's own phase must not be CLOSED or HALTED, and
     * it must carry neither knock-out status.
     */
    public static boolean isInstrumentMarketOpen(InstrumentWrap instrumentWrap) {
        TradingPhase instrumentPhase = instrumentWrap.getSecurityState();
        EnumSet<FinancialStatus> financialStatuses = instrumentWrap.getFinancialStatuses();

        if (instrumentPhase == TradingPhase.FOLLOW_MARKET_SEGMENT) {
            String marketId = instrumentWrap.getMarketId();
            String segmentId = instrumentWrap.getMarketSegmentId();
            MktSegmKey mktSegmKey = new MktSegmKey(marketId, segmentId);
            SegmentWrap segment = TCUtilities.getService().getDataModel().getSegment(mktSegmKey);
            if (segment == null) {
                return false;
            }

            TradingPhase segmentPhase = segment.getTradingSessionStatus();

            if (segmentPhase == TradingPhase.CLOSED || segmentPhase == TradingPhase.HALTED) {
                return false;
            }
            return true;

        }
        if (instrumentPhase == TradingPhase.CLOSED || instrumentPhase == TradingPhase.HALTED) {
            return false;

        }
        if (financialStatuses.contains(FinancialStatus.KNOCK_OUT) || financialStatuses.contains(FinancialStatus.KNOCK_OUT_SOFT)) {
            return false;
        }
        return true;
    }

    /**
     * Only a BUY side string on an instrument marked KNOCK_OUT_BUYBACK fails; SELL and
     * unrecognized side strings pass.
     */
    private static boolean isBuybackCorrectSide(InstrumentWrap instrumentWrap, String side) {
        if (BUY_SIDE_STRING.equalsIgnoreCase(side)) {
            if (instrumentWrap.getFinancialStatuses().contains(FinancialStatus.KNOCK_OUT_BUYBACK)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A row is a duplicate if an equal identificator exists. A numbered row also collides with an
     * earlier one that has number 0, found by testing it with its number set to 0. A row with
     * number 0 collides with any earlier row of the same ISIN and side, whatever its number. For
     * example, (X, BUY, 1) and (X, BUY, 2) are both accepted, but (X, BUY, 0) after either is
     * rejected.
     */
    private static boolean duplicateCheck(List<TCOMSOrderIdentificator> identificatorsList, TCOMSOrderIdentificator identificator) {
        if (identificatorsList.contains(identificator)) {
            return false;
        } else if (identificator.getNumber() != 0) {
            int tempNumber = identificator.getNumber();
            identificator.setNumber(0);
            if (identificatorsList.contains(identificator)) {
                return false;
            }
            identificator.setNumber(tempNumber);
        } else {
            for (TCOMSOrderIdentificator i : identificatorsList) {
                if (i.equalsIgnoreNumber(identificator)) {
                    return false;
                }
            }
        }

        identificatorsList.add(identificator);
        return true;
    }

    /**
     * Returns identificators of existing TCOMS orders that no input order definition matches. Each
     * input identificator cancels at most one existing order, because it is removed from the input
     * list once used. For example, two live orders with the same identificator and one matching
     * input row leave one to delete. Non-order definitions are ignored.
     */
    public static List<TCOMSOrderIdentificator> getIdenificatorsOfOrdersToDelete(List<? extends ImportDefinition> definitions) {
        List<OrderNode> existingTcomsOrders = getOrdersCreatedByTCOMS();
        List<TCOMSOrderIdentificator> inputIdentificatorsList = new ArrayList<TCOMSOrderIdentificator>();
        List<TCOMSOrderIdentificator> existingIdentificatorsList = new ArrayList<TCOMSOrderIdentificator>();

        for (OrderNode order : existingTcomsOrders) {
            existingIdentificatorsList.add(new TCOMSOrderIdentificator(order));

        }

        for (ImportDefinition definition : definitions) {
            if (definition instanceof ImportOrderDefinition) {
                inputIdentificatorsList.add(new TCOMSOrderIdentificator((ImportOrderDefinition) definition));
            }


        }

        Iterator<TCOMSOrderIdentificator> it = existingIdentificatorsList.iterator();
        while (it.hasNext()) {
            TCOMSOrderIdentificator existIdentificator = it.next();

            if (inputIdentificatorsList.contains(existIdentificator)) {
                it.remove();
                inputIdentificatorsList.remove(existIdentificator);
            }
        }

        return existingIdentificatorsList;
    }

    /**
     * Returns every TCOMS order whose identificator is in the given list, keeping the data model's
     * order.
     */
    public static List<OrderNode> getTCOMSOrdersByTCOMSIdentificators(List<TCOMSOrderIdentificator> identificators) {
        List<OrderNode> orders = getOrdersCreatedByTCOMS();
        List<OrderNode> resultOrders = new ArrayList<OrderNode>();

        for (OrderNode order : orders) {
            TCOMSOrderIdentificator orderIdentificator = new TCOMSOrderIdentificator(order);
            if (identificators.contains(orderIdentificator)) {
                resultOrders.add(order);
            }
        }
        return resultOrders;
    }

    /**
     * Returns the first TCOMS order equal to the identificator, or null, rebuilding the order list
     * on each call.
     */
    private static OrderNode getTCOMSOrderByTCOMSIdentificator(TCOMSOrderIdentificator identificator) {
        List<OrderNode> orders = getOrdersCreatedByTCOMS();

        for (OrderNode order : orders) {
            TCOMSOrderIdentificator orderIdentificator = new TCOMSOrderIdentificator(order);
            if (orderIdentificator.equals(identificator)) {
                return order;
            }
        }
        return null;
    }

    private static Set<TCOMSOrderIdentificator> getDeletedTCOMSIdentificators() {
        Set<TCOMSOrderIdentificator> identificators = new HashSet<TCOMSOrderIdentificator>();

        List<OrderNode> deletedTCOMSorderNodes = getDeletedTCOMSOrders();

        for (Node orderNode : deletedTCOMSorderNodes) {
            identificators.add(new TCOMSOrderIdentificator((OrderNode) orderNode));
        }

        return identificators;
    }

    /**
     * Reads the children of the deleted-orders node. While the only child is the loading
     * placeholder, it polls every 20 ms, up to 500 times, which is about 10 s. An interrupt is
     * printed and polling continues. It then keeps only the TCOMS orders.
     */
    private static List<OrderNode> getDeletedTCOMSOrders() {
        TableTopNode oln = Lookup.getDefault().lookup(TopNodeService.class).getDeletedOrders();
        Node[] deletedOrdersArray = oln.getChildren().getNodes();
        List<OrderNode> deletedTCOMSorderNodes = new ArrayList<OrderNode>();

        // wait while the deleted orders list still shows only its loading placeholder node
        int maxStepsToCheckWaitNode = 500;
        while (deletedOrdersArray.length == 1
                && deletedOrdersArray[0].getClass().getName().endsWith("WaitFilterNode")
                && maxStepsToCheckWaitNode > 0) {
            maxStepsToCheckWaitNode--;
            try {
                Thread.sleep(20);
                deletedOrdersArray = oln.getChildren().getNodes();
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        for (Node orderNode : deletedOrdersArray) {
            // Children that are not OrderNodes, such as a remaining placeholder, are skipped.
            if (orderNode instanceof OrderNode && isTCOMSOrder((OrderNode) orderNode)) {
                deletedTCOMSorderNodes.add((OrderNode) orderNode);
            }
        }
        return deletedTCOMSorderNodes;
    }

    private static boolean isInDeletedTCOMSOrders(ImportOrderDefinition orderDefinition,
                                                  Set<TCOMSOrderIdentificator> deletedIdentificators) {
        if (deletedIdentificators.contains(new TCOMSOrderIdentificator(orderDefinition))) {
            return true;
        }
        return false;
    }

    /**
     * Orders are recognized by a prefix at the start of the account, while trades are matched by
     * contains.
     */
    private static boolean isTCOMSOrder(PrivateOrderWrap orderWrap) {
        return (orderWrap.getAccount() != null && orderWrap.getAccount().startsWith(ACCOUNT_INFO));
    }

    private static boolean isTCOMSOrder(OrderNode orderNode) {
        return (orderNode.getAccount() != null && orderNode.getAccount().startsWith(ACCOUNT_INFO));
    }

    /**
     * Turns commas into dots before parsing, so "1,5" gives 1.5, while "1,000.5" becomes "1.000.5"
     * and throws NumberFormatException.
     */
    private static double parsePriceToDouble(String priceString) throws NumberFormatException {
        priceString = priceString.replaceAll(",", ".");
        return Double.parseDouble(priceString);
    }

    /**
     * Gives the revision of the newest deleted order matching the row, or NADA if there is none.
     */
    private static String getLastRevisionOfDeadOrder(ImportOrderDefinition orderDefinition,
                                                     Set<TCOMSOrderIdentificator> deletedIdentificators,
                                                     List<OrderNode> deletedTCOMSorders) {
        OrderNode matchedOrder = getLastSameDeadOrder(orderDefinition, deletedIdentificators, deletedTCOMSorders);
        if (matchedOrder == null) {
            return NADA;
        }

        return getRevisionFromAccount(matchedOrder.getAccount());
    }

    /**
     * Gives the revision of the live order with the row's identificator, or NADA if there is none.
     */
    private static String getLastRevisionOfLiveOrder(ImportOrderDefinition orderDefinition) {

        OrderNode order = getTCOMSOrderByTCOMSIdentificator(new TCOMSOrderIdentificator(orderDefinition));
        if (order == null) {
            return NADA;
        }
        return getRevisionFromAccount(order.getAccount());
    }

    /**
     * Returns null unless the row's identificator is in the deleted set. Otherwise it scans the
     * deleted orders that matchesOrderNode accepts and keeps the one with the largest TIMESTAMP
     * property. On equal timestamps the earlier one in the list is kept.
     */
    private static OrderNode getLastSameDeadOrder(ImportOrderDefinition orderDefinition,
                                                  Set<TCOMSOrderIdentificator> deletedIdentificators,
                                                  List<OrderNode> deletedTCOMSorders) {
        if (!isInDeletedTCOMSOrders(orderDefinition, deletedIdentificators)) {
            return null;
        }

        TCOMSOrderIdentificator identificator = new TCOMSOrderIdentificator(orderDefinition);

        OrderNode matchedOrder = null;

        for (OrderNode order : deletedTCOMSorders) {
            if (identificator.matchesOrderNode(order)) {
                if (matchedOrder == null) {
                    matchedOrder = order;
                } else {
                    Long time1 = ((Long) matchedOrder.getProperty(OrderID.TIMESTAMP).getValue());
                    Long time2 = ((Long) order.getProperty(OrderID.TIMESTAMP).getValue());
                    if (time2 > time1) {
                        matchedOrder = order;
                    }
                }
            }
        }
        return matchedOrder;
    }

    /**
     * The part of the live volume above its display volume is kept, and the imported volume is
     * added on top.
     */
    private static long calculateNewVolume(long importedVolume, OrderNode order) {
        long newVolume = order.getVolume() - order.getDisplayVolume() + importedVolume;
        return newVolume;
    }

    /**
     * A live order decides alone: when one exists with a different revision, the result is false
     * even if a deleted order has the row's revision. The deleted orders are consulted only when
     * no live order exists, and with neither the result is false.
     */
    private static boolean isSameRevision(ImportOrderDefinition orderDefinition, Set<TCOMSOrderIdentificator> identificators,
                                          List<OrderNode> deletedTCOMSorders, String importedRevision) {
        String lastLiveRevision = getLastRevisionOfLiveOrder(orderDefinition);
        if (!lastLiveRevision.equals(NADA)) {
            if (lastLiveRevision.equals(importedRevision)) {
                return true;
            }
            return false;
        }

        String lastDeadRevision = getLastRevisionOfDeadOrder(orderDefinition, identificators, deletedTCOMSorders);
        if (!lastDeadRevision.equals(NADA)) {
            if (lastDeadRevision.equals(importedRevision)) {
                return true;
            }
            return false;
        }

        return false;

    }

    /**
     * Returns true as soon as one value differs. The checks, in order, are price (live thousandths
     * divided by 1000, so 10250 compares as 10.25), display volume unless volume is ignored,
     * restrictions, time in force, expire time for good-till-date, and unmanaged-order action.
     */
    private static boolean isNeedToModify(EditableOrderNode order, ImportOrderDefinition importedOrderDefinition,
                                          boolean ignoreVolume, AdvancedTCOMSSettingsDTO advancedSettingsData) {
        double price = order.getPrice().intValue() / (double) 1000;
        if (price != importedOrderDefinition.getPrice()) {
            return true;
        }

        if (!ignoreVolume) {
            if (order.getDisplayVolume().longValue() != importedOrderDefinition.getVolume()) {
                return true;
            }
        }
        if (!order.getOrderRestriction().equals(advancedSettingsData.getRestrictions())) {
            return true;
        }

        if (!order.getProperty(OrderID.TIME_IN_FORCE).getValue().equals(advancedSettingsData.getTimeInForce())) {
            return true;
        }

        if (advancedSettingsData.getTimeInForce().equals(PrivateOrder.TimeInForce.GOOD_TILL_DATE)) {
            if (advancedSettingsData.getExpireTime()
                    != ((Long) order.getProperty(OrderID.EXPIRE_TIME).getValue()).longValue()) {
                return true;
            }
        }

        if (!order.getProperty(OrderID.UNMANAGED_ORDER_ACTION).getValue().equals(advancedSettingsData.getUnmanagedOrderAction())) {
            return true;
        }


        return false;
    }

    /**
     * Returns the same array that validateImportOrderRow checks against.
     */
    public static String[] getAutoAddAllowedValues() {
        return autoAddAllowedValues;
    }

    /**
     * "TCOMS7_3" gives "3" and "TCOMS7" gives "NEW", which matches sendNewOrder leaving out the
     * suffix for "NEW". A null account or one without the prefix gives "".
     */
    public static String getRevisionFromAccount(String account) {

        if (account == null) {
            return "";
        }
        if (account.contains(ACCOUNT_INFO)) {

            if (account.indexOf("_") != -1) {
                return account.substring(account.indexOf("_") + 1);
            } else {
                return "NEW";
            }

        } else {
            return "";
        }
    }

    /**
     * Parses everything after the first five characters, the length of the prefix. "TCOMS12" gives
     * 12, "TCOMS" gives 0, and "TCOMS12_3" fails to parse and gives -1, as do null and an account
     * without the prefix.
     */
    public static int getNumberFromAccount(String account) {
        if (account == null) {
            return -1;
        }
        int number = 0;
        if (account.contains(ACCOUNT_INFO)) {

            if (account.length() > 5) {

                String numberString = account.substring(5);

                try {
                    number = Integer.parseInt(numberString);
                } catch (NumberFormatException e) {
                    number = -1;
                }
            }
        } else {
            return -1;
        }

        return number;
    }

    /**
     * Removes the prefix and anything from the first underscore, so "TCOMS12_3" gives 12. Unlike
     * getNumberFromAccount, every failure returns 0: null, an account without the prefix, and
     * "TCOMS_3", which leaves an empty string.
     */
    public static int getNumberIdentificatorFromAccount(String account) {
        int objectNumber = 0;

        if (account == null) {
            return objectNumber;
        }

        if (account.contains(ACCOUNT_INFO)) {

            account = account.replaceAll(ACCOUNT_INFO, "");

            if (account.contains("_")) {
                account = account.substring(0, account.indexOf("_"));

            }
            try {
                objectNumber = Integer.parseInt(account);
            } catch (NumberFormatException e) {
                return objectNumber;
            }

        }
        return objectNumber;

    }

    /**
     * Case is ignored, so "buy" and "Sell" work; any other value, null included, gives null, which
     * validators treat as an invalid side.
     */
    public static Side getSide(String side) {
        if (BUY_SIDE_STRING.equalsIgnoreCase(side)) {
            return Side.BUY;
        } else if (SELL_SIDE_STRING.equalsIgnoreCase(side)) {
            return Side.SELL;
        }
        return null;
    }

    /**
     * Only "y" or "yes", in any case, enable auto-add; "N", "NO", "" and null all give false.
     */
    public static boolean getAutoAddVolumeOption(String autoAddValue) {
        return "y".equalsIgnoreCase(autoAddValue) || "yes".equalsIgnoreCase(autoAddValue);

    }
}
