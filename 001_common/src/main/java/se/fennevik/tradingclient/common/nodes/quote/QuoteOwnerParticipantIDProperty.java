/*
 * Sheet property showing the owner participant ID of the PrivateQuoteWrap found in the given
 * lookup, under the OWNER_PARTICIPANT_ID key.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.tradingclient.common.nodes.LookupWrapProperty;

/**
 * Wrapper around {@link PrivateQuoteWrap#getParticipantId()}
 */
class QuoteOwnerParticipantIDProperty extends LookupWrapProperty<String, PrivateQuoteWrap> {
  QuoteOwnerParticipantIDProperty(final Lookup lkl) {
    super(QuoteID.OWNER_PARTICIPANT_ID, String.class, PrivateQuoteWrap.class, lkl);
  }

  @Override
  public String getValue() {
    // Read from the wrap on each call, so the value follows the wrap.
    return getWrap().getParticipantId();
  }
}
