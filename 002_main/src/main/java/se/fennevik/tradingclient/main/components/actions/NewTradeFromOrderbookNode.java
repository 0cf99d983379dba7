/*
 * Reuses the orderbook-selection action to open a new trade report instead of a new order. It
 * inherits the lazy lookup listening and the exactly-one enable rule. It replaces newWindow to
 * build an outbox trade node, and setupAction to set its own name and icon.
 */
package se.fennevik.tradingclient.main.components.actions;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

import se.fennevik.tradingclient.common.nodes.OrderbookNode;
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.main.settings.DefaultsOptionsPanelController;
import se.fennevik.tradingclient.main.windows.NewTradeReportTopComponent;

/**
 * New trade from selected orderbook.
 */
public class NewTradeFromOrderbookNode extends NewFromOrderbookNode {

	private final static String ICON_PATH = "se/fennevik/tradingclient/main/resources/trade_panel.png";
	private final static Icon ICON_TRADE = ImageUtilities.loadImageIcon(ICON_PATH, false);

	/**
	 * The implicit super() call binds this instance to the global selection.
	 */
	public NewTradeFromOrderbookNode() {
	}

	NewTradeFromOrderbookNode(Lookup context) {
		super(context);
	}

	@Override
	protected void newWindow(OrderbookNode node) {
		// The trade node is created only from the orderbook ID; stored defaults are then applied
		// before the report window opens.
		EditOutboxNode editOutboxNode = EditOutboxNode.createInstance(node.getOrderbookID());
		DefaultsOptionsPanelController.setDefaults(editOutboxNode);
		NewTradeReportTopComponent.findInstance().openTradeNode(editOutboxNode);
	}

	@Override
	protected void setupAction() {
		// Called from the superclass constructor; this sets the name and small icon only, leaving
		// no large icon.
		putValue(Action.NAME, NbBundle.getMessage(NewTradeFromOrderbookNode.class, "NewTradeFromOrderbook.name"));
		putValue(AbstractAction.SMALL_ICON, ICON_TRADE);
	}

	@Override
	public Action createContextAwareInstance(Lookup context) {
		// Overridden so context copies keep the trade behaviour instead of reverting to a new
		// order.
		return new NewTradeFromOrderbookNode(context);
	}
}
