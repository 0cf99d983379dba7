/*
 * Shows all orders in the client's order table and reacts to live order events from the private
 * channel. The table registers as a channel listener in addNotify and unregisters in removeNotify,
 * so events arrive only while the component is attached. A non-snapshot order event blinks the tab
 * and plays the order sound; when filter text is present, this happens only for orders that match
 * the filter. A modification also refreshes the properties view when the table is in front and has
 * a selected row. Trade, trade-report and quote events are ignored. The rows come from the
 * all-orders top node found through the global lookup.
 */
package se.fennevik.tradingclient.main.components.order;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.PrivateChannelListener;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.TableTopNode;
import se.fennevik.tradingclient.common.nodes.TopNodeService;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;
import se.fennevik.tradingclient.main.components.table.TCTable;
import se.fennevik.tradingclient.main.components.table.TableExportHandler;
import se.fennevik.tradingclient.main.components.util.AndFilter;
import se.fennevik.tradingclient.main.components.util.TCUtil;
import se.fennevik.tradingclient.main.components.util.TableFilter;
import se.fennevik.tradingclient.main.settings.SoundPanel;

/**
 * The class <code>TCOrderTable</code> represents the table
 * where all orders accessible from the
 * trading client are shown.
 */

public class TCOrderTable extends TCTable implements PrivateChannelListener {

    private static final Logger log = LoggerFactory.getLogger(TCOrderTable.class.getName());

    public TCOrderTable() {
        // The sum label is hidden for order tables.
        sumInfoLabel.setVisible(false);
    }

    @Override
    public void addNotify() {
	// The superclass attach logic runs before this table registers for channel events.
	super.addNotify();
	PrivateChannel pc = TCUtilities.getPrivateChannel();
	if (pc != null) {
	    pc.addPrivateChannelListener(this);
	} else {
	    // If no channel exists at attach time, this table is not registered and receives no order
	    // events through this listener.
	    log.warn("No Private Channel Found in Table {} table may not update ok", toString());
	}
    }
    
    @Override
    public void removeNotify() {
	super.removeNotify();
	PrivateChannel pc = TCUtilities.getPrivateChannel();
	if (pc != null) {
	    // Unregistering here mirrors addNotify, so a detached table stops getting blink and sound
	    // callbacks.
	    pc.removePrivateChannelListener(this);
	}
    }

    @Override
    protected void setExportCell(Node n, HSSFCell hssfCell, PropID id) {
	// The cast assumes all nodes in this table are OrderNodes.
	OrderNode on = (OrderNode) n;
	Object v = on.getPropertyValue(id);
	id.getHssfCellWriter().write(hssfCell, v);
    }
    
    @Override
    protected TableExportHandler createTableExportHandler() {
        return new TCOrderTableExportHandler();
    }

    @Override
    public String toString() {
	return "TCOrderTable";
    }

    @Override
    public void modelCleared(PrivateChannel pc) {
	// A cleared model only blinks the tab; it plays no sound.
	blinkTopComponent();
    }
    
    @Override
    public void orderReceived(PrivateChannel provider, UpdateOp operation, 
        PrivateOrderWrap order, EventType opType) {
        //If updating a snapshot just do nothing
	if (opType.isSnapShot() == false) {
            //Check if filtering is active, and if order matches the filter
	    String filterInputText = getFilterInputText();
            // Both a non-null order and non-empty filter text are needed. A null order, or an
            // empty filter, falls through to the else branch and always blinks and plays the
            // sound.
            if(order != null && filterInputText != null && !filterInputText.isEmpty()) {
		// This node is built only so the filter can be evaluated against the incoming order inside
		// this method.
		OrderNode dummyNode = OrderNode.createInstance(order);
		
                //Create filter from filter string
		TableFilter searchFilter = 
                    AndFilter.parse(filterInputText,dummyNode);
		//Flash tab and play sound only if the order matches the active filter
		if(searchFilter!=null && searchFilter.accept(dummyNode)) {
		    // If parsing yields null, or the order does not match, neither the blink nor the sound
		    // happens.
		    blinkTopComponent();
		    playTableSoundEffects(SoundPanel.SoundOption.ORDER);
		}
	    } else {
                //No filter, just show it
		blinkTopComponent();
                playTableSoundEffects(SoundPanel.SoundOption.ORDER); 
	    }

	    // This refresh check runs whether or not the filter matched, and only for MODIFY
	    // operations.
	    if (operation.equals(UpdateOp.MODIFY) && isTableInFront()) {
		if (outlineView.getOutline().getSelectedRowCount() >= 1) {
		    // The properties view is refreshed only when at least one row is selected, so it shows
		    // the modified values.
		    TCUtil.refreshPropertiesTopComponent();
		}
	    }
	}
    }

    @Override
    public void tradeReceived(
            PrivateChannel provider, UpdateOp operation, PrivateTradeWrap trade, EventType opType) {
	// We only need order updates
    }

    @Override
    public void tradeReportReceived(
            PrivateChannel provider, UpdateOp operation, PrivateTradeWrap trade, EventType opType) {
    }

    @Override
    public void quoteReceived(
            PrivateChannel pc, UpdateOp uo, PrivateQuoteWrap pqw, EventType et) {
    }
    
    @Override
    protected TableTopNode getDefaultTopNode() {
        // A null all-orders node is logged and still returned to the caller.
        TableTopNode oln = Lookup.getDefault().lookup(TopNodeService.class).getAllOrders();
        if (oln == null) {
            log.error("No OrderListNode found in global lookup, should have been defined by TopNodeService");
        }
        return oln;
    }
    
    @Override
    protected boolean isOfInterest(Node n) {
	// Every node is reported as not of interest by this table.
	return false;
    }
}
