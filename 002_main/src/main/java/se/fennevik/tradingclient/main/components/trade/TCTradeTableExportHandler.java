/*
 * Turns a trade node into one export cell per requested property, in the order of the property
 * list. Execution, reporting and trade time properties and tick rule properties are exported as
 * their display strings, prices as their integer value divided by 1000, and all other properties
 * as their raw value.
 */
package se.fennevik.tradingclient.main.components.trade;

import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.Node;

import se.fennevik.tradingclient.common.nodes.PriceProperty;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;
import se.fennevik.tradingclient.common.nodes.market.TickRuleProperty;
import se.fennevik.tradingclient.common.nodes.trade.ExecutionTimeProperty;
import se.fennevik.tradingclient.common.nodes.trade.ReportingTimeProperty;
import se.fennevik.tradingclient.common.nodes.trade.TradeNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeTimeProperty;
import se.fennevik.tradingclient.main.components.table.TableExportHandler;
import se.fennevik.tradingclient.main.components.util.ExportCellDTO;

/**
 * Class is responsible for setting field values for exported trades.
 */
public class TCTradeTableExportHandler extends TableExportHandler {

    public TCTradeTableExportHandler() {
        // "trades" is passed to the TableExportHandler superclass.
        super("trades");
    }

    @Override
    protected List<ExportCellDTO> getNodePropertyValues(Node node, List<PropID> properties) {
        List<ExportCellDTO> exportCells = new ArrayList<ExportCellDTO>(properties.size());
        TradeNode tradeNode = (TradeNode) node;
        for (PropID propId : properties) {
            TCAbstractProperty<?> property = tradeNode.getProperty(propId);
            ExportCellDTO exportCell = new ExportCellDTO();
            // The string-valued types are checked before the price, so each property falls into
            // exactly one branch.
            if ((property instanceof ExecutionTimeProperty) || (property instanceof ReportingTimeProperty) || (property instanceof TradeTimeProperty)
                    || (property instanceof TickRuleProperty)) {
                exportCell.setValue(property.stringValue());
            } else if (property instanceof PriceProperty) {
                // The price value must be an Integer in thousandths. Example: 12500 is exported as
                // 12.5.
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
