// Stand-in for the maker's library (se.fennevik.cf.fms.service), written from the project's call sites.
package se.fennevik.cf.fms.service;

import se.fennevik.cf.scs.Channel;
import se.fennevik.fix.messages.enumeration.QuoteCancelType;
import se.fennevik.marketmodel.PartyId;
import se.fennevik.marketmodel.PartyIds;
import se.fennevik.marketmodel.PrivateQuote;
import se.fennevik.marketmodel.QuoteStatus;

/** Read view of an own quote, keyed by its QuoteKey; reads through to the wrapped quote. */
public class PrivateQuoteWrap extends MarketModelWrap implements OrderBookIdProvider {

    private final QuoteKey key;
    volatile PrivateQuote q;

    /** A client-built quote. */
    public PrivateQuoteWrap(QuoteKey key, PrivateQuote quote) {
        this(key, quote, null);
    }

    /** A quote received on the source channel. */
    public PrivateQuoteWrap(QuoteKey key, PrivateQuote quote, Channel source) {
        super(source);
        this.key = key;
        this.q = quote;
    }

    /** Takes the newer version of the same quote (the model keeps one view per quote). */
    public PrivateQuoteWrap update(PrivateQuote newer) {
        q = newer;
        return this;
    }

    /** An editable deep copy of the quote. */
    public PrivateQuote copy() {
        return q.copy();
    }

    /** A client-side copy (same key, copied quote) to send as NEW. */
    public PrivateQuoteWrap createWrapCopy() {
        return new PrivateQuoteWrap(key, q.copy());
    }

    public QuoteKey getQuoteKey() {
        return key;
    }

    /** True while the quote has not been sent. */
    public boolean getIsNewQuote() {
        return q.isNewQuote();
    }

    public Boolean isQuoteValidation() {
        return q.isQuoteValidation();
    }

    public String getQuoteId() {
        return q.getQuoteId();
    }

    public String getOrderBookId() {
        return q.getOrderBookId();
    }

    public QuoteStatus getStatus() {
        return q.getStatus();
    }

    public Integer getBuyPrice() {
        return q.getBuyPrice();
    }

    public Integer getSellPrice() {
        return q.getSellPrice();
    }

    public Long getTotalBuyVolume() {
        return q.getTotalBuyVolume();
    }

    public Long getTotalSellVolume() {
        return q.getTotalSellVolume();
    }

    public Long getAvailBuyVolume() {
        return q.getAvailBuyVolume();
    }

    public Long getAvailSellVolume() {
        return q.getAvailSellVolume();
    }

    public Long getTradedBuyVolume() {
        return q.getTradedBuyVolume();
    }

    public Long getTradedSellVolume() {
        return q.getTradedSellVolume();
    }

    public Long getTimestamp() {
        return q.getTimestamp();
    }

    public String getAccount() {
        return q.getAccount();
    }

    public String getParticipantId() {
        return q.getParticipantId();
    }

    public String getOwnerTraderGroupId() {
        return q.getOwnerTraderGroupId();
    }

    public String getOwnerSubId() {
        return q.getOwnerSubId();
    }

    public PartyIds<PartyId.ShortCode> getPartyIds() {
        return q.getPartyIds();
    }

    public QuoteCancelType getQuoteCancelType() {
        return q.getQuoteCancelType();
    }

    @Override
    public String toLogString() {
        return key + " " + q;
    }

    @Override
    public String toPresentationString() {
        return "Quote " + key + " " + q.getOrderBookId();
    }
}
