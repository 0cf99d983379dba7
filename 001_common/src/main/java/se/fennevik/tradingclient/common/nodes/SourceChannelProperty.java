/*
 * Read-only node property that exposes the source channel of the MarketModelWrap found in its
 * lookup. It is filed under SOURCE_CHANNEL by default.
 */
package se.fennevik.tradingclient.common.nodes;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.MarketModelWrap;

public class SourceChannelProperty extends LookupProperty<String> {

   public SourceChannelProperty(PropID id, Lookup lookup) {
      super(id, String.class, lookup);
   }

   public SourceChannelProperty(Lookup lookup) {
      this(PropID.SOURCE_CHANNEL, lookup);
   }

   @Override
   public String getValue() {
      // Resolved on every read rather than cached.
      MarketModelWrap obj = getLookup().lookup(MarketModelWrap.class);
      return obj.getSourceChannel();
   }

}
