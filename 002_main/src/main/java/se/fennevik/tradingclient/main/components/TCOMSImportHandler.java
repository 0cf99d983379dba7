package se.fennevik.tradingclient.main.components;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.openide.nodes.Node;

import se.fennevik.tradingclient.common.nodes.ImportDefinition;
import se.fennevik.tradingclient.common.util.ImportPanelProgressable;
import se.fennevik.tradingclient.main.components.util.AdvancedTCOMSSettingsDTO;
import se.fennevik.tradingclient.main.components.util.ExportCellDTO;
import se.fennevik.tradingclient.main.components.util.TCOMSUtils;

/**
 * How to use:
 * 
 * for reader:
 * 	usersData = (List<List<String>>) readInputData()
 * for parser:
 *  usersData -> fileData (List<ImportDefinition>)
 * 		
 *  fileData -> exportData (List<List<ExportCellDTO>>)
 * for sender:
 *  fileData -> Map<SentType, Integer>
 *
 * for deleter:
 *  fileData -> List<Node>
 */
public interface TCOMSImportHandler {

	/**
	 * this method reads imported input data from the file
	 * @param inputFile file to read from
	 * @param progressable object that implements ProgressBar
	 */
	public List<List<String>> readInputData(File inputFile, ImportPanelProgressable progressable) throws IOException;
	
	/**
	 * a method to parse the input data from file (List of ImportDefinition object list.) 
	 * @param progressable object that implements ProgressBar
	 */
	public List<? extends ImportDefinition> parseInputData(List<List<String>> inputDatas, List<List<ExportCellDTO>> outputData, ImportPanelProgressable progressable);

	/**
	 * method to send/trade input data from file
	 * @return Map<SentType, Integer> - with sumarized amounts of sent orders/quotes/sonar orders
	 */
	public Map<TCOMSUtils.SentType, Integer> sendInputData(List<? extends ImportDefinition> importDefinitions, AdvancedTCOMSSettingsDTO advancedTCOMSSettingsDTO, TCImportPanel importPanel);

	/**
	 * this method is used to get TCOM/node objects from imported input data
	 */
	public List<? extends Node> getTCOMNodesToDelete(List<? extends ImportDefinition> importDefinitions, boolean checkDeleteAll, TCImportPanel importPanel);

}
