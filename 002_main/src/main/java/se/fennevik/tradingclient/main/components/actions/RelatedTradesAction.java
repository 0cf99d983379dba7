/*
 * Opens a trade list window filtered to the order nodes selected in a NetBeans Lookup. The public
 * constructor watches the global action context; createContextAwareInstance returns an anonymous
 * subclass bound to a given Lookup that always reports itself as enabled. The Lookup result is
 * created lazily by init, which both isEnabled and actionPerformed call, and resultChanged then
 * keeps the enabled flag in step with whether any OrderNode is present. For one node, the filter
 * names the buy-side or sell-side order ID column according to the order's Side; for several
 * nodes, it is a space-separated list of order IDs.
 */
package se.fennevik.tradingclient.main.components.actions;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.openide.util.ContextAwareAction;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.nodes.actions.OrderNodeAction;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;
import se.fennevik.tradingclient.main.windows.TradeListTopComponent;

@SuppressWarnings("serial")
public class RelatedTradesAction extends AbstractAction implements LookupListener, ContextAwareAction, OrderNodeAction {
	private static final String ICON_PATH = "se/fennevik/tradingclient/main/resources/trade.png";
    private static final Icon ICON = ImageUtilities.loadImageIcon(ICON_PATH, false);
	/**
	 * Either the global action context or the Lookup handed to createContextAwareInstance.
	 */
	private Lookup context;
	/**
	 * Null until init runs; it is package-private, so code in the same package can read it
	 * directly.
	 */
	Lookup.Result<OrderNode> lkpInfo;

    public RelatedTradesAction() {
        this(Utilities.actionsGlobalContext());
    }

    RelatedTradesAction(final Lookup context) {
        this.context = context;
		setupAction();
    }

    /**
     * Declared final, so the constructor's call to it cannot reach an override in the anonymous
     * subclass.
     */
    protected final void setupAction() {
        putValue(Action.NAME, NbBundle.getMessage(RelatedTradesAction.class, "RelatedTrades.name"));
        putValue(SMALL_ICON, ICON);
        putValue(LARGE_ICON_KEY, ICON);
    }
    
    // lazy initiation, the lookup result is created only on the first call
    // it is expected that this will happen in AWT thread
    void init() {
        assert SwingUtilities.isEventDispatchThread() : "this shall be called just from AWT thread";
        if (lkpInfo != null) {
            return;
        }
        //The thing we want to listen for the presence or absence of
        //on the global selection
        lkpInfo = context.lookupResult(OrderNode.class);
        lkpInfo.addLookupListener(this);
        // Sets the starting enabled state, because the listener reports only later changes.
        resultChanged(null);
    }

    public void resultChanged(LookupEvent ev) {
        // Reads lkpInfo directly, which works because init assigns it before registering this
        // listener and before making this call.
        setEnabled(!lkpInfo.allInstances().isEmpty());
    }

    @Override
    public boolean isEnabled() {
        init();
        return super.isEnabled();
    }
    
    @Override
    public void actionPerformed(ActionEvent e){
    	// Needed because the action can be invoked before anything has asked isEnabled, which
    	// would leave lkpInfo null.
    	init();
    	Collection<? extends OrderNode> nodes = lkpInfo.allInstances();
		// An empty selection does nothing.
		if (nodes.size() == 1) {
            OrderNode node = nodes.iterator().next();
            newTradeWindow(node);
        } else if (nodes.size() > 1) {
            newTradeWindow(nodes);
        }
    }

	public Logger getLog() {
		return LoggerFactory.getLogger(getClass().getName());
	}

	protected void newTradeWindow(final Collection<? extends OrderNode> nodes) {
		StringBuilder sb = new StringBuilder();
		// Each order ID is appended in its string form followed by a space, and trim then removes
		// the last space. For example, "A1" and "B2" give "A1 B2", with no column name in front.
		for (OrderNode node : nodes) {
			sb.append(node.getOrderID())
			.append(" ");
		}
		String filterExpression = sb.toString().trim();
		TradeListTopComponent.openNewFilteredWindow(filterExpression);
	}

    private void newTradeWindow(final OrderNode node) {
    	Side side = node.getPropertyValue(OrderID.SIDE, Side.class);
    	String orderID = node.getPropertyValue(OrderID.ORDER_ID, String.class);
    	String orderIDPropertyName;
    	// A SELL order filters on the sell-side order ID column. Any other side, including null,
    	// uses the buy-side column.
    	if (side == Side.SELL) {
    		orderIDPropertyName = TradeSideID.ORDER_ID_SELL.displayName;
    	} else {
    		orderIDPropertyName = TradeSideID.ORDER_ID_BUY.displayName;
    	}
    	
        // A column name containing a space is put in single quotes so that the filter reads it as
        // one token.
        if (orderIDPropertyName.contains(" ")) {
            orderIDPropertyName = "'" + orderIDPropertyName + "'";
        }
        // For example, a column named X and an order ID 7 give "X:7".
        String filterExpression = orderIDPropertyName + ":" + orderID;
        getLog().trace("Open Trades List with Filter Expression {}", filterExpression);
        TradeListTopComponent.openNewFilteredWindow(filterExpression);
    }

    @Override
    public Action createContextAwareInstance(Lookup con) {
    	getLog().trace("In createContextAwareInstance RelatedTradesAction");
    	// This instance always says it is enabled, so its menu entry is never greyed out. Its
    	// Lookup is still read lazily when actionPerformed calls init.
    	RelatedTradesAction action = new RelatedTradesAction(con) {
    		@Override
            public boolean isEnabled() {
                return true;
            }
    	};
        action.putValue(SMALL_ICON, ICON);
        // Only context-aware instances get this tooltip text.
        action.putValue(SHORT_DESCRIPTION, NbBundle.getMessage(RelatedTradesAction.class, "RelatedTradesOrder.shortDesc"));
        return action;
    }

}
