/*
 * Handles the trade-specific side of an import. Parsing sheet rows into trade definitions, sending
 * them, and finding trades that earlier imports created for deletion are each passed to the
 * matching TCOMSUtils routine. The import panel is passed along at every step for progress
 * reporting.
 */
package se.fennevik.tradingclient.main.components.trade;

import java.util.List;
import java.util.Map;

import org.openide.nodes.Node;

import se.fennevik.tradingclient.common.nodes.ImportDefinition;
import se.fennevik.tradingclient.common.nodes.trade.ImportTradeDefinition;
import se.fennevik.tradingclient.common.util.ImportPanelProgressable;
import se.fennevik.tradingclient.main.components.TCImportPanel;
import se.fennevik.tradingclient.main.components.TCOMSAbstractImportHandler;
import se.fennevik.tradingclient.main.components.util.AdvancedTCOMSSettingsDTO;
import se.fennevik.tradingclient.main.components.util.ExportCellDTO;
import se.fennevik.tradingclient.main.components.util.TCOMSUtils;

public class TCOMSTradeImportHandler extends TCOMSAbstractImportHandler {

    @Override
    public List<? extends ImportDefinition> parseInputData(List<List<String>> sheetData, List<List<ExportCellDTO>> validationExport, ImportPanelProgressable importPanel) {
	// Row data and the validation export list both go to the parser; cell validation results are
	// collected in validationExport.
	return TCOMSUtils.parseTradesImportData(sheetData, importPanel, validationExport);
    }

    @Override
    public Map<TCOMSUtils.SentType, Integer> sendInputData(
	    List<? extends ImportDefinition> definitions,
	    AdvancedTCOMSSettingsDTO advancedSettingsData, TCImportPanel importPanel) {
	// Expects the list produced by parseInputData. The cast is unchecked, so a list of another
	// definition type fails only when its elements are read as ImportTradeDefinition.
	return TCOMSUtils.sendTCOMStrades((List<ImportTradeDefinition>) definitions, importPanel);
    }

    @Override
    public List<? extends Node> getTCOMNodesToDelete(List<? extends ImportDefinition> definitions, boolean deleteActionByImport, TCImportPanel importPanel) {
	// The deletion candidates are whatever trades TCOMSUtils reports as created by TCOMS, looked
	// up through the import panel.
	return TCOMSUtils.getTradesCreatedByTCOMS(importPanel);
    }

}
