/*
 * Turns spreadsheet rows into quote definitions, sends them as new or changed quotes over the
 * private channel, and picks out which quotes to delete. Only quotes whose account begins with
 * "TCOMS" are handled, and their account string carries a number and a revision. parseInputData
 * validates each row and fills a parallel validation export. sendInputData then matches each
 * definition to a live quote by order book and number, and to deleted quotes through a map built
 * once per call. A revision equal to the one already applied decides whether the row is skipped,
 * sent without volume changes, or left alone because nothing differs.
 */
package se.fennevik.tradingclient.main.components.quote.excelImport;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.Action;

import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.ImportDefinition;
import se.fennevik.tradingclient.common.nodes.TableTopNode;
import se.fennevik.tradingclient.common.nodes.TopNodeService;
import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.common.nodes.quote.ImportQuoteDefinition;
import se.fennevik.tradingclient.common.nodes.quote.QuoteID;
import se.fennevik.tradingclient.common.nodes.quote.QuoteNode;
import se.fennevik.tradingclient.common.util.ImportPanelProgressable;
import se.fennevik.tradingclient.main.components.TCImportPanel;
import se.fennevik.tradingclient.main.components.TCOMSAbstractImportHandler;
import se.fennevik.tradingclient.main.components.util.AdvancedTCOMSSettingsDTO;
import se.fennevik.tradingclient.main.components.util.ExportCellDTO;
import se.fennevik.tradingclient.main.components.util.TCOMSUtils;
import se.fennevik.tradingclient.main.components.util.TCUtil;

/**
 * Import handler for quote sheets; the fixed column layout comes from the TCOMSQuoteField enum and
 * the shared import flow from the abstract parent.
 */
public class TCOMSQuoteImportHandler extends TCOMSAbstractImportHandler {

	/**
	 * Expected header names in enum declaration order, so position i is the header expected in
	 * column i of a two-sided sheet.
	 */
	private final List<String> COLUMN_HEADERS = new ArrayList<String>();

	public TCOMSQuoteImportHandler() {
		for (TCOMSQuoteField value : TCOMSQuoteField.values()) {
			COLUMN_HEADERS.add(value.getHeaderName());
		}
	}

	/**
	 * Checks an optional header row, then validates every data row in order and adds one export
	 * row per processed sheet row, valid or not. Only valid rows become definitions. An invalid
	 * header only logs a warning, and its data rows are still parsed. The loop stops early when
	 * the panel is stopped, but progress is still set to 1 at the end.
	 */
	@Override
    public List<? extends ImportDefinition> parseInputData(List<List<String>> sheetData, List<List<ExportCellDTO>> validationExport, ImportPanelProgressable importPanel) {
		List<ImportQuoteDefinition> quoteDefinitions = new ArrayList<ImportQuoteDefinition>(sheetData.size());
		Set<TCOMSQuoteIdentificator> identificatorsList = new HashSet<TCOMSQuoteIdentificator>();
		// Starts at 1 so that it matches the row number in the Excel file
		int rowHumanReadNumber = 1;
		for (int row = 0; row < sheetData.size() && !importPanel.isStop(); row++) {
			if (row == 0) {
				// When a header is present it is consumed here, and the row counter is advanced,
				// so the first data row is logged as row 2.
				if (hasHeader(sheetData)) {
					TCOMSUtils.RowValidationResult validateImportHeader = validateImportQuoteHeader(sheetData.get(row));
					validationExport.add(createExportRow(sheetData.get(row), validateImportHeader));
					if (!validateImportHeader.isValid()) {
                        importPanel.logAndScroll(TCImportPanel.MESSAGE_WARNING_PREFIX
						        + "row " + rowHumanReadNumber + "."
						        + validateImportHeader.getCompleteMessage());
					}
					row++;
					rowHumanReadNumber++;
					if (row >= sheetData.size()) {
						break;
					}
				}
			}
			final List columns = sheetData.get(row);
			final TCOMSUtils.RowValidationResult validationResult = new TCOMSUtils.RowValidationResult();
			// The same identificator set is passed for every row, so the validator can compare
			// each row with the rows accepted before it.
			final ImportQuoteDefinition quoteDefinition = extractAndValidateImportQuoteRow(columns, identificatorsList, validationResult);

			final List<ExportCellDTO> validationExportRow = createExportRow(columns, validationResult);
			validationExport.add(validationExportRow);
			if (validationResult.isValid()) {
				quoteDefinitions.add(quoteDefinition);
			} else {
                importPanel.logAndScroll(NbBundle.getMessage(TCOMSQuoteImportHandler.class, "TCOMSQuoteImportHandler.logAndScroll.rowValidationFailed", TCImportPanel.MESSAGE_WARNING_PREFIX, rowHumanReadNumber, validationResult.getCompleteMessage()));
			}
			// Progress is the share of rows handled so far, e.g. row 5 of 10 gives 0.5.
			final double progress = (double) row / sheetData.size();
            importPanel.setProgress(progress);
			rowHumanReadNumber++;
		}
		importPanel.setProgress(1d);
		return quoteDefinitions;
    }

    /**
     * Applies definitions one by one and counts each outcome. The map always holds all five
     * SentType keys, with zero where nothing happened. If the private channel drops, the panel is
     * stopped and the remaining definitions are not applied.
     */
    @Override
    public Map<TCOMSUtils.SentType, Integer> sendInputData(List<? extends ImportDefinition> definitions, AdvancedTCOMSSettingsDTO advancedSettingsData, TCImportPanel importPanel) {
		int createdQuotesCount = 0;
		int modifiedQuotesCount = 0;
		int modifiedQuoteIgnoredVolumeCount = 0;
		int ignoredQuotes = 0;
		int ignoredQuotesSameValues = 0;

        int quoteCount = 0;

		// Deleted quotes are fetched once before the loop, which may wait for the deleted-quote
		// list to load.
		final Map<TCOMSQuoteIdentificator, PrivateQuoteWrap> deletedQuotes = toTCOMSQuoteMap(getDeletedTCOMSQuotes());

        for (ImportDefinition definition : definitions) {
            ImportQuoteDefinition quoteDefinition = (ImportQuoteDefinition) definition;
            if (importPanel.isStop()) {
				break;
            }
			if (TCUtilities.getPrivateChannel().isConnected()) {
				final PrivateQuoteWrap existingLiveQuote = findTCOMSQuoteByDefinition(quoteDefinition);
				boolean ignoreVolume = false;
				final boolean sameRevision = isSameRevision(quoteDefinition, existingLiveQuote, deletedQuotes);
				// A matching revision means the row repeats one already applied, either on the
				// live quote or, when none is live, on the latest deleted one. Unless the row asks
				// for auto-added volume, a repeat of a deleted quote is skipped, and for a live
				// quote the volumes are left as they are and only prices and the validation flag
				// are sent.
				if (!quoteDefinition.isAutoAddVolume() && sameRevision) {
					if (existingLiveQuote == null
							&& getLastSameDeadQuote(quoteDefinition, deletedQuotes) != null) {
						// Skipped rows jump past the progress update and the pause below.
						ignoredQuotes++;
						continue;
					}
					ignoreVolume = true;
				}
				// The settings must be an AdvancedQuoteTCOMSSettings; any other subtype makes this
				// cast throw.
				EditableQuoteNode node = createEditableQuoteNode(quoteDefinition, existingLiveQuote, (AdvancedQuoteTCOMSSettings) advancedSettingsData, ignoreVolume);
				// Example: a live quote has revision "3" and the row also has "3" without
				// auto-add. Volumes are kept, and if prices and the validation flag also match,
				// nothing is sent and only the same-values counter grows.
				if (sameRevision && existingLiveQuote != null && !isNeedToModify(node.getPrivateQuoteWrap(), existingLiveQuote)) {
					ignoredQuotesSameValues++;
				} else {
					Action a = node.getSendAction();
					a.actionPerformed(null);
					if (existingLiveQuote != null) {
						if (ignoreVolume) {
							modifiedQuoteIgnoredVolumeCount++;
						} else {
							modifiedQuotesCount++;
						}
					} else {
						createdQuotesCount++;
					}
				}
                quoteCount++;
                importPanel.setProgress((double) quoteCount / definitions.size());
                try {
                    // A 20 ms pause between sends; an interrupt is only logged and the loop goes
                    // on.
                    Thread.sleep(20L);
                } catch (InterruptedException ex) {
                    importPanel.logAndScroll("" + ex);
                }
			} else {
                importPanel.logAndScroll(NbBundle.getMessage(TCOMSQuoteImportHandler.class, "TCOMSQuoteImportHandler.logAndScroll.privChannelNotConnected", TCImportPanel.MESSAGE_WARNING_PREFIX));
                importPanel.setStop(true);
				break;
			}
        }
		Map<TCOMSUtils.SentType, Integer> sentQuotesCount = new EnumMap<TCOMSUtils.SentType, Integer>(TCOMSUtils.SentType.class);
		sentQuotesCount.put(TCOMSUtils.SentType.CREATE, createdQuotesCount);
		sentQuotesCount.put(TCOMSUtils.SentType.MODIFIED, modifiedQuotesCount);
		sentQuotesCount.put(TCOMSUtils.SentType.MODIFIED_IGNORED_VOLUME, modifiedQuoteIgnoredVolumeCount);
		sentQuotesCount.put(TCOMSUtils.SentType.IGNORED, ignoredQuotes);
		sentQuotesCount.put(TCOMSUtils.SentType.IGNORED_SAME_VALUES, ignoredQuotesSameValues);
		TCUtil.refreshPropertiesTopComponent();
        return sentQuotesCount;
    }

    /**
     * With deleteActionByImport the result is the TCOMS quotes that no definition mentions;
     * otherwise it is every TCOMS quote in the data model.
     */
    @Override
    public List<? extends Node> getTCOMNodesToDelete(List<? extends ImportDefinition> definitions, boolean deleteActionByImport, TCImportPanel importPanel) {
		final List<PrivateQuoteWrap> quotes;
		if (deleteActionByImport) {
			quotes = getTCOMSQuotesToDelete(definitions);
		} else {
			quotes = getQuotesCreatedByTCOMS();
		}
		return createQuotesNodes(quotes);
	}

	/**
	 * Filters the data model's quotes to those whose account starts with "TCOMS", keeping their
	 * order.
	 */
	private static List<PrivateQuoteWrap> getQuotesCreatedByTCOMS() {
		List<PrivateQuoteWrap> quotesList = TCUtilities.getService().getDataModel().getQuotes();
		final List<PrivateQuoteWrap> quotes = new ArrayList<PrivateQuoteWrap>(quotesList.size());
		for (PrivateQuoteWrap quoteWrap : quotesList) {
			if (isTCOMSQuote(quoteWrap)) {
				quotes.add(quoteWrap);
			}
		}
		return quotes;
	}

	/**
	 * Builds an editable node from a definition. A live quote yields a modify instance, and no
	 * live quote yields a new one on the definition's order book. Party ids are set only for new
	 * quotes. Prices, account name and the validation flag are always taken from the row and
	 * settings.
	 */
	private EditableQuoteNode createEditableQuoteNode(ImportQuoteDefinition quoteDefinition, PrivateQuoteWrap existingLiveQuote,
			AdvancedQuoteTCOMSSettings advancedSettingsData, boolean ignoreVolume) {
		final EditableQuoteNode node;
		final long buyVolume;
		final long sellVolume;

		if (existingLiveQuote != null) {
			node = EditableQuoteNode.createModifyInstance(existingLiveQuote);
			if (ignoreVolume) {
				buyVolume = existingLiveQuote.getTotalBuyVolume();
				sellVolume = existingLiveQuote.getTotalSellVolume();
			} else {
				// The imported volume replaces what is still available while keeping what is
				// already filled. For example, total 100 with 40 available (60 filled) and 50
				// imported gives a new total of 110, leaving 50 open.
				buyVolume = calculateNewVolume(quoteDefinition.getBuyVolume(), existingLiveQuote.getTotalBuyVolume(),
						existingLiveQuote.getAvailBuyVolume());
				sellVolume = calculateNewVolume(quoteDefinition.getSellVolume(), existingLiveQuote.getTotalSellVolume(),
						existingLiveQuote.getAvailSellVolume());
			}
		} else {
			node = EditableQuoteNode.createNewEditableInstance(quoteDefinition.getOrderbookId());
			buyVolume = quoteDefinition.getBuyVolume();
			sellVolume = quoteDefinition.getSellVolume();
			node.setPropertyValue(QuoteID.PARTY_ID, advancedSettingsData.getPartyIds());
		}
		node.setBuyPrice(quoteDefinition.getBuyPrice());
		node.setTotalBuyVolume(buyVolume);
		node.setSellPrice(quoteDefinition.getSellPrice());
		node.setTotalSellVolume(sellVolume);
		node.setAccount(buildAcountName(quoteDefinition));
		node.setValidationSupport(advancedSettingsData.getIsQuoteValidationEnabled());
		return node;
	}

    /**
     * Protected so subclasses can supply instruments another way.
     */
    protected List<InstrumentWrap> getInstrumentsByISIN(String isin) {
        return TCUtilities.getInstrumentsByISIN(isin);
    }

	private ImportQuoteDefinition extractAndValidateImportQuoteRow(List<String> row, Set<TCOMSQuoteIdentificator> loadedIdentificators,
			TCOMSUtils.RowValidationResult validationResult) {
		TCOMSQuoteDefinitionValidator validator = new TCOMSQuoteDefinitionValidator(row, loadedIdentificators, validationResult);
        return validator.validateAndGetImportQuoteDefinition();
	}

	/**
	 * Collects every TCOMS quote not matched by an input identificator. A matched identificator is
	 * removed from the set, so only the first existing quote per identificator is kept and any
	 * later one with the same identificator goes to the delete list.
	 */
	private static List<PrivateQuoteWrap> getTCOMSQuotesToDelete(List<? extends ImportDefinition> definitions) {
		final Set<TCOMSQuoteIdentificator> inputIdentificators = new HashSet<TCOMSQuoteIdentificator>();
		for (ImportDefinition definition : definitions) {
			if (definition instanceof ImportQuoteDefinition) {
				inputIdentificators.add(new TCOMSQuoteIdentificator((ImportQuoteDefinition) definition));
			}
		}
		final List<PrivateQuoteWrap> existingTcomsQuotes = getQuotesCreatedByTCOMS();
		List<PrivateQuoteWrap> deleteQuoteList = new ArrayList<PrivateQuoteWrap>(existingTcomsQuotes.size());
		for (PrivateQuoteWrap quote : existingTcomsQuotes) {
			final TCOMSQuoteIdentificator identificator = new TCOMSQuoteIdentificator(quote);
			if (inputIdentificators.contains(identificator)) {
				inputIdentificators.remove(identificator);
			} else {
				deleteQuoteList.add(quote);
			}
		}
		return deleteQuoteList;
	}

	private static List<QuoteNode> createQuotesNodes(List<PrivateQuoteWrap> quoteList) {
		List<QuoteNode> quoteNodes = new ArrayList<QuoteNode>(quoteList.size());
		for (PrivateQuoteWrap quoteWrap : quoteList) {
			// Filters by the "TCOMS" prefix again, so the nodes cover only TCOMS quotes whatever
			// list is passed in.
			if (isTCOMSQuote(quoteWrap)) {
				quoteNodes.add(QuoteNode.createInstance(quoteWrap));
			}
		}
		return quoteNodes;
	}

	/**
	 * Rescans the whole data model on every call and returns the first quote with the same order
	 * book and number, or null.
	 */
	private PrivateQuoteWrap findTCOMSQuoteByDefinition(ImportQuoteDefinition quoteDefinition) {
		List<PrivateQuoteWrap> quotes = getQuotesCreatedByTCOMS();
		for (PrivateQuoteWrap quote : quotes) {
			if (matchesQuote(quoteDefinition, quote)) {
				return quote;
			}
		}
		return null;
	}

	/**
	 * Match on order book id plus the number parsed from the quote's account; the revision is not
	 * compared.
	 */
	private static boolean matchesQuote(ImportQuoteDefinition quoteDefinition, PrivateQuoteWrap quote) {
		if (quoteDefinition.getOrderbookId().equals(quote.getOrderBookId())) {
			final int quoteNumber = TCOMSUtils.getNumberIdentificatorFromAccount(quote.getAccount());
			return quoteDefinition.getNumber() == quoteNumber;
		}
		return false;
	}

	/**
	 * If two quotes share an identificator, the one later in the list replaces the earlier one.
	 */
	private static Map<TCOMSQuoteIdentificator, PrivateQuoteWrap> toTCOMSQuoteMap(List<PrivateQuoteWrap> quoteList) {
		Map<TCOMSQuoteIdentificator, PrivateQuoteWrap> quoteMap = new HashMap<TCOMSQuoteIdentificator, PrivateQuoteWrap>();
		for (PrivateQuoteWrap quote : quoteList) {
			quoteMap.put(new TCOMSQuoteIdentificator(quote), quote);
		}
		return quoteMap;
	}

	/**
	 * Reads TCOMS quotes from the deleted-quotes node, waiting while its only child is a
	 * placeholder whose class name ends in "WaitFilterNode". The wait is at most 500 tries of 20
	 * ms, about 10 seconds, and then whatever children exist are used. Children that are not
	 * QuoteNodes are skipped.
	 */
	private static List<PrivateQuoteWrap> getDeletedTCOMSQuotes() {
		final TableTopNode oln = Lookup.getDefault().lookup(TopNodeService.class).getDeletedQuotes();
		Node[] deletedQuotesArray = oln.getChildren().getNodes();
		final List<PrivateQuoteWrap> deletedTCOMSquoteNodes = new ArrayList<PrivateQuoteWrap>();
		//Wait just a while until the deleted quotes get initialized
		int maxStepsToCheckWaitNode = 500;
		while (deletedQuotesArray.length == 1 && deletedQuotesArray[0].getClass().getName().endsWith("WaitFilterNode")
				&& maxStepsToCheckWaitNode > 0) {
			maxStepsToCheckWaitNode--;
			try {
				Thread.sleep(20);
				deletedQuotesArray = oln.getChildren().getNodes();
			} catch (InterruptedException ex) {
				// An interrupt is printed and polling continues, counting toward the 500-try
				// limit.
				Exceptions.printStackTrace(ex);
			}
		}
		for (Node node : deletedQuotesArray) {
			if (!(node instanceof QuoteNode)) {
				continue;
			}
			final PrivateQuoteWrap quote = ((QuoteNode) node).getPrivateQuoteWrap();
			if (isTCOMSQuote(quote)) {
				deletedTCOMSquoteNodes.add(quote);
			}
		}
		return deletedTCOMSquoteNodes;
	}

	private static boolean isTCOMSQuote(PrivateQuoteWrap quoteWrap) {
		return isTCOMSQuote(quoteWrap.getAccount());
	}

	/**
	 * A null account counts as not TCOMS.
	 */
	private static boolean isTCOMSQuote(String account) {
		return account != null && account.startsWith("TCOMS");
	}

	/**
	 * "NADA" marks a missing quote; isSameRevision compares against it to tell whether a quote was
	 * found.
	 */
	private static String getQuoteRevision(PrivateQuoteWrap quote) {
		if (quote == null) {
			return "NADA";
		}
		return TCOMSUtils.getRevisionFromAccount(quote.getAccount());
	}

	/**
	 * Returns null unless the map has the definition's identificator. Otherwise it scans every
	 * value, since matchesQuote checks only order book and number, and keeps the match with the
	 * largest timestamp. On equal timestamps the first one found is kept.
	 */
	private static PrivateQuoteWrap getLastSameDeadQuote(ImportQuoteDefinition quoteDefinition,
			Map<TCOMSQuoteIdentificator, PrivateQuoteWrap> deletedTCOMSquotes) {
		if (!deletedTCOMSquotes.containsKey(new TCOMSQuoteIdentificator(quoteDefinition))) {
			return null;
		}
		PrivateQuoteWrap matchedQuote = null;
		for (PrivateQuoteWrap quote : deletedTCOMSquotes.values()) {
			if (matchesQuote(quoteDefinition, quote)) {
				if (matchedQuote == null) {
					matchedQuote = quote;
				} else {
					final long time1 = matchedQuote.getTimestamp();
					final long time2 = quote.getTimestamp();
					if (time2 > time1) {
						matchedQuote = quote;
					}
				}
			}
		}
		return matchedQuote;
	}

	private static long calculateNewVolume(long importedVolume, long totalVolume, long availableVolume) {
		return totalVolume - availableVolume + importedVolume;
	}

	/**
	 * A live quote decides alone: its revision either equals the row's or it does not, and deleted
	 * quotes are not looked at. Only without a live quote is the latest matching deleted quote
	 * compared. With neither, the result is false.
	 */
	private static boolean isSameRevision(ImportQuoteDefinition quoteDefinition, PrivateQuoteWrap existingLiveQuote,
			Map<TCOMSQuoteIdentificator, PrivateQuoteWrap> deletedTCOMSquotes) {
		final String importedRevision = quoteDefinition.getRevision();
		final String lastLiveRevision = getQuoteRevision(existingLiveQuote);
		if (!lastLiveRevision.equals("NADA")) {
			if (lastLiveRevision.equals(importedRevision)) {
				return true;
			} else {
				return false;
			}
		} else {
			final PrivateQuoteWrap deadQuote = getLastSameDeadQuote(quoteDefinition, deletedTCOMSquotes);
			final String lastDeadRevision = getQuoteRevision(deadQuote);
			if (!lastDeadRevision.equals("NADA")) {
				if (lastDeadRevision.equals(importedRevision)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * True when either price, either total volume, or the validation flag differs between the
	 * node's quote and the live one.
	 */
	private static boolean isNeedToModify(PrivateQuoteWrap quote, PrivateQuoteWrap existingQuote) {
		if (!Objects.equals(quote.getBuyPrice(), existingQuote.getBuyPrice()) || !Objects.equals(quote.getSellPrice(), existingQuote.getSellPrice())) {
			return true;
		}
		if (!Objects.equals(quote.getTotalBuyVolume(), existingQuote.getTotalBuyVolume())
				|| !Objects.equals(quote.getTotalSellVolume(), existingQuote.getTotalSellVolume())) {
			return true;
		}
		if (!Objects.equals(quote.isQuoteValidation(), existingQuote.isQuoteValidation())) {
			return true;
		}
		return false;
	}

	/**
	 * Builds "TCOMS", then the number unless it is 0, then "_" and the revision unless the
	 * revision is "NEW". For example, number 7 with revision "2" gives "TCOMS7_2", and number 0
	 * with "NEW" gives just "TCOMS".
	 */
	private static String buildAcountName(ImportQuoteDefinition quoteDefinition) {
		StringBuilder accountStringBuilder = new StringBuilder("TCOMS");
		if (quoteDefinition.getNumber() != 0) {
			accountStringBuilder.append(String.valueOf(quoteDefinition.getNumber()));
		}
		if (!quoteDefinition.getRevision().equals("NEW")) {
			accountStringBuilder.append("_");
			accountStringBuilder.append(quoteDefinition.getRevision());
		}
		return accountStringBuilder.toString();
	}

	/**
	 * Decides between two-sided and single-sided layout by whether the column at the SECOND_SIDE
	 * index holds the SECOND_SIDE header. A sheet too short to reach that column counts as
	 * single-sided. Single-sided sheets leave out the headers from SECOND_SIDE up to
	 * AUTO_ADD_VOLUME, so from SECOND_SIDE onward each column is compared with the header shifted
	 * by that gap.
	 */
	private TCOMSUtils.RowValidationResult validateImportQuoteHeader(List columns) {
		TCOMSUtils.RowValidationResult result = new TCOMSUtils.RowValidationResult();
		boolean isSingleSide = true;
		if (columns.size() > TCOMSQuoteField.SECOND_SIDE.getIndex()
		        && COLUMN_HEADERS.get(TCOMSQuoteField.SECOND_SIDE.getIndex()).equalsIgnoreCase((String) columns.get(TCOMSQuoteField.SECOND_SIDE.getIndex()))) {
			isSingleSide = false;
		}
		int singleSideOffset = 0;
		for (int i = 0; i < COLUMN_HEADERS.size(); i++) {
			if (i == TCOMSQuoteField.SECOND_SIDE.getIndex() && isSingleSide) {
				// The offset is switched on only when the loop reaches the SECOND_SIDE position,
				// so the columns before it are compared without a shift.
				singleSideOffset = TCOMSQuoteField.AUTO_ADD_VOLUME.getIndex() - TCOMSQuoteField.SECOND_SIDE.getIndex();
			}
			// The count checks do not depend on i, so they fail on the first pass if at all and
			// end the loop with one reason.
			if ((columns.size() > COLUMN_HEADERS.size())
					|| (isSingleSide && columns.size() > (COLUMN_HEADERS.size() - (TCOMSQuoteField.AUTO_ADD_VOLUME.getIndex() - TCOMSQuoteField.SECOND_SIDE.getIndex())))) {
				result.setReason("Too many header fields.");
				result.setValid(false);
				break;
			}
			if (columns.size() < MIN_COUNT_OF_FIELDS) {
				result.setReason("Too few header fields.");
				result.setValid(false);
				break;
			}
			// Ends when the shifted header index runs past the known headers or the sheet has no
			// more columns.
			if (i + singleSideOffset >= COLUMN_HEADERS.size()) {
				break;
			}
			if (i >= columns.size()) {
				break;
			}
			String colHeader = (String) columns.get(i);
			System.out.println("GET INDEX: " + i + singleSideOffset + " OFFSET: " + singleSideOffset + " isSingleSide: " + isSingleSide);
			// Every mismatched column is recorded with its expected header and column position;
			// the reason text is the same for each.
			if (!COLUMN_HEADERS.get(i + singleSideOffset).equalsIgnoreCase(colHeader)) {
				result.addInvalidField(COLUMN_HEADERS.get(i + singleSideOffset), i);
				result.setReason("Wrong header field.");
				result.setValid(false);
			}
		}
		return result;
	}

}
