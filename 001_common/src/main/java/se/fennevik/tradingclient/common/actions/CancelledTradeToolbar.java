/*
 * Shows a toolbar button for cancelled trades whose drop-down has one entry per child of the node
 * service's cancelled-trades node. Clicking the button passes that node to the
 * CancelledTradeDisplayer found in the default lookup. The policy is ALWAYS_ENABLED, so channel
 * state does not affect it, and getBlinkIcon returns its input unchanged.
 */
package se.fennevik.tradingclient.common.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.TableTopNode;

/**
 * Toolbar to display cancelled trades for a selected trading destination.
 */
public class CancelledTradeToolbar extends AbstractToolbarListAction {
	
	/**
	 * The 16-pixel icon is used when the toolbar's preferred icon size is 16 or less, and the
	 * 24-pixel one otherwise.
	 */
	private static final ImageIcon icon16 = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/common/resources/trade_deleted.png", false);
	private static final ImageIcon icon24 = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/common/resources/trade_deleted24.png", false);
	
	public static CancelledTradeToolbar createInstance() {
		return new CancelledTradeToolbar();
	}
	
	public CancelledTradeToolbar(){
		super("Display Cancelled Trades");
		setEnablePolicy(EnablePolicy.ALWAYS_ENABLED);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The displayer is looked up on each click. When none is registered, only a warning is
		// logged.
		CancelledTradeDisplayer ctd = Lookup.getDefault().lookup(CancelledTradeDisplayer.class);
		if (ctd == null){
			getLog().warn ("No CancelledTradeDisplayer instance found in lookup, make sure that a module has registered an implementation of this interface");
		} else {
			// The cast requires the cancelled-trades node to be a TableTopNode; any other node
			// type throws ClassCastException here.
			ctd.display((TableTopNode)getNode());
		}
	}

	/**
     * Get the menu item for a trading destionation 
     * @param node node for the trading destination
     * @return a new Action for the given Node
     */
	@Override
    Action createMenuAction(Node node) {
        return new MenuAction(node);
    }
    
	@Override
    protected ImageIcon getNormalIcon() {
		return icon24;
    }

	@Override
    protected Logger getLog() {
       // A logger is fetched on each call, named after the runtime class, so a subclass logs under
       // its own name.
       return LoggerFactory.getLogger(getClass().getName());
    }

	@Override
    Node getNode() {
        // Uses only the static NODE_SERVICE, which is ready when the superclass constructor calls
        // this method.
        return (Node) NODE_SERVICE.getCancelledTrades();
    }


	@Override
	protected ImageIcon getSmallIcon() {
		return icon16;
	}

	@Override
	protected Icon getBlinkIcon(ImageIcon base) {
		return base;
	}

    /**
     * Code for actions for the Node
     */
    private class MenuAction extends AbstractAction {
        
        private final Node n;

        MenuAction(Node n) {
            this.n = n;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
        }
    }
}
