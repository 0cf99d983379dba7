package se.fennevik.tradingclient.common.nodes.actions;

import org.openide.util.ContextAwareAction;

/**
 * Marker interface
 * 
 *
 */
public interface OrderNodeAction extends ContextAwareAction {
}
