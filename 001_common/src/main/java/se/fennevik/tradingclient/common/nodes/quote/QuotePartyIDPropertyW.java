/*
 * Editable party ID property: writes go to the PrivateQuote in the lookup and are announced
 * through the editable quote node.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PartyId;
import se.fennevik.marketmodel.PartyIds;
import se.fennevik.marketmodel.PrivateQuote;

/**
 * Editable wrapper around {@link PrivateQuote#getPartyIds()}
 */
public class QuotePartyIDPropertyW extends QuotePartyIDProperty {
  private final EditableQuoteNode node;

  QuotePartyIDPropertyW(final Lookup lkl, EditableQuoteNode node) {
    super(lkl);
    this.node = node;
  }

  @Override
  public void setValue(PartyIds t) {
    // The old value is read before the write and the new one through getValue after it, so the
    // event carries what the wrap then reports.
    PartyIds<PartyId.ShortCode> oldValue = getValue();
    getPrivateQuote().setPartyIds(t);
    PartyIds<PartyId.ShortCode> newValue = getValue();
    node.fireProperty(id, oldValue, newValue);
  }

  private PrivateQuote getPrivateQuote() {
    return getLookup().lookup(PrivateQuote.class);
  }
}
