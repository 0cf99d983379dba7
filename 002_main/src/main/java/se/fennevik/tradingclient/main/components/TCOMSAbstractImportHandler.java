package se.fennevik.tradingclient.main.components;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.IndexedColors;
import org.openide.nodes.Node;

import se.fennevik.tradingclient.common.nodes.ImportDefinition;
import se.fennevik.tradingclient.common.util.ImportPanelProgressable;
import se.fennevik.tradingclient.main.components.util.AdvancedTCOMSSettingsDTO;
import se.fennevik.tradingclient.main.components.util.CSVHandler;
import se.fennevik.tradingclient.main.components.util.ExcelFileHandler;
import se.fennevik.tradingclient.main.components.util.ExportCellDTO;
import se.fennevik.tradingclient.main.components.util.TCOMSUtils;

/**
 * Provides the shared reading and row-checking steps for file imports, while subclasses parse,
 * send and pick the nodes to delete. readInputData chooses a CSV or Excel reader from the file
 * extension. Subclasses can use hasHeader, createExportRow and parsePriceToDouble while turning
 * rows into definitions and building the colored export grid.
 */
public abstract class TCOMSAbstractImportHandler implements TCOMSImportHandler {

	/**
	 * Rows are accepted as 4 to 6 columns wide; createExportRow marks every cell of an invalid row
	 * outside that range.
	 */
	protected static final int MIN_COUNT_OF_FIELDS = 4;


    
	
	@Override
	public abstract List<? extends ImportDefinition> parseInputData(List<List<String>> inputData, List<List<ExportCellDTO>> outputData, ImportPanelProgressable progressable);
	
	/*
	 * method to send the parsed input data, returns the amounts sent per type
	 */	
	@Override
	public abstract Map<TCOMSUtils.SentType, Integer> sendInputData(List<? extends ImportDefinition> inputDataDTOList, AdvancedTCOMSSettingsDTO advancedTCOMSSettingsDTO, TCImportPanel importPanel);
	
	/* 
	 * collects the nodes to delete for the imported definitions (depends on the implementation)
	 */
	@Override
	public abstract List<? extends Node> getTCOMNodesToDelete(List<? extends ImportDefinition> importedOrders, boolean checkDeleteAll, TCImportPanel importPanel);

	
	@Override
	public List<List<String>> readInputData(File inputFile, ImportPanelProgressable progressable) throws IOException {
		return readInputFileData(inputFile, progressable);
	}
	
	private List<List<String>> readInputFileData(File inputFile, ImportPanelProgressable progressable) throws IOException  {
		List<List<String>> inputData = null;
		// The extension includes the last dot and is compared ignoring case, so "orders.XLSX"
		// yields ".XLSX" and goes to the Excel reader.
		int dotPosition = inputFile.getName().lastIndexOf(".");
        String extension = dotPosition < 0 ? "" : inputFile.getName().substring(dotPosition); 
        if (".csv".equalsIgnoreCase(extension)) {
            inputData = CSVHandler.readCVSfile(inputFile);
        } else if (".xls".equalsIgnoreCase(extension) || ".xlsx".equalsIgnoreCase(extension)) {
            inputData = ExcelFileHandler.readExcelData(inputFile, progressable);
        } else { 
        	// A file without a dot gets an empty extension and ends up here too; the method then
        	// returns null, so callers must check for it.
        	progressable.logAndScroll(TCImportPanel.MESSAGE_WARNING_PREFIX + "The file is not excel/csv file. (extensions .xls, .xlsx., csv)");
        }
        return inputData;
	}

	/*
	 * method to check whether input file has a header or not
	 */
	protected boolean hasHeader(List<List<String>> inputData) {
		// Reads the first cell of the first row, so empty input or an empty first row throws
		// IndexOutOfBoundsException instead of returning false.
		return inputData.get(0).get(0).equalsIgnoreCase("isin");
	}

	
	protected List<ExportCellDTO> createExportRow(List columns, TCOMSUtils.RowValidationResult rowValidationResult) {
		List<ExportCellDTO> validationExportRow = new ArrayList<ExportCellDTO>();
		for(int columnIndex = 0; columnIndex < columns.size(); columnIndex++) {
			ExportCellDTO exportCell = new ExportCellDTO();
			exportCell.setValue(columns.get(columnIndex));
			// Cells of valid rows are never colored. For an invalid row, a width outside 4..6 or a
			// duplicate colors every cell, and otherwise only the listed invalid columns are
			// colored. For example, an invalid 5-column row whose invalid column list is [2] gets
			// only cell 2 orange.
			if(!rowValidationResult.isValid() && (columns.size() < MIN_COUNT_OF_FIELDS || columns.size() > (MIN_COUNT_OF_FIELDS + 2) || rowValidationResult.isDuplicate() || rowValidationResult.getInvalidFieldsColumnNumbers().contains(columnIndex))) {
                exportCell.setColor(IndexedColors.ORANGE);
			}
			validationExportRow.add(exportCell);
		}
		return validationExportRow;
	}
	
    
    protected double parsePriceToDouble(String priceString) throws NumberFormatException {
        // Every comma becomes a dot, so "12,5" parses to 12.5, while "1,234,5" becomes "1.234.5"
        // and throws NumberFormatException.
        priceString = priceString.replaceAll(",", ".");
        return Double.parseDouble(priceString);
    }
}
