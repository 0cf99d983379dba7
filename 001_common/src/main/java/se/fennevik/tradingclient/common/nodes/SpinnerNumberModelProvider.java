/*
 * Narrows the provider so callers get a numeric spinner model without casting.
 */
package se.fennevik.tradingclient.common.nodes;

import javax.swing.SpinnerNumberModel;

public interface SpinnerNumberModelProvider extends SpinnerModelProvider {

   @Override
   SpinnerNumberModel getModel();

}
