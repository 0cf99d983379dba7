/*
 * Turns each quote node into export cells, one ExportCellDTO per requested PropID, in the same
 * order. Time stamp and tick rule properties export as their string form. Price properties export
 * as their stored integer divided by 1000. Every other property exports its raw value.
 */
package se.fennevik.tradingclient.main.components.quote;

import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.Node;

import se.fennevik.tradingclient.common.nodes.AbstractPriceProperty;
import se.fennevik.tradingclient.common.nodes.AbstractTickRuleProperty;
import se.fennevik.tradingclient.common.nodes.AbstractTimeStampProperty;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;
import se.fennevik.tradingclient.common.nodes.quote.QuoteNode;
import se.fennevik.tradingclient.main.components.table.TableExportHandler;
import se.fennevik.tradingclient.main.components.util.ExportCellDTO;

/**
 * Export handler for the quote table
 */
public class TCQuoteTableExportHandler extends TableExportHandler {

    public TCQuoteTableExportHandler() {
        // Passes "quotes" to the base export handler.
        super("quotes");
    }

    @Override
    protected List<ExportCellDTO> getNodePropertyValues(Node node, List<PropID> properties) {
        List<ExportCellDTO> exportCells = new ArrayList<ExportCellDTO>(properties.size());
        // The node must be a QuoteNode, or the cast throws ClassCastException.
        QuoteNode quoteNode = (QuoteNode) node;

        for (PropID propId : properties) {
            ExportCellDTO exportCell = new ExportCellDTO();
            TCAbstractProperty<?> property = quoteNode.getProperty(propId);
            if ((property instanceof AbstractTimeStampProperty)
                    || (property instanceof AbstractTickRuleProperty)) {
                exportCell.setValue(property.stringValue());
            } else if (property instanceof AbstractPriceProperty) {
                // A price property must hold an Integer. For example, a stored 12345 exports as
                // 12.345.
                Double price = ((Integer) property.getValue()).doubleValue();
                exportCell.setValue(price / 1000.0);
            } else {
                exportCell.setValue(property.getValue());
            }
            exportCells.add(exportCell);
        }
        return exportCells;
    }
}
