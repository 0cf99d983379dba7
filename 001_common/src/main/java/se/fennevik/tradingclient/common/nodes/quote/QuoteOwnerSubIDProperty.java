/*
 * Sheet property showing the owner sub ID of the PrivateQuoteWrap found in the given lookup, under
 * the OWNER_SUB_ID key.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.tradingclient.common.nodes.LookupWrapProperty;

/**
 * Wrapper around {@link PrivateQuoteWrap#getOwnerSubId()}
 */
class QuoteOwnerSubIDProperty extends LookupWrapProperty<String, PrivateQuoteWrap> {
  QuoteOwnerSubIDProperty(final  Lookup l) {
    super(QuoteID.OWNER_SUB_ID, String.class, PrivateQuoteWrap.class, l);
  }

  @Override
  public String getValue() {
    // Read from the wrap on each call, so the value follows the wrap.
    return getWrap().getOwnerSubId();
  }
}
