/*
 * Opens the instrument editor on a copy of the single selected instrument node. Each instance
 * watches a lookup for instrument nodes, starting with the global selection, and stays enabled
 * only while exactly one is present. Listening starts lazily on the first isEnabled or
 * actionPerformed call on the Swing event thread. createContextAwareInstance builds a fresh
 * instance bound to a node's own lookup and labels it with that node's name.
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

import se.fennevik.tradingclient.common.nodes.actions.InstrumentNodeAction;
import se.fennevik.tradingclient.common.nodes.market.EditableInstrumentNode;
import se.fennevik.tradingclient.common.nodes.market.InstrumentNode;
import se.fennevik.tradingclient.main.windows.InstrumentEditorTopComponent;

public class ModifyInstrumentAction extends AbstractAction implements LookupListener, ContextAwareAction, InstrumentNodeAction {

    private final static String ICON_PATH = "se/fennevik/tradingclient/main/resources/order_new.png";
	private final static Icon ICON = ImageUtilities.loadImageIcon(ICON_PATH,false);
    
	/**
	 * Lookup that is watched; the global selection for the public constructor, a node's lookup for
	 * context-aware copies.
	 */
	private Lookup context;
    /**
     * Stays null until init runs; a non-null value marks that the listener is already attached.
     */
    Lookup.Result<InstrumentNode> lkpInfoInstrumentNodes;

    public ModifyInstrumentAction() {
        this(Utilities.actionsGlobalContext());
    }

    ModifyInstrumentAction(Lookup context) {
        this.context = context;
		setupAction();
    }

    private void init() {
        assert SwingUtilities.isEventDispatchThread() : "this shall be called just from AWT thread";

        // Makes init idempotent, so the listener is added at most once however often isEnabled is
        // called.
        if (lkpInfoInstrumentNodes != null) {
            return;
        }

        //The thing we want to listen for the presence or absence of
        //on the global selection
        lkpInfoInstrumentNodes = context.lookupResult(InstrumentNode.class);
        lkpInfoInstrumentNodes.addLookupListener(this);
        // Computes the enabled state at once from the current contents instead of waiting for the
        // first change event.
        resultChanged (null);
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
    	init();
    	
        Collection<? extends InstrumentNode> nodes = lkpInfoInstrumentNodes.allInstances();
        // With zero or several instruments nothing opens, which matches the enabled rule in
        // resultChanged.
        if (nodes.size() == 1) {
            InstrumentNode node = nodes.iterator().next();
            // The editor receives a modify copy built from the selected node rather than the node
            // itself.
            EditableInstrumentNode editableNode = EditableInstrumentNode.createModifyInstance(node);
            InstrumentEditorTopComponent.findInstance().openInstrumentNode(editableNode);
        }
    }

   @Override
    public void resultChanged( LookupEvent ev ) {
        setEnabled(lkpInfoInstrumentNodes.allInstances().size() == 1);
    }

   @Override
   public boolean isEnabled() {
       init();
       return super.isEnabled();
   }

   @Override
   public Action createContextAwareInstance(Lookup lkp) {
       getLog().trace("In createContextAwareInstance ModifyInstrument context is {}", lkp.toString());
       Action action = new ModifyInstrumentAction(lkp);
       // lookup returns one match even when several instruments are present, so the label may name
       // one node while the enabled rule still requires exactly one.
       InstrumentNode instrumentNode = lkp.lookup(InstrumentNode.class);
       if (instrumentNode != null) {
           action.putValue(Action.NAME, NbBundle.getMessage(ModifyInstrumentAction.class, "ModifyInstrumentAction.name", instrumentNode.getDisplayName()));
    	   action.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(ModifyInstrumentAction.class, "ModifyInstrumentAction.shortDesc", instrumentNode.getShortDescription()));
       } else {
    	   getLog().warn("Error no InstrumentNode in lookup, see issue #9509");
       }
       
       action.putValue(AbstractAction.SMALL_ICON, ICON);
      
       return action;
   }

	/**
	 * final because the constructor calls it; a subclass override would run before the subclass
	 * fields are set.
	 */
	protected final void setupAction() {
        putValue(NAME, NbBundle.getMessage(ModifyInstrumentAction.class, "ModifyInstrumentAction.name"));
        putValue(SMALL_ICON, ICON);
        putValue(LARGE_ICON_KEY, ICON);
	}

	public Logger getLog() {
		// A new logger is fetched on each call, named after the runtime class so subclasses log
		// under their own name.
		return LoggerFactory.getLogger(this.getClass().getName());
	}
}
