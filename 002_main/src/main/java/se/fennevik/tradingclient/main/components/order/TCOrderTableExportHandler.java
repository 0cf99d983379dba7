/*
 * Converts order nodes into export cells for Excel. For each requested property id it reads the
 * node's property and picks a representation by property class: time stamps, expire times and tick
 * rules become text, prices are unscaled to a double, and everything else is passed through as its
 * raw value. The default constructor names the entity "orders", and TCOrderHistoryTable passes
 * "deleted-orders".
 */
package se.fennevik.tradingclient.main.components.order;

import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.Node;

import se.fennevik.tradingclient.common.nodes.PriceProperty;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;
import se.fennevik.tradingclient.common.nodes.market.TickRuleProperty;
import se.fennevik.tradingclient.common.nodes.order.ExpireTimeProperty;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;
import se.fennevik.tradingclient.common.nodes.order.TimeStampProperty;
import se.fennevik.tradingclient.main.components.table.TableExportHandler;
import se.fennevik.tradingclient.main.components.util.ExportCellDTO;

/**
 * This class converts Orders and their properties to a format suitable for Excel exports.
 */
public class TCOrderTableExportHandler extends TableExportHandler
{

    public TCOrderTableExportHandler()
    {
        this("orders");
    }

    public TCOrderTableExportHandler(String entityTypeName)
    {
        super(entityTypeName);
    }

    @Override
    protected List<ExportCellDTO> getNodePropertyValues(Node node, List<PropID> properties)
    {
        // One cell is produced per property id, in the same order as the list, so the list is
        // presized to that count.
        List<ExportCellDTO> exportCells = new ArrayList<ExportCellDTO>(properties.size());
        // The cast requires an OrderNode; any other node type throws ClassCastException.
        OrderNode orderNode = (OrderNode) node;

        for (PropID propId : properties)
        {
            ExportCellDTO exportCell = new ExportCellDTO();
            TCAbstractProperty<?> property = orderNode.getProperty(propId);

            if (property instanceof TimeStampProperty || property instanceof ExpireTimeProperty
                || property instanceof TickRuleProperty)
            {
                // These are exported as their string representation.
                exportCell.setValue(property.stringValue());
            }
            else if (property instanceof PriceProperty)
            {
                // Prices are stored as integers scaled by 1000; export them as a plain double
                // so that Excel understands the value.
                Double price = (double) ((Integer) property.getValue());
                // For example, a stored value of 12345 is exported as 12.345.
                exportCell.setValue(price / 1000D);
            }
            else
            {
                // Any other property keeps its raw value, so the cell type follows that property's
                // value type.
                exportCell.setValue(property.getValue());
            }

            // A cell is added on every iteration, keeping the output aligned one-to-one with the
            // requested properties.
            exportCells.add(exportCell);
        }

        return exportCells;
    }

}
