/*
 * Opens the order panel for the single selected order, as long as that order is still live. Each
 * instance watches a lookup for order nodes (the global selection or a node's own lookup) and
 * recomputes its enabled flag whenever the result changes. Listening is set up lazily by init on
 * the event thread, and isEnabled and actionPerformed both call init first. Context-aware copies
 * carry the order ID and description in their name and tooltip.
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

import se.fennevik.tradingclient.common.nodes.actions.OrderNodeAction;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;
import se.fennevik.tradingclient.main.windows.NewOrderPanelTopComponent;

public class ModifyOrderAction extends AbstractAction implements LookupListener, ContextAwareAction, OrderNodeAction{

    private final static String ICON_PATH = "se/fennevik/tradingclient/main/resources/order.png";
	private final static Icon ICON = ImageUtilities.loadImageIcon(ICON_PATH,false);

	private Lookup context;

    /**
     * Null until init runs; after that it is the order-node result this action listens to.
     */
    Lookup.Result<OrderNode> lkpInfo;

    public ModifyOrderAction() {
        this(Utilities.actionsGlobalContext());
    }

    ModifyOrderAction(Lookup context) {
        this.context = context;
		setupAction();
    }
    
    protected final void setupAction() {
        putValue(NAME, NbBundle.getMessage(ModifyOrderAction.class, "ModifyOrderAction.name"));
        putValue(SMALL_ICON, ICON);
        putValue(LARGE_ICON_KEY, ICON);
	}

    void init() {
        assert SwingUtilities.isEventDispatchThread() : "this shall be called just from AWT thread";

        // The guard keeps repeated isEnabled calls from stacking listeners.
        if (lkpInfo != null) {
            return;
        }

        //The thing we want to listen for the presence or absence of
        //on the global selection
        lkpInfo = context.lookupResult(OrderNode.class);
        lkpInfo.addLookupListener(this);
        // A null event is passed only to run the enable rule once against the current contents.
        resultChanged (null);
    }

    @Override
    public void resultChanged( LookupEvent ev ) {
        // Enabled needs exactly one order and a status that is not dead; for example, one dead
        // order gives false, and two live orders also give false.
        boolean size1 = lkpInfo.allInstances().size() == 1;
        boolean enable = false;
        if(size1) {
        	Collection<? extends OrderNode> nodes = lkpInfo.allInstances();
        	OrderNode on = nodes.iterator().next();
            if (!on.getStatus().isDead()) {
            	enable = true;
            }
        }
        setEnabled(enable);
    }

   @Override
    public boolean isEnabled() {
        init();
        return super.isEnabled();
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
    	init();
    	
        Collection<? extends OrderNode> nodes = lkpInfo.allInstances();
        // Only the count is checked here; the dead-status rule applies only through the enabled
        // flag.
        if (nodes.size() == 1) {
            OrderNode node = nodes.iterator().next();
            // The selected node itself is passed to the panel, not a copy.
            NewOrderPanelTopComponent.findInstance().openOrderNode(node);
        }
    }

	public Logger getLog() {
		return LoggerFactory.getLogger(this.getClass().getName());
	}

	@Override
	public Action createContextAwareInstance(Lookup context) {
	    getLog().trace("In createContextAwareInstance ModifyOrder context is {}", context.toString());
	    Action action = new ModifyOrderAction(context);
	    // With no order node the action is still returned, keeping the default name from
	    // setupAction and logging a warning.
	    OrderNode on = context.lookup(OrderNode.class);
	    if (on != null) {
	    	action.putValue(Action.NAME, NbBundle.getMessage(ModifyInstrumentAction.class, "ModifyOrderAction.modifyName", on.getOrderID()));
	    	action.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(ModifyInstrumentAction.class, "ModifyOrderAction.shortDesc", on.getShortDescription()));
	    } else {
	    	getLog().warn("Error no OrderNode in lookup, see issue #9509");
	    }
	    
	    action.putValue(AbstractAction.SMALL_ICON, ICON);
	   
	    return action;
	}
}
