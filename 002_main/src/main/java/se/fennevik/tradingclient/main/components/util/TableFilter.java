package se.fennevik.tradingclient.main.components.util;

import org.netbeans.swing.etable.QuickFilter;

/**
 * Extension of QuickFilter and in addition provides a text description
 * of the filter, and a status indicator if the filter is valid.
 * 
 * Use this interface to implement TableFilters to be used in the quick
 * search
 * 
 * @see org.netbeans.swing.etable.QuickFilter
 *
 */
public interface TableFilter extends QuickFilter {
	/**
	 * Reports whether the filter is in an invalid state.
	 */
	boolean isError();
	String getShortDescription();
	/**
	 * The human readable search string, kept separate from getShortDescription.
	 */
	String toText(); // human readable search string
}
