/*
 * Shows cancelled trades in a table dialog whose title comes from the bundle; everything apart
 * from the title comes from DialogTableDisplayer.
 */
package se.fennevik.tradingclient.main.components.trade;

import org.openide.util.NbBundle;

import se.fennevik.tradingclient.common.actions.CancelledTradeDisplayer;

/**
 * Implementation of {@link CancelledTradeDisplayer}.
 */
public class CancelledTradeDisplayerImpl extends DialogTableDisplayer implements CancelledTradeDisplayer {

	public CancelledTradeDisplayerImpl() {
		super(NbBundle.getMessage(CancelledTradeDisplayerImpl.class, "CancelledTradeDisplayerImpl.title"));
	}
}
