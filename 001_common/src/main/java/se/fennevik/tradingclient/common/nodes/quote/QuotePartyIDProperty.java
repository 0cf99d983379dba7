/*
 * Sheet property showing the party IDs of the PrivateQuoteWrap in the lookup;
 * QuotePartyIDPropertyW extends it to handle edits.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.marketmodel.PartyId;
import se.fennevik.marketmodel.PartyIds;
import se.fennevik.marketmodel.PartyRole;
import se.fennevik.tradingclient.common.nodes.LookupWrapProperty;
import se.fennevik.tradingclient.common.util.EnumSplitter;

/**
 * Wrapper around {@link PrivateQuoteWrap#getPartyIds()}
 */
public class QuotePartyIDProperty extends LookupWrapProperty<PartyIds, PrivateQuoteWrap> {
  public QuotePartyIDProperty(final Lookup lkl) {
    super(QuoteID.PARTY_ID, PartyIds.class, PrivateQuoteWrap.class, lkl);
  }

  @Override
  public PartyIds<PartyId.ShortCode> getValue() {
    return getWrap().getPartyIds();
  }

  @Override
  public String stringValue() {
    // Joins the string form of each party ID with no separator and trims the ends; an empty list
    // gives an empty string.
    StringBuilder sb = new StringBuilder();
    PartyIds<PartyId.ShortCode> list = getValue();
    for (PartyId p : list) {
      sb.append(p);
    }
    return sb.toString().trim();
  }

  /**
   * Static helper giving a display form of a party role through EnumSplitter.
   */
  public static String partyIDToString(PartyRole party) {
    return EnumSplitter.getSplitViewableValue(party);
  }
}
