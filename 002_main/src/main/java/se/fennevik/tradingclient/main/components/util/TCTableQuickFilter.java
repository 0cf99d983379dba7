package se.fennevik.tradingclient.main.components.util;

import org.netbeans.swing.etable.QuickFilter;

import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

/**
 * NGM Trading Client specialized
 * 
 * combines scope quick filter with search filter
 * 
 * 
 */
public class TCTableQuickFilter implements QuickFilter {

    final MarketQuickFilter scopeFilter;

    final TableFilter searchFilter;

    /**
     * 
     * @param scopeFilter
     *            Filter used for scoping markets. Optional
     * @param searchFilter
     *            Filter used for searching quick. Optional
     */
    public TCTableQuickFilter(MarketQuickFilter scopeFilter,
            final TableFilter searchFilter) {
        this.scopeFilter = scopeFilter;
        this.searchFilter = searchFilter;
    }

    @Override
    public boolean accept(Object o) {
        // The search filter applies only to TCAbstractNode rows. Other rows pass or fail on the
        // scope filter alone.
        if (o instanceof TCAbstractNode) {
            return (scopeFilter == null || scopeFilter.accept(o))
                    && (searchFilter == null || searchFilter.accept(o));
        } else {
            // A null filter accepts everything, so with both filters null every row is shown.
            return scopeFilter == null || scopeFilter.accept(o);
        }
    }
}
