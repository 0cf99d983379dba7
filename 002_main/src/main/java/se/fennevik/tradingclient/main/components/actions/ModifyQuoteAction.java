/*
 * Opens the quote panel for the single selected quote, provided the quote is not dead and the
 * private channel is connected. A lookup result for quote nodes is created lazily and keeps the
 * stored enabled flag current through resultChanged. isEnabled then combines that flag with a live
 * check of the channel. Context-aware copies are bound to a node's lookup and show the quote key
 * in their name.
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

import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.actions.QuoteNodeAction;
import se.fennevik.tradingclient.common.nodes.quote.QuoteNode;
import se.fennevik.tradingclient.main.windows.NewQuotePanelTopComponent;

public class ModifyQuoteAction extends AbstractAction implements LookupListener, ContextAwareAction, QuoteNodeAction{

    private final static String ICON_PATH = "se/fennevik/tradingclient/main/resources/quote.png";
	private final static Icon ICON = ImageUtilities.loadImageIcon(ICON_PATH,false);

	/**
	 * Lookup that is watched, fixed at construction: the global selection or the lookup passed to
	 * createContextAwareInstance.
	 */
	private final Lookup context;
    /**
     * Created on the first init call; non-null means the listener is already registered.
     */
    private Lookup.Result<QuoteNode> lkpInfo;

    public ModifyQuoteAction() {
        this(Utilities.actionsGlobalContext());
    }

    ModifyQuoteAction(Lookup context) {
        this.context = context;
		setupAction();
    }
    
    protected final void setupAction() {
        putValue(NAME, NbBundle.getMessage(ModifyQuoteAction.class, "ModifyQuoteAction.name"));
        putValue(SMALL_ICON, ICON);
        putValue(LARGE_ICON_KEY, ICON);
	}
    
    void init() {
        assert SwingUtilities.isEventDispatchThread() : "this shall be called just from AWT thread";

        if (lkpInfo != null) {
            return;
        }

        //The thing we want to listen for the presence or absence of
        //on the global selection
        lkpInfo = context.lookupResult(QuoteNode.class);
        lkpInfo.addLookupListener(this);
        // Runs the enable rule once so the flag is correct before any change event arrives.
        resultChanged (null);
    }

    @Override
    public void resultChanged( LookupEvent ev ) {
    	boolean enable;
    	enable = false;
        // allInstances is read twice here; the flag becomes true only for exactly one quote whose
        // status is not dead.
        if(lkpInfo.allInstances().size() == 1){
        	Collection<? extends QuoteNode> nodes = lkpInfo.allInstances();
        	QuoteNode on = nodes.iterator().next();
            if (!on.getStatus().isDead()) {
            	enable = true;
            }
        }
        setEnabled(enable);
    }
    

   @Override
    public boolean isEnabled() {
        init();
        // The channel is checked on every call rather than stored in the enabled flag; a null
        // channel counts as not connected.
        PrivateChannel privateChannel = TCUtilities.getPrivateChannel();
        boolean isConnected = privateChannel != null ? privateChannel.isConnected() : false;
        // Both conditions must hold: a live single quote with a null channel still reports
        // disabled.
        return isConnected && super.isEnabled();
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
    	init();
    	
        Collection<? extends QuoteNode> nodes = lkpInfo.allInstances();
        // Only the count is rechecked here; the status and channel rules act only through
        // isEnabled.
        if (nodes.size()==1) {
            QuoteNode node = nodes.iterator().next();
            NewQuotePanelTopComponent.findInstance().openQuoteNode(node);
        }
    }

	private Logger getLog() {
		return LoggerFactory.getLogger(this.getClass().getName());
	}

	@Override
	public Action createContextAwareInstance(Lookup context) {
	    getLog().trace("In createContextAwareInstance ModifyQuote context is {}", context.toString());
	    Action action = new ModifyQuoteAction(context);
	    // If no quote node is found, the instance keeps its default name and a warning is logged.
	    QuoteNode on = context.lookup(QuoteNode.class);
	    if (on != null) {
	    	// The quote key fills the name pattern from the bundle, so each context menu entry
	    	// names its own quote.
	    	action.putValue(Action.NAME, NbBundle.getMessage(ModifyQuoteAction.class, "ModifyQuoteAction.modifyName", on.getQuoteKey()));
	    	action.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(ModifyQuoteAction.class, "ModifyQuoteAction.shortDesc", on.getShortDescription()));
	    } else {
	    	getLog().warn("Error no QuoteNode in lookup, see issue #9509");
	    }
	    
	    action.putValue(AbstractAction.SMALL_ICON, ICON);
	   
	    return action;
	}
}
