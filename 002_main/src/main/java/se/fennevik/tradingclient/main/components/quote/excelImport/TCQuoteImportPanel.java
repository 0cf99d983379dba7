/*
 * Sets up the generic import panel for quotes. The constructor gives the base class a quote
 * settings panel and a quote import handler. The overrides answer the base class's callbacks with
 * quote-specific text, a node type check, a delete action and a summary line, working on inherited
 * state such as definitions, stop, deletedEntityCount and sentEntityCount. The help text describes
 * the row layout: four required columns for a single-sided quote or seven for a double-sided one,
 * followed by up to three optional columns.
 */
package se.fennevik.tradingclient.main.components.quote.excelImport;

import java.util.ArrayList;

import javax.swing.Action;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.actions.QuoteActionManager;
import se.fennevik.tradingclient.common.nodes.actions.QuoteNodeAction;
import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.common.nodes.quote.QuoteNode;
import se.fennevik.tradingclient.main.components.TCImportPanel;
import se.fennevik.tradingclient.main.components.util.TCOMSUtils;

public class TCQuoteImportPanel extends TCImportPanel<EditableQuoteNode> {

	/**
	 * Both labels are read once, when the class loads, from the package resource bundle, and
	 * setComponentNames puts them on the inherited button and title label.
	 */
	private static final String DELETE_BUTTON_LABEL = NbBundle.getMessage(TCQuoteImportPanel.class, "TCQuoteImportPanel.delBtnLabel"); //$NON-NLS-1$
	private static final String TITLE = NbBundle.getMessage(TCQuoteImportPanel.class, "TCQuoteImportPanel.title"); //$NON-NLS-1$

	public TCQuoteImportPanel() {
		super(new AdvancedTCOMSQuoteSettingsPanel(), new TCOMSQuoteImportHandler());
		// Runs after the base constructor, so whatever that constructor stored in the inherited
		// definitions field is replaced and each new panel starts with an empty list.
		this.definitions = new ArrayList<>();
	}

	@Override
	public String getImportFormatHelpMessage() {
		// Columns 5 to 7 mean different things for single-sided and double-sided rows. This method
		// only returns the description and does no parsing or checking itself.
		return "Select an Excel/CSV file to import by pressing the Browse button, followed by the Import button.\n\n"
				+ "Imported file should have the following format:\n"
				+ "  - One quote per row.\n"
				+ "  - One quote parameter per column, in the following order:\n"
				+ "      - Column 1. Orderbook. ISIN of instrument.\n"
				+ "      - Column 2. Side. BUY or SELL.\n"
				+ "      - Column 3. Price. Decimal number.\n"
				+ "      - Column 4. Available Volume. Integer number.\n"
				+ "        - - - Single sided quote - - - \n"
				+ "      - Column 5. (Optional). Auto add volume, see explanation below.\n"
				+ "      - Column 6. (Optional). Quote revision, see explanation below.\n"
				+ "      - Column 7. (Optional). Quote number, see explanation below.\n"
				+ "        - - - Double sided quote - - - \n"
				+ "      - Column 5. Side. BUY or SELL.\n"
				+ "      - Column 6. Price. Decimal number.\n"
				+ "      - Column 7. Available Volume. Integer number.\n"
				+ "      - Column 8 (Optional). Auto add volume. Yes/No, indicating whether volume should be automatically added to a partially or completely filled quote to restore the available volume to the specified value.\n"
				+ "      - Column 9 (Optional). Quote revision. Arbitrary text identifying the revision of the quote. When changed, the quote will be updated to the imported parameters.\n"
				+ "      - Column 10 (Optional). Quote number. Integer number used to distinguish multiple quotes in the same orderbook (1 for the first quote, 2 for the second, etc.)\n\n"
				+ "Notes:\n"
				+ "  - Private channel should be connected.\n"
				+ "  - Public channels should be connected (instruments have to be loaded because of input \"ISIN\" parameter).\n"
				+ "  - No empty rows allowed in import file (could shift line numbering).\n"
				+ "  - Don't use thousands separators in csv import files.\n"
				+ "  - Optional column headers\n"
				+ "       - single quote: isin | side | price | volume | autoAddVolume | revision | quoteNumber\n"
				+ "       - double quote: isin | side | price | volume | side | price | volume | autoAddVolume | revision | quoteNumber\n";
	}
		
	
	@Override
	public void setComponentNames() {
		deleteButton.setText(DELETE_BUTTON_LABEL);
		jLabel5.setText(TITLE);
	}
	
	@Override
	protected String getEntityType() {
		return "quotes";
	}
	
	@Override
	public void setStop(boolean stop) {
		this.stop = stop;		
	}
	
	@Override
	protected boolean isMyNodeClass(TCAbstractNode node) {
		// Uses instanceof, so subclasses of QuoteNode are accepted as well and every other node
		// type is rejected.
		return node instanceof QuoteNode;
	}
	
	@Override
	protected String createResultLogInfo() {
		// Counts are appended in a fixed order. For example, 2 deleted, 5 created, 1 modified and
		// nothing else gives "quotes deleted 2, added 5, modified 1, modified (ignored volume) 0,
		// ..." if the counter holds zeros for the other types.
		StringBuilder sb = new StringBuilder();
		sb.append("quotes deleted ").append(deletedEntityCount);
		sb.append(", added ").append(sentEntityCount.get(TCOMSUtils.SentType.CREATE));
		sb.append(", modified ").append(sentEntityCount.get(TCOMSUtils.SentType.MODIFIED));
		sb.append(", modified (ignored volume) ").append(sentEntityCount.get(TCOMSUtils.SentType.MODIFIED_IGNORED_VOLUME));
		sb.append(", ignored ").append(sentEntityCount.get(TCOMSUtils.SentType.IGNORED));
		sb.append(", ignored (same values) ").append(sentEntityCount.get(TCOMSUtils.SentType.IGNORED_SAME_VALUES));
		return sb.toString();
	}
	
	@Override
	protected Action createNodeDeleteAction(Lookup lookup) {
		// The delete action comes from the shared QuoteActionManager instance.
		// createContextAwareInstance binds a copy of it to the given lookup, so it acts on the
		// nodes in that lookup rather than on the global selection.
		QuoteNodeAction delAct = QuoteActionManager.getInstance().getDeleteAction();
		return delAct.createContextAwareInstance(lookup);
	}	
}
