/*
 * Turns spreadsheet rows into order definitions for import, then hands them to TCOMSUtils for
 * sending, and picks order nodes to delete. parseInputData checks an optional header row against
 * the expected column names. It validates every data row and appends each row's validation result
 * to validationExport. It then parses the valid rows and reports warnings and progress through the
 * import panel. Columns run isin, side, price, volume, then optional autoAddVolume, revision and
 * orderNumber.
 */
package se.fennevik.tradingclient.main.components.order;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.openide.nodes.Node;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.ImportDefinition;
import se.fennevik.tradingclient.common.nodes.order.ImportOrderDefinition;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;
import se.fennevik.tradingclient.common.util.ImportPanelProgressable;
import se.fennevik.tradingclient.main.components.TCImportPanel;
import se.fennevik.tradingclient.main.components.TCOMSAbstractImportHandler;
import se.fennevik.tradingclient.main.components.util.AdvancedTCOMSSettingsDTO;
import se.fennevik.tradingclient.main.components.util.ExportCellDTO;
import se.fennevik.tradingclient.main.components.util.TCOMSOrderIdentificator;
import se.fennevik.tradingclient.main.components.util.TCOMSUtils;

public class TCOMSOrderImportHandler extends TCOMSAbstractImportHandler {
	/**
	 * Expected header names by position; header column i must match entry i ignoring case, and the
	 * list size caps header columns at seven.
	 */
	private List<String> COLUMN_HEADERS = new ArrayList<String>();;
	
	public TCOMSOrderImportHandler() {
		super();
		COLUMN_HEADERS.add("isin");
		COLUMN_HEADERS.add("side");
		COLUMN_HEADERS.add("price");
		COLUMN_HEADERS.add("volume");
		COLUMN_HEADERS.add("autoAddVolume");
		COLUMN_HEADERS.add("revision");
		COLUMN_HEADERS.add("orderNumber");
	}

	@Override
	public List<? extends ImportDefinition> parseInputData(
			List<List<String>> sheetData,
			List<List<ExportCellDTO>> validationExport,
			ImportPanelProgressable importPanel) {
		
		List<ImportOrderDefinition> orderDefinitions = new ArrayList<ImportOrderDefinition>(sheetData.size());
		// The same list is given to every row's validation call.
		List<TCOMSOrderIdentificator> identificatorsList = new ArrayList<TCOMSOrderIdentificator>();
		// One-based row number for messages; it moves with row, including the extra step taken for
		// a header.
		int rowHumanReadNumber = 1;
		
		// row is advanced inside the body, once more when a header is consumed.
		for (int row = 0; row < sheetData.size() && !importPanel.isStop() && !importPanel.isStop(); ) {			
			//we have header
			if (row == 0 && hasHeader(sheetData)) {
				TCOMSUtils.RowValidationResult validateImportOrderHeader = validateImportOrderHeader(sheetData.get(row));
				// The header's validation result is exported too, so every row processed yields
				// one export entry, valid or not.
				validationExport.add(createExportRow(sheetData.get(row), validateImportOrderHeader));
				if (!validateImportOrderHeader.isValid()) {
					importPanel.logAndScroll(TCImportPanel.MESSAGE_WARNING_PREFIX +
							"row " + rowHumanReadNumber + "." + validateImportOrderHeader.getCompleteMessage());
				}
				row++;
				rowHumanReadNumber++;
				// sheet contains only the header
				if (row >= sheetData.size()) {
					break;
				}
			}
			//inner cycle
			ImportOrderDefinition orderDefinition = new ImportOrderDefinition();
			List columns = sheetData.get(row);
			
			//validate
			TCOMSUtils.RowValidationResult result = TCOMSUtils.validateImportOrderRow(columns, identificatorsList);
			List<ExportCellDTO> validationExportRow = createExportRow(columns, result);
			validationExport.add(validationExportRow);
			// Invalid rows are exported and logged but never parsed.
			if (!result.isValid()) {
				importPanel.logAndScroll(TCImportPanel.MESSAGE_WARNING_PREFIX +
						"row " + rowHumanReadNumber + "." + result.getCompleteMessage());
			} else {
				//parse			
				try {
					String isin = (String) columns.get(0);
					Side side = TCOMSUtils.getSide((String) columns.get(1));
					String priceString = (String) columns.get(2);
					String volumeString = (String) columns.get(3);
					double price = parsePriceToDouble(priceString);
					long volume = Long.parseLong(volumeString);
					 
					//optional columns
					if (columns.size() >= 5 && TCOMSUtils.getAutoAddVolumeOption((String) columns.get(4))) {
						orderDefinition.setAutoAddVolume(true);
					}
					if (columns.size() >= 6) {
						String orderRevision = (String) columns.get(5);
						// An empty revision cell leaves the revision unset.
						if (!orderRevision.isEmpty()) {
							orderDefinition.setRevision((String) columns.get(5));
						}
					}
					// The order number is read only when there are exactly seven columns. A bad
					// number throws NumberFormatException, an IllegalArgumentException caught
					// below.
					if (columns.size() == 7) {
						String numberString = (String) columns.get(6);
						int number = Integer.parseInt(numberString);
						orderDefinition.setNumber(number);
					}
					
					orderDefinition.setIsin(isin);
					orderDefinition.setSide(side);
					orderDefinition.setPrice(price);
					orderDefinition.setVolume(volume);
					InstrumentWrap instrumentWrap = TCUtilities.getInstrumentByISIN(isin);
					// An ISIN with no instrument fails here and is reported through the
					// NullPointerException handler as instrument not found.
					orderDefinition.setOrderbookId(instrumentWrap.getId());
					
					// Rows with volume 0 or less pass validation but are dropped without a
					// message.
					if (orderDefinition.getVolume() > 0) {
						orderDefinitions.add(orderDefinition);
					}
				} 
				catch (IllegalArgumentException iae){
					importPanel.logAndScroll("Error: row " + rowHumanReadNumber + " throws exception! " + iae);
				}
				catch (NullPointerException npe ) {
					importPanel.logAndScroll("Error: row " + rowHumanReadNumber + ". Instrument was not found by isin!");
				}
			}			
			// Progress is measured before the increment: with 10 rows, finishing index 4 reports
			// 0.4; the final value is set to 1 after the loop.
			double progress = (double) row / sheetData.size();
			importPanel.setProgress(progress);			
			row++;
			rowHumanReadNumber++;
		}
		importPanel.setProgress(1);
		return orderDefinitions;
	}
	
	
	@Override
	public Map<TCOMSUtils.SentType, Integer> sendInputData(
			List<? extends ImportDefinition> definitions,
			AdvancedTCOMSSettingsDTO advancedSettingsData,
			TCImportPanel importPanel) {
		
		// Expects the list produced by parseInputData, whose elements are ImportOrderDefinition.
		List<ImportOrderDefinition> orderDefinitions = (List<ImportOrderDefinition>) definitions;
		return TCOMSUtils.sendTCOMSorders(orderDefinitions, advancedSettingsData, importPanel);
	}
	
	@Override
	public List<? extends Node> getTCOMNodesToDelete(
			List<? extends ImportDefinition> definitions,
			boolean deleteActionByImport,
			TCImportPanel importPanel) {
		
		List<OrderNode> orderNodes;
		// delete by import definitions
		if(deleteActionByImport){
			List<TCOMSOrderIdentificator> identificators = TCOMSUtils.getIdenificatorsOfOrdersToDelete(definitions);
			orderNodes = TCOMSUtils.getTCOMSOrdersByTCOMSIdentificators(identificators);
		}
		// delete by existing orders
		else{
			orderNodes = TCOMSUtils.getOrdersCreatedByTCOMS();
		}
		
		return orderNodes;
	}

	private TCOMSUtils.RowValidationResult validateImportOrderHeader(List columns) {
		TCOMSUtils.RowValidationResult result = new TCOMSUtils.RowValidationResult();
		
		for (int i = 0; i < columns.size(); i++) {
			String colHeader = (String) columns.get(i);
			
			// Checking stops at the first extra column: an eight-column header has seven names
			// compared, then fails on the eighth.
			if(i >= COLUMN_HEADERS.size()){
				result.setReason("Too many header fields.");
				result.setValid(false);
				break;
			}
			
			// Inside the loop, so an empty header row runs no checks and returns the result as
			// constructed.
			if(columns.size() < MIN_COUNT_OF_FIELDS){
				result.setReason("Too few header fields.");
				result.setValid(false);
				break;
			}
					
			// Mismatches do not stop the loop, so every wrong header name is recorded with its
			// index.
			if(!COLUMN_HEADERS.get(i).equalsIgnoreCase(colHeader)){
				result.addInvalidField(COLUMN_HEADERS.get(i), i);
				result.setReason("Wrong header field.");
				result.setValid(false);
			}
		}
		return result;
	}
}
