// Stand-in for the maker's library (se.fennevik.cf.fms.service), written from the project's call sites.
package se.fennevik.cf.fms.service;

import java.util.List;
import java.util.Set;
import se.fennevik.cf.scs.Channel;
import se.fennevik.marketmodel.Instrument;
import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.marketmodel.Side;

/**
 * Read view of an own trade or trade report (as its recipient sees it, see PrivateTrade); reads
 * through to the wrapped trade.
 */
public class PrivateTradeWrap extends MarketModelWrap implements OrderBookIdProvider {

    private volatile PrivateTrade t;
    private volatile InstrumentWrap instrument;

    /** A client-built trade report. */
    public PrivateTradeWrap(PrivateTrade trade) {
        this(trade, null, null);
    }

    /** A trade received on the source channel, with its instrument when known (else null). */
    public PrivateTradeWrap(PrivateTrade trade, Channel source, InstrumentWrap instrument) {
        super(source);
        this.t = trade;
        this.instrument = instrument;
    }

    /** Takes the newer version of the same trade or report (the model keeps one view per trade). */
    public PrivateTradeWrap update(PrivateTrade newer, InstrumentWrap instrument) {
        this.t = newer;
        this.instrument = instrument;
        return this;
    }

    /** An editable deep copy of the trade. */
    public PrivateTrade copy() {
        return t.copy();
    }

    public String getTradeId() {
        return t.getTradeId();
    }

    public String getTradeReportId() {
        return t.getTradeReportId();
    }

    public String getOrderBookId() {
        return t.getOrderBookId();
    }

    public PrivateTrade.TradeState getTradeState() {
        return t.getTradeState();
    }

    public PrivateTrade.MatchType getMatchType() {
        return t.getMatchType();
    }

    public PrivateTrade.TradeType getTradeType() {
        return t.getTradeType();
    }

    public PrivateTrade.SecondaryTradeType getSecondaryTradeType() {
        return t.getSecondaryTradeType();
    }

    public PrivateTrade.OrderCategory getOrderCategory() {
        return t.getOrderCategory();
    }

    public PrivateTrade.TradePriceCondition getTradePriceCondition() {
        return t.getTradePriceCondition();
    }

    public Set<PrivateTrade.TradeCondition> getTradeConditions() {
        return t.getTradeConditions();
    }

    public Integer getPrice() {
        return t.getPrice();
    }

    public Long getVolume() {
        return t.getVolume();
    }

    public long getTradeTime() {
        return t.getTradeTime();
    }

    public Long getExecutionTime() {
        return t.getExecutionTime();
    }

    public long getReportingTime() {
        return t.getReportingTime();
    }

    public Side getActiveSide() {
        return t.getActiveSide();
    }

    public Side getCounterSide() {
        return t.getCounterSide();
    }

    public PrivateTrade.TradeSide getBuySide() {
        return t.getBuySide();
    }

    public PrivateTrade.TradeSide getSellSide() {
        return t.getSellSide();
    }

    public boolean isAcceptorRelated() {
        return t.isAcceptorRelated();
    }

    public boolean isInitiatorRelated() {
        return t.isInitiatorRelated();
    }

    public boolean isInsideSpread() {
        return t.isInsideSpread();
    }

    public PrivateTrade.TradeSide getSide(Side side) {
        return t.getSide(side);
    }

    /** The recipient's own side: the one opposite the counter side, else the active side. */
    Side ownSide() {
        return t.getCounterSide() == null ? t.getActiveSide() : t.getCounterSide().opposite();
    }

    /** The order id of the recipient's own side. */
    public String getOrderId() {
        PrivateTrade.TradeSide s = t.getSide(ownSide());
        return s == null ? null : s.getOrderId();
    }

    public List<PrivateTrade.TradeRegPublication> getTradeRegPublicationGrps() {
        return t.getTradeRegPublicationList();
    }

    /** The traded instrument (a bare one holding only the id when it was not known). */
    public InstrumentWrap getOtherInstrument() {
        if (instrument != null) {
            return instrument;
        }
        Instrument i = new Instrument();
        i.setId(t.getOrderBookId());
        return new InstrumentWrap(i);
    }

    public String getShortDescription() {
        return getOtherInstrument().getStrDescriptionFormatter().shortDescription(this);
    }

    /** All fields, one per line. */
    public String dbgDump() {
        return "trade " + t + "\n counterSide " + t.getCounterSide() + " activeSide " + t.getActiveSide()
                + "\n initiator " + t.isInitiatorRelated() + " acceptor " + t.isAcceptorRelated()
                + "\n tradeTime " + t.getTradeTime() + " reportingTime " + t.getReportingTime() + " executionTime " + t.getExecutionTime()
                + "\n buy  " + t.getBuySide() + " order " + t.getBuySide().getOrderId() + " account " + t.getBuySide().getAccount()
                + "\n sell " + t.getSellSide() + " order " + t.getSellSide().getOrderId() + " account " + t.getSellSide().getAccount()
                + "\n source " + getSourceChannel();
    }

    @Override
    public String toLogString() {
        return t.toString();
    }

    @Override
    public String toPresentationString() {
        return "Trade " + (t.getTradeReportId() != null ? t.getTradeReportId() : t.getTradeId()) + " " + getShortDescription();
    }
}
