/*
 * Reads the first sheet of an Excel workbook into rows of strings, turns such rows into order or
 * trade import definitions, and writes export rows into a new xls or xlsx workbook. On the import
 * side, readExcelData flattens cells to text through getCellStringVal. parseExcelOrdersData or
 * parseExcelTradesData then expect the columns ISIN, side, price and volume in that order. All
 * three import methods check the ImportPanelProgressable for a stop request and send it a progress
 * fraction, ending at 1.0. exportExcelFile is separate from import and reports its progress to a
 * TCTable instead.
 */
package se.fennevik.tradingclient.main.components.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openide.util.Exceptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.order.ImportOrderDefinition;
import se.fennevik.tradingclient.common.nodes.trade.ImportTradeDefinition;
import se.fennevik.tradingclient.common.util.ImportPanelProgressable;
import se.fennevik.tradingclient.main.components.table.TCTable;

public class ExcelFileHandler {

    private final static Logger logger = LoggerFactory.getLogger(ExcelFileHandler.class.getName());

    /**
     * Failures are logged rather than thrown. On a format or I/O error the rows read up to that
     * point are returned, and progress is still set to 1.0.
     */
    public static List<List<String>> readExcelData(File file, ImportPanelProgressable importPanel) {

        FileInputStream fis = null;
        List rowData = new ArrayList<>();
        // Up to three decimals with no grouping, e.g. 12.34567 gives "12.346" and 5.0 gives "5".
        // The decimal separator is always a dot, whatever the default locale.
        NumberFormat formatter = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
        try {
            fis = new FileInputStream(file);
            Workbook workbook;
            workbook = WorkbookFactory.create(fis);
            Sheet sheet = workbook.getSheetAt(0);
            int numRows = 0;
            // getLastRowNum is the zero-based index of the last row, so a sheet with rows 0 to 9
            // gives 9, and after five rows progress is 5/9, about 0.56.
            int estimatedNumRows = sheet.getLastRowNum();
            // The stop flag is checked before each row and before each cell, so a stop can leave
            // the last row partly read. That partial row is still kept if it is not empty.
            for (Iterator rows = sheet.rowIterator(); rows.hasNext() && !importPanel.isStop();) {
                Row row = (Row) rows.next();
                // cellIterator yields only cells that exist in the file, so a missing cell leaves
                // no gap and the cells after it move one column left.
                Iterator cells = row.cellIterator();
                List columnData = new ArrayList();
                while (cells.hasNext() && !importPanel.isStop()) {
                    Cell cell = (Cell) cells.next();
                    columnData.add(getCellStringVal(cell, formatter));
                }
                // Rows that TCUtilities.checkStringsAreEmpty reports as empty are dropped but
                // still counted for progress.
                if (!TCUtilities.checkStringsAreEmpty(columnData)) {
                    rowData.add(columnData);
                }
                numRows++;
                double progress = (double) numRows / estimatedNumRows;
                importPanel.setProgress(progress);
            } 
            
        } catch (InvalidFormatException ife) {
            Exceptions.printStackTrace(ife);
            logger.error(null, ife);
        } catch (IOException ioe) {
            Exceptions.printStackTrace(ioe);
            logger.error(null, ioe);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    logger.error(null, ex);
                }
            }
        }
        importPanel.setProgress(1.0);
        return rowData;
    }

    /**
     * Formula cells use their cached result: numeric results are formatted like numbers, boolean
     * results become "true" or "false", error results become empty, and all others are read as strings.
     */
    private static String getCellStringVal(Cell cell, NumberFormat formatter) {

        String cellStringValue;
        // Plain numeric cells go through the shared formatter, and booleans become "true" or
        // "false". Error cells become empty, and any other type, such as blank, is read as a
        // string, which POI returns as empty for a blank cell.
        switch (cell.getCellType()) {
            case Cell.CELL_TYPE_STRING:
                cellStringValue = cell.getStringCellValue();
                break;
            case Cell.CELL_TYPE_NUMERIC:
                double tempValue = cell.getNumericCellValue();
                formatter.format(tempValue);
                cellStringValue = formatter.format(tempValue);
                break;
            case Cell.CELL_TYPE_FORMULA:
                switch (cell.getCachedFormulaResultType()) {
                    case Cell.CELL_TYPE_NUMERIC:
                        double num = cell.getNumericCellValue();
                        formatter.format(num);
                        cellStringValue = formatter.format(num);
                        return cellStringValue;
                    case Cell.CELL_TYPE_BOOLEAN:
                        return String.valueOf(cell.getBooleanCellValue());
                    case Cell.CELL_TYPE_ERROR:
                        return "";
                    default:
                        cellStringValue = cell.getStringCellValue();
                        return cellStringValue;
                }
            // Every branch of the formula switch returns, so control never falls through into the
            // boolean case.
            case Cell.CELL_TYPE_BOOLEAN:
                cellStringValue = String.valueOf(cell.getBooleanCellValue());
                break;
            case Cell.CELL_TYPE_ERROR:
                cellStringValue = "";
                break;
            default:
                cellStringValue = cell.getStringCellValue();
        }

        return cellStringValue;
    }

    /**
     * Builds one ImportOrderDefinition per row from columns 0 to 3 and keeps it only if parsing
     * succeeds and TCUtilities.getInstrumentByISIN knows the ISIN, whose id becomes the order book
     * id. A failing row is logged through logAndScroll and skipped, so the result may be shorter
     * than sheetData.
     */
    public static List<ImportOrderDefinition> parseExcelOrdersData(List<List<String>> sheetData, ImportPanelProgressable importPanel) {

        List<ImportOrderDefinition> orderDefinitions = new ArrayList<>(sheetData.size());

        for (int row = 0; row < sheetData.size() && !importPanel.isStop(); row++) {
            ImportOrderDefinition orderDefinition = new ImportOrderDefinition();
            List columns = sheetData.get(row);
            int column = 0;
            String isin = null;
            Side side = null;
            double price = 0;
            long volume = 0;
            try {
                // column is post-incremented inside each get, so the failing index is already
                // counted. A row with only two cells fails at get(2) and is reported as column 3.
                isin = (String) columns.get(column++); //isin
                side = TCOMSUtils.getSide((String) columns.get(column++)); //side
                String priceString = (String) columns.get(column++); //price
                String volumeString = (String) columns.get(column++); //volume
                // NumberFormatException from either parse is an IllegalArgumentException, so a
                // non-numeric price such as "abc" is caught and logged like a short row.
                price = Double.parseDouble(priceString);
                volume = Long.parseLong(volumeString);
                // column is reset to 0 and stepped once per setter, so a row rejected for an
                // unknown ISIN is reported with column 3.
                column = 0;
                orderDefinition.setIsin(isin);
                column++;
                orderDefinition.setSide(side);
                column++;
                orderDefinition.setPrice(price);
                column++;
                orderDefinition.setVolume(volume);
                InstrumentWrap instrumentWrap = TCUtilities.getInstrumentByISIN(isin);
                if (instrumentWrap == null) {
                    throw new IllegalArgumentException("Unknown ISIN");
                }
                orderDefinition.setOrderbookId(instrumentWrap.getId());
                orderDefinitions.add(orderDefinition);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                // row is the zero-based index into sheetData, not a spreadsheet row number.
                importPanel.logAndScroll("Warning: row " + row + " column " + column + "; parse error; isin=" + isin + " side=" + side
                        + " price=" + price + " volume=" + volume + "; " + e);
            }
            // Progress is taken before the row counts as done, so four rows report 0, 0.25, 0.5
            // and 0.75, and the final 1.0 is set after the loop. An empty list skips the loop and
            // never divides.
            double progress = (double) row / sheetData.size();
            importPanel.setProgress(progress);
        }
        importPanel.setProgress(1.0);
        return orderDefinitions;
    }

    /**
     * Same column layout, ISIN lookup and error handling as parseExcelOrdersData, producing
     * ImportTradeDefinition entries instead.
     */
    public static List<ImportTradeDefinition> parseExcelTradesData(List<List<String>> sheetData, ImportPanelProgressable importPanel) {
        List<ImportTradeDefinition> tradeDefinitions = new ArrayList(sheetData.size());
        for (int row = 0; row < sheetData.size() && !importPanel.isStop(); row++) {
            ImportTradeDefinition tradeDefinition = new ImportTradeDefinition();
            List columns = sheetData.get(row);
            int column = 0;
            String isin = null;
            Side mySide = null;
            double price = 0;
            long volume = 0;
            try {
                isin = (String) columns.get(column++); //isin
                mySide = TCOMSUtils.getSide((String) columns.get(column++)); //side
                String priceString = (String) columns.get(column++); //price
                String volumeString = (String) columns.get(column++); //volume
                price = Double.parseDouble(priceString);
                volume = Long.parseLong(volumeString);
                // Here column restarts at 1 rather than 0, so a row rejected for an unknown ISIN
                // is reported with column 4.
                column = 1;
                tradeDefinition.setIsin(isin);
                column++;
                tradeDefinition.setSide(mySide);
                column++;
                tradeDefinition.setPrice(price);
                column++;
                tradeDefinition.setVolume(volume);
                InstrumentWrap instrumentWrap = TCUtilities.getInstrumentByISIN(isin);
                if (instrumentWrap == null) {
                    throw new IllegalArgumentException("Unknown ISIN");
                }
                tradeDefinition.setOrderbookId(instrumentWrap.getId());
                tradeDefinitions.add(tradeDefinition);
            } catch (IllegalArgumentException | IndexOutOfBoundsException iae) {
                importPanel.logAndScroll("Warning: row " + row + " column " + column + "; parse error; isin=" + isin + " mySide=" + mySide
                        + " price=" + price + " volume=" + volume + "; " + iae);
            }

            double progress = (double) row / sheetData.size();
            importPanel.setProgress(progress);
        }
        importPanel.setProgress(1.0);
        return tradeDefinitions;
    }

    /**
     * Builds the whole workbook from sheetData, one spreadsheet row per inner list and one cell
     * per ExportCellDTO in order. Integer, Long and Double values become numeric cells, and
     * strings stay strings. Any other value is written through toString, and null is written as an
     * empty string.
     */
    public static void exportExcelFile(List<List<ExportCellDTO>> sheetData, File file, TCTable table) throws IOException {

        int estimatedRowNum = sheetData.size();
        int rowNum = 0;
        double progress = 0;

        Workbook workbook;

        // The format follows the file name: only an exact ".xlsx" suffix gives an XSSF workbook.
        // So "trades.xlsx" is written as xlsx, while "trades.XLSX", "trades.csv" or a name without
        // a dot all get the older xls format.
        int dotPosition = file.getName().lastIndexOf(".");
        String extension = dotPosition >= 0 ? file.getName().substring(dotPosition) : "";
        if (".xlsx".equals(extension)) {
            workbook = new XSSFWorkbook();
            logger.info("Starting xlsx excel table export.");
        } else {
            workbook = new HSSFWorkbook();
            logger.info("Starting xls excel table export.");
        }

        Sheet sheet = workbook.createSheet();
        Row excelRow = null;
        Cell cell = null;
        int rowIndex = 0;
        Map<Short, CellStyle> colorStyles = new HashMap<>();
        for (List<ExportCellDTO> row : sheetData) {
            excelRow = sheet.createRow(rowIndex++);
            int columnIndex = 0;
            for (ExportCellDTO cellDTO : row) {
                Object cellValue = cellDTO.getValue();
                cell = excelRow.createCell(columnIndex++);

                if (cellValue instanceof Integer) {
                    Integer i = (Integer) cellValue;
                    // Integer and Long values are widened to double because a numeric cell value
                    // is set as a double, so a Long above 2^53 can lose precision.
                    Double numberValue = i.intValue() * 1D;
                    cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                    cell.setCellValue(numberValue);
                } else if (cellValue instanceof Double) {
                    Double numberValue = (Double) cellValue;
                    cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                    cell.setCellValue(numberValue);
                } else if (cellValue instanceof Long) {
                    Long l = (Long) cellValue;
                    Double numberValue = l.doubleValue();
                    cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                    cell.setCellValue(numberValue);
                } else if (cellValue instanceof String) {
                    String stringValue = (String) cellValue;
                    cell.setCellType(Cell.CELL_TYPE_STRING);
                    cell.setCellValue(stringValue);
                } else {
                    cell.setCellType(Cell.CELL_TYPE_STRING);
                    String s = cellValue != null ? cellValue.toString() : "";
                    cell.setCellValue(s);
                }

                // set color if exists
                if (cellDTO.getColor() != null) {
                    // Cells of the same color share one style object.
                    CellStyle cellStyle = colorStyles.get(cellDTO.getColor().getIndex());
                    if (cellStyle == null) {
                        cellStyle = workbook.createCellStyle();
                        cellStyle.setFillForegroundColor(cellDTO.getColor().getIndex());
                        cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
                        colorStyles.put(cellDTO.getColor().getIndex(), cellStyle);
                    }
                    cell.setCellStyle(cellStyle);
                }
            }

            // Progress is reported only when a table is given. With 200 rows it rises by 0.005 per
            // row and reaches 1.0 on the last row.
            if (table != null) {
                rowNum++;
                progress = (double) rowNum / estimatedRowNum;
                table.setProgress(progress);
            }
        }

        // autosize columns if they have any rows
        if (sheetData.size() > 0) {
            // Only as many columns as the first row has are autosized, so extra cells in later
            // rows keep the default width.
            for (int i = 0; i < sheetData.get(0).size(); i++) {
                sheet.autoSizeColumn(i);
            }
        }

        // The whole workbook is held in memory and written at the end. The target file is opened
        // and truncated only here.
        try (FileOutputStream output = new FileOutputStream(file)) {
            workbook.write(output);
        }
    }
}
