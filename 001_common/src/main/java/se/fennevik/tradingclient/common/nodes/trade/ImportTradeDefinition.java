package se.fennevik.tradingclient.common.nodes.trade;

import se.fennevik.tradingclient.common.nodes.ImportSideDefinition;

/**
 * Contains the parts of a trade that are needed to make any trade.
 */
public class ImportTradeDefinition extends ImportSideDefinition {

    public ImportTradeDefinition() {
        super(null, null);
    }

    @Override
    public String toString() {
        // Single-line diagnostic text listing side, ISIN, price and volume in that fixed order,
        // each read through the inherited getters.
        StringBuilder sb = new StringBuilder();
        sb.append("TradeDefinition[");
        sb.append("my side=").append(getSide());
        sb.append(" isin=").append(getIsin());
        sb.append(" price=").append(getPrice());
        sb.append(" volume=").append(getVolume());
        sb.append("]");
        return sb.toString();
    }
}
