/*
 * Supplies the localized dialog title, read from the resource bundle, to a DialogTableDisplayer so
 * that it can serve as the OutboxNegativesDisplayer.
 */
package se.fennevik.tradingclient.main.components.trade;

import org.openide.util.NbBundle;

import se.fennevik.tradingclient.common.actions.OutboxNegativesDisplayer;

/**
 * Implementation of {@link OutboxNegativesDisplayer}.
 * 
 */
public class OutboxNegativesDisplayerImpl extends DialogTableDisplayer implements OutboxNegativesDisplayer {
	
	public OutboxNegativesDisplayerImpl() {
		super(NbBundle.getMessage(OutboxNegativesDisplayerImpl.class, "OutboxNegativesDisplayerImpl.title"));
	}
}
