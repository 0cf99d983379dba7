/*
 * A trade send panel that uses TCSendPanelFL unchanged.
 */
package se.fennevik.tradingclient.main.components.trade;

import se.fennevik.tradingclient.main.components.TCSendPanelFL;

public class TCTradeSendPanel extends TCSendPanelFL {

}
