/*
 * Opens a new quote panel pre-filled for the orderbook of the selected orderbook node. The action
 * listens on a lookup, which is the global selection unless a context is given. It is enabled only
 * while exactly one orderbook node is present, and the result and listener are created lazily by
 * init on the Swing event thread. actionPerformed delegates to the overridable newWindow hook,
 * which by default builds and opens a new editable quote.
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

import se.fennevik.tradingclient.common.nodes.OrderbookNode;
import se.fennevik.tradingclient.common.nodes.actions.InstrumentNodeAction;
import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.common.nodes.quote.QuoteID;
import se.fennevik.tradingclient.main.settings.DefaultsOptionsPanelController;
import se.fennevik.tradingclient.main.windows.NewQuotePanelTopComponent;

/**
 * New quote from selected orderbook.
 */
public class NewQuoteFromOrderbookAction extends AbstractAction implements LookupListener, ContextAwareAction, InstrumentNodeAction {

	private final static String ICON_PATH = "se/fennevik/tradingclient/main/resources/quote_new.png";
	private final static Icon ICON = ImageUtilities.loadImageIcon(ICON_PATH, false);

	/**
	 * Set once by the constructor; init reads it to create the orderbook-node result.
	 */
	private final Lookup context;

	/**
	 * Null until the first init call; non-null afterwards, so the listener is attached only once.
	 */
	private Lookup.Result<OrderbookNode> lkpInfo;

	public NewQuoteFromOrderbookAction() {
		this(Utilities.actionsGlobalContext());
	}

	NewQuoteFromOrderbookAction(Lookup context) {
		this.context = context;
		setupAction();
	}
	
	protected void setupAction() {
		putValue(Action.NAME, NbBundle.getMessage(NewQuoteFromOrderbookAction.class, "NewQuoteFromOrderbookAction.name"));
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
		// Sets the initial enabled flag from the lookup's current contents.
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
		// Takes the first node whenever any exist; the exactly-one rule is enforced only through
		// the enabled flag.
		if (nodes.size() > 0) {
			OrderbookNode node = nodes.iterator().next();
			newWindow(node);
		}
	}

	/**
	 * Subclasses can override this to open something else for the selected orderbook.
	 */
	protected void newWindow(OrderbookNode node) {
		newQuote(node);
	}

	private void newQuote(OrderbookNode node) {
		String instrumentID = node.getOrderbookID();
		// The new quote is bound to the orderbook ID of the selected node.
		EditableQuoteNode editNode = EditableQuoteNode.createNewEditableInstance(instrumentID);
		
		// Both sides start at the same size: a lot size of 100 gives 100 to buy and 100 to sell.
		Long vol = editNode.getRoundLotSizeOrDefault();
		editNode.setPropertyValue(QuoteID.TOTAL_BUY_VOLUME, vol);
		editNode.setPropertyValue(QuoteID.TOTAL_SELL_VOLUME, vol);
		// Stored defaults are applied after the two volumes are set.
		DefaultsOptionsPanelController.setDefaults(editNode);

		NewQuotePanelTopComponent.findInstance().openQuoteNode(editNode);
	}

	public void resultChanged(LookupEvent ev) {
		setEnabled(lkpInfo.allInstances().size() == 1);
	}

	@Override
	public Action createContextAwareInstance(Lookup context) {
		// The copy watches the given lookup instead of the global selection.
		return new NewQuoteFromOrderbookAction(context);
	}
}
