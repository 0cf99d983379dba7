/*
 * Contract for objects that supply a Swing spinner model.
 */
package se.fennevik.tradingclient.common.nodes;

import javax.swing.SpinnerModel;

public interface SpinnerModelProvider {

   SpinnerModel getModel();

}
