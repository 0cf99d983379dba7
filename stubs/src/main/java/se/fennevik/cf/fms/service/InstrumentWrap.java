// Stand-in for the maker's library (se.fennevik.cf.fms.service), written from the project's call sites.
package se.fennevik.cf.fms.service;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.UserSecurityFinancialStatus;
import se.fennevik.marketmodel.FinancialStatus;
import se.fennevik.marketmodel.Instrument;
import se.fennevik.marketmodel.SecurityIdSource;
import se.fennevik.marketmodel.Side;
import se.fennevik.marketmodel.TradingPhase;

/** Read view of an instrument (orderbook). */
public class InstrumentWrap extends MarketModelWrap implements OrderBookIdProvider {

    private volatile Instrument i;
    private volatile TradingRulesWrap defaults;
    private UserSecurityFinancialStatus financialStatusDefinedByUser;

    /** A client-built instrument. */
    public InstrumentWrap(Instrument instrument) {
        this(instrument, null);
    }

    /** An instrument received on the source channel. */
    public InstrumentWrap(Instrument instrument, Channel source) {
        super(source);
        this.i = instrument;
    }

    /** Takes the newer version of the same instrument (the model keeps one view per instrument). */
    public InstrumentWrap update(Instrument newer) {
        i = newer;
        return this;
    }

    public String getId() {
        return i.getId();
    }

    @Override
    public String getOrderBookId() {
        return i.getId();
    }

    public String getMarketId() {
        return i.getMarketId();
    }

    public String getMarketSegmentId() {
        return i.getMarketSegmentId();
    }

    public Map<SecurityIdSource, String> getAltIds() {
        return Collections.unmodifiableMap(i.getAltIds());
    }

    /** A copy of the exchange's financial status flags. */
    public EnumSet<FinancialStatus> getFinancialStatuses() {
        return EnumSet.copyOf(i.getFinancialStatuses());
    }

    public TradingPhase getSecurityState() {
        return i.getSecurityState();
    }

    public String getXML() {
        return i.getXML();
    }

    public boolean isDueToRelated() {
        return i.isDueToRelated();
    }

    public boolean isInViewOfCommon() {
        return i.isInViewOfCommon();
    }

    /** The status the user chose for an instrument MODIFY request (null when none). */
    public UserSecurityFinancialStatus getFinancialStatusDefinedByUser() {
        return financialStatusDefinedByUser;
    }

    public void setFinancialStatusDefinedByUser(UserSecurityFinancialStatus status) {
        this.financialStatusDefinedByUser = status;
    }

    /** The instrument's rules, each unset one taken from its segment's defaults. */
    public TradingRulesWrap getTradingRulesWrapWithDefaults() {
        TradingRulesWrap d = defaults;
        return new TradingRulesWrap(i.getTradingRules().withDefaults(d == null ? null : d.rules()));
    }

    /** Gives the instrument its segment's default rules. */
    public void updateTradingRuleDefaults(TradingRulesWrap segmentDefaults) {
        this.defaults = segmentDefaults;
    }

    /** The exchange symbol, or the id when there is none. */
    public String getSymbol() {
        String s = i.getAltIds().get(SecurityIdSource.EXCHANGE_SYMBOL);
        return s == null ? i.getId() : s;
    }

    /** Texts like "BUY 100 ABC @ 12.5" (price in thousandths of the currency unit). */
    public StrDescriptionFormatter getStrDescriptionFormatter() {
        return trade -> {
            Side own = trade.ownSide();
            String price = trade.getPrice() == null ? "?" : BigDecimal.valueOf(trade.getPrice(), 3).stripTrailingZeros().toPlainString();
            return (own == null ? "" : own + " ") + trade.getVolume() + " " + getSymbol() + " @ " + price;
        };
    }

    @Override
    public String toLogString() {
        return "Instrument[" + i.getId() + " " + getSymbol() + " " + i.getMarketId() + "/" + i.getMarketSegmentId() + " "
                + i.getSecurityState() + " " + i.getFinancialStatuses() + "]";
    }

    /** Symbol and id, e.g. "ABC (1001)". */
    @Override
    public String toPresentationString() {
        return getSymbol().equals(i.getId()) ? i.getId() : getSymbol() + " (" + i.getId() + ")";
    }
}
