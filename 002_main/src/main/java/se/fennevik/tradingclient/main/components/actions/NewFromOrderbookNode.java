/*
 * Opens a new buy-order panel pre-filled for the orderbook of the selected orderbook node. An
 * orderbook-node lookup result, created lazily on the event thread, drives the enabled flag
 * (exactly one node). actionPerformed routes through the overridable newWindow hook, which
 * subclasses replace to open other editors for the same selection. setupAction is called from the
 * constructor and is also overridable, so subclasses set their own name and icon.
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

import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.nodes.OrderbookNode;
import se.fennevik.tradingclient.common.nodes.actions.InstrumentNodeAction;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.main.settings.DefaultsOptionsPanelController;
import se.fennevik.tradingclient.main.windows.NewOrderPanelTopComponent;

/**
 * New order from selected orderbook.
 */
public class NewFromOrderbookNode extends AbstractAction implements LookupListener, ContextAwareAction, InstrumentNodeAction {

	private final static String ICON_PATH = "se/fennevik/tradingclient/main/resources/order_new.png";
	private final static Icon ICON = ImageUtilities.loadImageIcon(ICON_PATH, false);

	private Lookup context;
	/**
	 * Package-visible and null until init; once set, it also serves as the guard against
	 * registering the listener twice.
	 */
	Lookup.Result<OrderbookNode> lkpInfo;

	public NewFromOrderbookNode() {
		this(Utilities.actionsGlobalContext());
	}

	NewFromOrderbookNode(Lookup context) {
		this.context = context;
		setupAction();
	}
	
	/**
	 * Runs from the constructor, so an override runs before any subclass instance fields are
	 * initialised.
	 */
	protected void setupAction() {
		putValue(Action.NAME, NbBundle.getMessage(NewFromOrderbookNode.class, "NewFromOrderbook.name"));
		putValue(AbstractAction.SMALL_ICON, ICON);
		putValue(AbstractAction.LARGE_ICON_KEY, ICON);
	}

	void init() {
		assert SwingUtilities.isEventDispatchThread() : "this shall be called just from AWT thread";

		if (lkpInfo != null) {
			return;
		}

		// The thing we want to listen for the presence or absence of
		// on the global selection
		lkpInfo = context.lookupResult(OrderbookNode.class);
		lkpInfo.addLookupListener(this);
		// A null event triggers the first enable computation without a real change.
		resultChanged(null);
	}

	@Override
	public boolean isEnabled() {
		init();
		return super.isEnabled();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		init();
		Collection<? extends OrderbookNode> nodes = lkpInfo.allInstances();
		// Acts on the first node whenever at least one is present, even though enabling requires
		// exactly one.
		if (nodes.size() > 0) {
			OrderbookNode node = nodes.iterator().next();
			newWindow(node);
		}
	}

	/**
	 * Hook that subclasses override to open a different editor for the chosen orderbook.
	 */
	protected void newWindow(OrderbookNode node) {
		newOrder(node);
	}

	private void newOrder(OrderbookNode node) {
		String instrumentID = node.getOrderbookID();
		// New orders always start on the buy side.
		EditableOrderNode editNode = EditableOrderNode.createInstance(Side.BUY, instrumentID);
		// The order volume starts at the orderbook's round lot size, or a default when there is
		// none; for example, a lot size of 100 gives a volume of 100.
		Long vol = editNode.getRoundLotSizeOrDefault();

		editNode.setPropertyValue(OrderID.ORDER_VOLUME, vol);
		// Stored defaults are applied after the volume is set, on the same node.
		DefaultsOptionsPanelController.setDefaults(editNode);

		NewOrderPanelTopComponent.findInstance().openOrderNode(editNode);
	}

	public void resultChanged(LookupEvent ev) {
		setEnabled(lkpInfo.allInstances().size() == 1);
	}

	@Override
	public Action createContextAwareInstance(Lookup context) {
		// Each context copy carries only the lookup; the name and icon come from setupAction.
		return new NewFromOrderbookNode(context);
	}
}
