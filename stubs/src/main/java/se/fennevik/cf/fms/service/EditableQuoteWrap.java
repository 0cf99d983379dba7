// Stand-in for the maker's library (se.fennevik.cf.fms.service), written from the project's call sites.
package se.fennevik.cf.fms.service;

import se.fennevik.fix.messages.enumeration.QuoteCancelType;
import se.fennevik.fix.messages.enumeration.QuoteResponseLevel;
import se.fennevik.marketmodel.PrivateQuote;

/** A client-side quote being edited: the setters write to the wrapped quote. */
public class EditableQuoteWrap extends PrivateQuoteWrap {

    /** An editable copy of an existing quote (same key). */
    public EditableQuoteWrap(PrivateQuoteWrap original) {
        super(original.getQuoteKey(), original.copy());
    }

    public EditableQuoteWrap(QuoteKey key, PrivateQuote quote) {
        super(key, quote);
    }

    public QuoteResponseLevel getQuoteResponseLevel() {
        return q.getQuoteResponseLevel();
    }

    public void setQuoteResponseLevel(QuoteResponseLevel level) {
        q.setQuoteResponseLevel(level);
    }

    public void setIsNewQuote(boolean isNew) {
        q.setNewQuote(isNew);
    }

    public void setValidationSupport(boolean b) {
        q.setQuoteValidation(b);
    }

    public void setQuoteCancelType(QuoteCancelType type) {
        q.setQuoteCancelType(type);
    }

    public void setOrderBookId(String orderBookId) {
        q.setOrderBookId(orderBookId);
    }

    public void setAccount(String account) {
        q.setAccount(account);
    }

    public void setOwnerSubId(String ownerSubId) {
        q.setOwnerSubId(ownerSubId);
    }

    public void setBuyPrice(Integer price) {
        q.setBuyPrice(price);
    }

    public void setSellPrice(Integer price) {
        q.setSellPrice(price);
    }

    public void setTotalBuyVolume(Long volume) {
        q.setTotalBuyVolume(volume);
    }

    public void setTotalSellVolume(Long volume) {
        q.setTotalSellVolume(volume);
    }

    public void setAvailBuyVolume(Long volume) {
        q.setAvailBuyVolume(volume);
    }

    public void setAvailSellVolume(Long volume) {
        q.setAvailSellVolume(volume);
    }
}
