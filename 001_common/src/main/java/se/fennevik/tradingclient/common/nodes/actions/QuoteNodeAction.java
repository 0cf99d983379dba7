package se.fennevik.tradingclient.common.nodes.actions;

import org.openide.util.ContextAwareAction;

/**
 * QuoteNodeAction - All Actions which relies on selected QuoteNodes must implement this interface.
 */
public interface QuoteNodeAction extends ContextAwareAction {
}
