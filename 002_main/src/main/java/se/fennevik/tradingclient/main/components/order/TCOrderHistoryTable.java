/*
 * Shows only deleted orders by narrowing the inherited order table. Private-channel order events
 * reach the parent handler only when their update operation is DELETE, so only deletions blink the
 * tab or play a sound. The rows come from the deleted-orders top node, which is found through the
 * global lookup. Excel exports are named "deleted-orders" and list only price and ISIN.
 */
package se.fennevik.tradingclient.main.components.order;

import java.util.LinkedList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.TableTopNode;
import se.fennevik.tradingclient.common.nodes.TopNodeService;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;
import se.fennevik.tradingclient.main.components.table.TableExportHandler;

/**
 * The class <code>TCOrderHistoryTable</code> represents the 
 * table that displays all deleted orders.
 */

public class TCOrderHistoryTable extends TCOrderTable {

    private static final Logger log = LoggerFactory.getLogger(TCOrderHistoryTable.class.getName());

    @Override
    protected List<PropID> getExportProperties() {
	// Only price and ISIN are listed, in that order, so exports from this table are limited to
	// these two properties.
	List<PropID> l = new LinkedList<PropID>();
	l.add(OrderID.PRICE);
	l.add(OrderID.ISIN);
	return l;
    }

    @Override
    protected void setExportCell(Node n, HSSFCell hssfCell, PropID id) {
	// The cast assumes every node shown in this table is an OrderNode; any other node type would
	// throw ClassCastException.
	OrderNode on = (OrderNode) n;
	Object v = on.getPropertyValue(id);
	// The property id supplies its own cell writer, so each column is formatted by its own
	// property type rather than here.
	id.getHssfCellWriter().write(hssfCell, v);
    }
    
    @Override
    protected TableExportHandler createTableExportHandler() {
        return new TCOrderTableExportHandler("deleted-orders");
    }
    
    @Override
    public String toString() {
	return "TCOrderHistory";
    }

    @Override
    public void orderReceived(
            PrivateChannel pc, UpdateOp uo, PrivateOrderWrap pow, EventType et) {
        // Add and modify updates return early and never reach the parent's blink, sound and
        // properties-refresh logic.
        if (uo != UpdateOp.DELETE) {
            return;
        }
        
        super.orderReceived(pc, uo, pow, et);
    }

    @Override
    protected TableTopNode getDefaultTopNode() {
	TopNodeService nodeService = Lookup.getDefault().lookup(TopNodeService.class);
        if (nodeService == null) {
            log.warn("Failed to find TopNodeService, check TopNodeFactory. Table will not be created correctly");
            // Without the service there is no top node to show, so null is returned after the
            // warning.
            return null;
        }
        
        TableTopNode oln =
            Lookup.getDefault().lookup(TopNodeService.class).getDeletedOrders();
        // A missing deleted-orders node is only logged, and null is still returned to the caller.
        if (oln == null) {
            log.error("No DeleteOrderListNode found in global lookup, should have been defined in TopNodeService");
        }
        return oln;
    }

}
