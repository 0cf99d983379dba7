// Stand-in for the maker's library (se.fennevik.marketmodel), written from the project's call sites.
package se.fennevik.marketmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Trading rules of an instrument or (as defaults) of a market segment. A null field is unset and
 * is taken from the defaults by {@link #withDefaults(TradingRules)}.
 */
public class TradingRules implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<TickRule> tickRules;
    private EnumSet<MarketOrderRule> marketOrderRules;
    private Long roundLotSize;
    private Integer minTradeVolume;
    private String tradedCurrency;
    private PriceType priceType;

    public List<TickRule> getTickRules() {
        return tickRules;
    }

    public void setTickRules(List<TickRule> tickRules) {
        this.tickRules = tickRules == null ? null : new ArrayList<>(tickRules);
    }

    public EnumSet<MarketOrderRule> getMarketOrderRules() {
        return marketOrderRules;
    }

    public void setMarketOrderRules(EnumSet<MarketOrderRule> marketOrderRules) {
        this.marketOrderRules = marketOrderRules == null ? null : EnumSet.copyOf(marketOrderRules);
    }

    public Long getRoundLotSize() {
        return roundLotSize;
    }

    public void setRoundLotSize(Long roundLotSize) {
        this.roundLotSize = roundLotSize;
    }

    public Integer getMinTradeVolume() {
        return minTradeVolume;
    }

    public void setMinTradeVolume(Integer minTradeVolume) {
        this.minTradeVolume = minTradeVolume;
    }

    public String getTradedCurrency() {
        return tradedCurrency;
    }

    public void setTradedCurrency(String tradedCurrency) {
        this.tradedCurrency = tradedCurrency;
    }

    public PriceType getPriceType() {
        return priceType;
    }

    public void setPriceType(PriceType priceType) {
        this.priceType = priceType;
    }

    public TradingRules copy() {
        return Copies.deep(this);
    }

    /** A new rule set: these rules, each unset one taken from defaults (which may be null). */
    public TradingRules withDefaults(TradingRules defaults) {
        TradingRules r = copy();
        if (defaults != null) {
            if (r.tickRules == null) {
                r.setTickRules(defaults.tickRules);
            }
            if (r.marketOrderRules == null) {
                r.setMarketOrderRules(defaults.marketOrderRules);
            }
            if (r.roundLotSize == null) {
                r.roundLotSize = defaults.roundLotSize;
            }
            if (r.minTradeVolume == null) {
                r.minTradeVolume = defaults.minTradeVolume;
            }
            if (r.tradedCurrency == null) {
                r.tradedCurrency = defaults.tradedCurrency;
            }
            if (r.priceType == null) {
                r.priceType = defaults.priceType;
            }
        }
        return r;
    }
}
