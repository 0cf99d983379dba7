/*
 * Adapts the generic import panel to orders. The constructor supplies the advanced settings panel
 * and an order import handler to the superclass, then resets the inherited definitions list to an
 * empty list of order definitions. The remaining overrides supply the order-specific labels, help
 * text, delete action, node-type check and result summary. The summary only reads the inherited
 * counters deletedEntityCount and sentEntityCount; this class never writes them.
 */
package se.fennevik.tradingclient.main.components.order;

import java.util.ArrayList;

import javax.swing.Action;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.actions.DeleteOrderAction;
import se.fennevik.tradingclient.common.nodes.actions.OrderActionManager;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.ImportOrderDefinition;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;
import se.fennevik.tradingclient.main.components.TCImportPanel;
import se.fennevik.tradingclient.main.components.util.AdvancedTCOMSSettingsPanel;
import se.fennevik.tradingclient.main.components.util.TCOMSUtils;

/**
 * The class <code>TCOrderImportPanel</code> implements
 * the function to import orders into the Trading Client.
 */
public class TCOrderImportPanel extends TCImportPanel<EditableOrderNode>
{

    /**
     * Both labels are resolved from the resource bundle once, when the class is loaded.
     */
    private final static String DELETE_BUTTON_LABEL =
        NbBundle.getMessage(TCOrderImportPanel.class, "TCOrderImportPanel.delBtnLabel");
    
    private final static String TITLE = NbBundle.getMessage(TCOrderImportPanel.class, "TCOrderImportPanel.title");
    
    private final static Logger logger = LoggerFactory.getLogger(TCOrderImportPanel.class.getName());

    public TCOrderImportPanel()
    {
        super(new AdvancedTCOMSSettingsPanel(), new TCOMSOrderImportHandler());
        // This runs after the super constructor, so the definitions list starts empty and is typed
        // for order definitions.
        definitions = new ArrayList<ImportOrderDefinition>();
    }

    @Override
    public String getImportFormatHelpMessage()
    {
        // Columns are read by position, and the optional header names at the end map in order to
        // columns 1 through 7. For example, "isin" is column 1 and "orderNumber" is column 7.
        return  
            "Select an Excel/CSV file to import by pressing the Browse button, followed by the Import button.\n\n" +
            "Imported file should have the following format:\n" +
            "  - One order per row.\n" +
            "  - One order parameter per column, in the following order:\n" +
            "      - Column 1. Orderbook. ISIN of instrument.\n" +
            "      - Column 2. Side. BUY or SELL.\n" +
            "      - Column 3. Price. Decimal number.\n" +            
            "      - Column 4. Available volume. Integer number.\n" +
            "      - Column 5 (Optional). Auto add volume. Yes/No, indicating whether volume should be automatically added" +
            " to a partially or completely filled order to restore the available volume to the specified value.\n" +
            "      - Column 6 (Optional). Order revision. Arbitrary text identifying the revision of the order." +
            " When changed, the order will be updated to the imported parameters.\n" +
            "      - Column 7 (Optional). Order number. Integer number used to distinguish multiple orders" +
            " on the same side in the same orderbook (1 for the first order, 2 for the second, etc.)\n\n" +
            "Notes:\n" +
            "  - Private channel should be connected.\n" +
            "  - Public channels should be connected (instruments have to be loaded because of input \"ISIN\" parameter).\n" +
            "  - No empty rows allowed in import file (could shift line numbering).\n" +
            "  - Don't use thousands separators in csv import files.\n" +
            "  - Optional column headers\n" +
            "       - isin | side | price | volume | autoAddVolume | revision | orderNumber\n";
    }

    @Override
    public void setComponentNames()
    {
        // deleteButton and jLabel5 are inherited components; here they get the order-specific
        // delete label and panel title.
        deleteButton.setText(DELETE_BUTTON_LABEL);
        jLabel5.setText(TITLE);
    }

    @Override
    protected Action createNodeDeleteAction(Lookup lookup)
    {
        // The shared delete action is bound to the given lookup, so the returned instance acts on
        // the nodes in that context.
        DeleteOrderAction delAct = OrderActionManager.getDeleteAction();
        return delAct.createContextAwareInstance(lookup);
    }

    @Override
    protected String getEntityType()
    {
        // The entity word returned here is the same plural used in the summary text of
        // createResultLogInfo.
        return "orders";
    }
    
    @Override
    public void setStop(boolean b) {
        // Writes the inherited stop flag directly, with no other side effect.
        this.stop = b;
    }

    @Override
    protected boolean isMyNodeClass(TCAbstractNode n) {
        // Only order nodes count as this panel's nodes. A null node fails the instanceof test and
        // returns false.
        return n instanceof OrderNode;
    }

    @Override
    protected String createResultLogInfo() {
        // Builds one comma-separated line of counts in a fixed order. For example, 2 deleted, 5
        // created, 1 modified, 0 modified with ignored volume, 3 ignored and 4 ignored with same
        // values gives "orders deleted 2, added 5, modified 1, modified (ignored volume) 0,
        // ignored 3, ignored (same values) 4".
        StringBuilder strB = new StringBuilder();
        
        strB.append("orders deleted ").append(deletedEntityCount).append(", ");
        strB.append("added ").append(sentEntityCount.get(TCOMSUtils.SentType.CREATE)).append(", ");
        strB.append("modified ").append(sentEntityCount.get(TCOMSUtils.SentType.MODIFIED)).append(", ");
        strB.append("modified (ignored volume) ").append(sentEntityCount.get(TCOMSUtils.SentType.MODIFIED_IGNORED_VOLUME)).append(", ");
        strB.append("ignored ").append(sentEntityCount.get(TCOMSUtils.SentType.IGNORED)).append(", ");
        strB.append("ignored (same values) ").append(sentEntityCount.get(TCOMSUtils.SentType.IGNORED_SAME_VALUES));
        
        return strB.toString();
    }
}
