package se.fennevik.tradingclient.common.nodes.actions;

import org.openide.util.ContextAwareAction;

/**
 * Interface for instrument actions.
 */
public interface InstrumentNodeAction extends ContextAwareAction {

}
