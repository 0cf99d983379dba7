// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;

/** Updates of private data; the DataModel is already updated when called. */
public interface PrivateChannelListener {

    void orderReceived(PrivateChannel channel, UpdateOp op, PrivateOrderWrap order, EventType type);

    void quoteReceived(PrivateChannel channel, UpdateOp op, PrivateQuoteWrap quote, EventType type);

    void tradeReceived(PrivateChannel channel, UpdateOp op, PrivateTradeWrap trade, EventType type);

    void tradeReportReceived(PrivateChannel channel, UpdateOp op, PrivateTradeWrap report, EventType type);

    void modelCleared(PrivateChannel channel);
}
