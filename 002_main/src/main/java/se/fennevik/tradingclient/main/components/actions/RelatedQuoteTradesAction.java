/*
 * Opens a trade list window filtered to the quote nodes selected in a NetBeans Lookup. The public
 * constructor watches the global action context, while createContextAwareInstance returns a nested
 * subclass bound to a supplied Lookup. The Lookup result is created lazily on the first isEnabled
 * or getSelectedNodes call; after that, lookup changes call resultChanged to refresh the enabled
 * flag. actionPerformed turns one selected node into a "property:quoteId" filter and several nodes
 * into a space-separated list of quote IDs.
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

import se.fennevik.tradingclient.common.nodes.actions.QuoteNodeAction;
import se.fennevik.tradingclient.common.nodes.quote.QuoteNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;
import se.fennevik.tradingclient.main.windows.TradeListTopComponent;

@SuppressWarnings("serial")
public class RelatedQuoteTradesAction extends AbstractAction implements LookupListener, ContextAwareAction, QuoteNodeAction {
	private static final String ICON_PATH = "se/fennevik/tradingclient/main/resources/trade.png";
    /**
     * Loaded once when the class loads and shared by every instance, including context-aware ones.
     */
    private static final Icon ICON = ImageUtilities.loadImageIcon(ICON_PATH, false);
    /**
     * Either the global action context or the Lookup handed to createContextAwareInstance.
     */
    private final Lookup context;
	/**
	 * Stays null until init runs, so null means the action is not yet listening.
	 */
	private Lookup.Result<QuoteNode> lkpInfo;

	public RelatedQuoteTradesAction() {
        this(Utilities.actionsGlobalContext());
    }

	/**
	 * Package-private so that the nested context subclass can reach it through super.
	 */
	RelatedQuoteTradesAction(final Lookup context) {
        this.context = context;
        setupAction();
    }

    private void setupAction() {
        // The name comes from the resource bundle next to this class; the same icon is set for
        // both the small and the large icon keys.
        putValue(Action.NAME, NbBundle.getMessage(RelatedQuoteTradesAction.class, "RelatedTrades.name"));
        putValue(SMALL_ICON, ICON);
        putValue(LARGE_ICON_KEY, ICON);
    }

    // lazy initiation, the lookup result is created only on the first call
    // it is expected that this will happen in AWT thread
    private void init() {
        // Only checked when assertions are enabled with -ea; without it, calls from other threads
        // are not caught.
        assert SwingUtilities.isEventDispatchThread() : "this shall be called just from AWT thread";
        // The guard makes repeated isEnabled calls cheap and stops this action from being
        // registered as a listener twice.
        if (lkpInfo != null) {
            return;
        }
        //The thing we want to listen for the presence or absence of
        //on the global selection
        lkpInfo = context.lookupResult(QuoteNode.class);
        lkpInfo.addLookupListener(this);
        // The listener fires only on later changes, so this call sets the starting enabled state.
        // getSelectedNodes sees lkpInfo is already set and does not call init again.
        resultChanged(null);
    }

    public void resultChanged(LookupEvent ev) {
        // Enabled whenever the context holds at least one QuoteNode, even if that node has no
        // quote ID.
        setEnabled(!getSelectedNodes().isEmpty());
    }

    @Override
    public boolean isEnabled() {
        // Starting the Lookup listener here means it is observing as soon as a menu or button
        // first asks for the state.
        init();
        return super.isEnabled();
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
    	Collection<? extends QuoteNode> nodes = getSelectedNodes();
		// An empty selection does nothing. One node gets a property-qualified filter, while
		// several nodes get a bare list of IDs.
		if (nodes.size() == 1) {
            QuoteNode node = nodes.iterator().next();
            newTradeWindow(node);
        } else if (nodes.size() > 1) {
            newTradeWindow(nodes);
        }
    }

	public Logger getLog() {
		// Looked up on each call under the runtime class name, so the nested subclass logs under
		// its own name.
		return LoggerFactory.getLogger(getClass().getName());
	}
	
	private void newTradeWindow(final Collection<? extends QuoteNode> nodes) {
		// Nodes whose quote ID is null are skipped. For example, IDs "Q1", null and "Q2" give "Q1
		// Q2" after trim. If every ID is null, no window opens.
		StringBuilder sb = new StringBuilder();
		for (QuoteNode node : nodes) {
			String quoteID = node.getQuoteId();
			if (quoteID != null) {
				sb .append(quoteID) .append(" ");
			}
		}
		String filterExpression = sb.toString().trim();
		if (!filterExpression.isEmpty()) {
			TradeListTopComponent.openNewFilteredWindow(filterExpression);
		}
	}

    private void newTradeWindow(final QuoteNode node) {
    	String quoteID = node.getQuoteId();
    	if (quoteID != null) {
	        // A null quote ID opens nothing. A display name containing a space, such as "My Name",
	        // is wrapped as "'My Name'" so the filter reads it as one token.
	        String quoteIDPropertyName = TradeSideID.QUOTE_ID_BUYSELL.displayName;
	        if (quoteIDPropertyName.contains(" ")) {
	            quoteIDPropertyName = "'" + quoteIDPropertyName + "'";
	        }
	        String filterExpression = quoteIDPropertyName + ":" + quoteID;
	        getLog().trace("Open Trades List with Filter Expression {}", filterExpression);
	        TradeListTopComponent.openNewFilteredWindow(filterExpression);
    	}
    }

    /**
     * Initialising here lets actionPerformed work on an instance whose isEnabled has never been
     * called.
     */
    protected Collection<? extends QuoteNode> getSelectedNodes() {
        //Get the things we are listening for
        //and act on them
        if (lkpInfo == null) {
            init();
        }
        return lkpInfo.allInstances();
    }

    @Override
    public Action createContextAwareInstance(final Lookup con) {
        getLog().trace("In createContextAwareInstance RelatedQuoteTradesAction");
        return new RelatedQuoteTradesContextAction(con);
    }
    
    /**
     * Bound to a caller-supplied Lookup. Its enabled state is worked out on every call rather than
     * taken from the stored flag.
     */
    private static class RelatedQuoteTradesContextAction extends RelatedQuoteTradesAction {
    	public RelatedQuoteTradesContextAction(final Lookup context) {
			super(context);
	        // Only context-aware instances get a tooltip.
	        putValue(SHORT_DESCRIPTION, NbBundle.getMessage(RelatedQuoteTradesAction.class, "RelatedTradesQuote.shortDesc"));
		}

		@Override
        public boolean isEnabled() {
			// True only if at least one selected node has a quote ID, which matches the nodes the
			// filter builders use. An empty selection gives false.
			for (QuoteNode node : getSelectedNodes()) {
    			if (node.getQuoteId() != null) {
    				return true;
    			}
    		}
	        return false;
        }
    }
}
