/*
 * Toolbar and list action for the outbox-negatives node. It feeds AbstractToolbarListAction the
 * node taken from NODE_SERVICE, the two icon sizes and its menu entries. When triggered, it finds
 * an OutboxNegativesDisplayer in the global Lookup and passes it that node. Nothing is displayed
 * unless some module has registered a displayer.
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
import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.TableTopNode;

public class OutboxNegativesToolbar extends AbstractToolbarListAction {
    
    /**
     * Loaded once at class load; the false argument asks for the non-localized resource.
     */
    private static final ImageIcon icon16 = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/common/resources/outbox_negative.png",false);
    private static final ImageIcon icon24 = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/common/resources/outbox_negative24.png",false);
    
    public OutboxNegativesToolbar(){
        super(NbBundle.getMessage(OutboxNegativesToolbar.class, "OutboxNegativesToolbarAction.name"));
    }

    @Override
    Action createMenuAction(Node node) {
        return new MenuAction(node);
    }

    @Override
    protected Logger getLog() {
        return LoggerFactory.getLogger(this.getClass().getName());
    }

    @Override
    protected Node getNode() {
        // The result must be both a Node and a TableTopNode, because actionPerformed casts this
        // same value to TableTopNode.
        return (Node) NODE_SERVICE.getOutboxNegatives();
    }

    @Override
    protected ImageIcon getNormalIcon() {
        return icon24;
    }

    @Override
    protected ImageIcon getSmallIcon() {
        return icon16;
    }

    @Override
    protected Icon getBlinkIcon(ImageIcon base) {
        // Returns the base icon unchanged, so no separate blink image is supplied.
        return base;
    }

    @Override // ActionListener
    public void actionPerformed(ActionEvent e) {
        // Lookup returns the first registered implementation, or null when none is registered,
        // which is the case handled first.
        OutboxNegativesDisplayer ctd = Lookup.getDefault().lookup(OutboxNegativesDisplayer.class);
        if( ctd == null ) {
            getLog().warn("No OutboxNegativesDisplayer instance found in lookup, make sure " +
                    "that some module has registered an implementation of this interface");
        }
        else {
            // The boolean returned by display is not used.
            ctd.display((TableTopNode)getNode());
        }
    }
    
    private class MenuAction extends AbstractAction {
        Node node;
        /**
         * Menu entries are labelled with the node's short description.
         */
        public MenuAction(Node node){
            this.node = node;
            putValue(NAME, node.getShortDescription());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            
        }
        
    }
}
