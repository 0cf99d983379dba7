/*
 * Sheet property showing the owner trader group ID of the PrivateQuoteWrap found in the given
 * lookup, under the OWNER_TRADER_GROUP_ID key.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.tradingclient.common.nodes.LookupWrapProperty;

/**
 * Wrapper around {@link PrivateQuoteWrap#getOwnerTraderGroupId()}
 */
class QuoteOwnerTraderGroupIDProperty extends LookupWrapProperty<String, PrivateQuoteWrap> {
  QuoteOwnerTraderGroupIDProperty(final Lookup lkl) {
    super(QuoteID.OWNER_TRADER_GROUP_ID, String.class, PrivateQuoteWrap.class, lkl);
  }

  @Override
  public String getValue() {
    // Read from the wrap on each call, so the value tracks the wrap.
    return getWrap().getOwnerTraderGroupId();
  }
}
