// Stand-in for the maker's library (se.fennevik.cf.fms.service), written from the project's call sites.
package se.fennevik.cf.fms.service;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import se.fennevik.marketmodel.MarketOrderRule;
import se.fennevik.marketmodel.PriceType;
import se.fennevik.marketmodel.TickRule;
import se.fennevik.marketmodel.TradingRules;

/** Read view of trading rules; no tick table or market-order rules read as empty. */
public class TradingRulesWrap {

    private final TradingRules r;

    public TradingRulesWrap(TradingRules rules) {
        this.r = rules;
    }

    public List<TickRule> getTickRules() {
        return r.getTickRules() == null ? Collections.<TickRule>emptyList() : Collections.unmodifiableList(r.getTickRules());
    }

    public EnumSet<MarketOrderRule> getMarketOrderRules() {
        return r.getMarketOrderRules() == null ? EnumSet.noneOf(MarketOrderRule.class) : EnumSet.copyOf(r.getMarketOrderRules());
    }

    public Long getRoundLotSize() {
        return r.getRoundLotSize();
    }

    public Integer getMinTradeVolume() {
        return r.getMinTradeVolume();
    }

    public String getTradedCurrency() {
        return r.getTradedCurrency();
    }

    public PriceType getPriceType() {
        return r.getPriceType();
    }

    public TradingRulesWrap copy() {
        return new TradingRulesWrap(r.copy());
    }

    TradingRules rules() {
        return r;
    }
}
