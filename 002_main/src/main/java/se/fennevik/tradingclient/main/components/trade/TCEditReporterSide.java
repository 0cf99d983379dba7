/*
 * Reporter side panel, shown editable, with group and trader ids editable.
 */
package se.fennevik.tradingclient.main.components.trade;

import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;

public class TCEditReporterSide extends TCEditSide{

	public TCEditReporterSide() {
		super(true, TradeSideID.SideType.REPORTER, true, true);
	}

}
