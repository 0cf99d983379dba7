/*
 * Lists the property-sheet groups a node can use. Each constant reads its display name and
 * description from the package's resource bundle on first use and caches them. When a key is
 * missing, the constant's own name is used instead.
 */
package se.fennevik.tradingclient.common.nodes;

import java.util.MissingResourceException;

import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sheet names as enum.
 *
 */
public enum SheetName {
   BASIC,
   EXPERT,
   ACCOUNT,
   UNMANAGED_ORDER_ACTION,
   ORDER_RESTRICTION,
   ORDER_ATTRIBUTE,
   REFRESH,
   TIME_IN_FORCE,
   OWNER,
   REPORTER_SIDE,
   COUNTERPARTY_SIDE,
   BUY_SIDE,
   SELL_SIDE,
   BUYSELL_SIDE,
   SYSTEM,
   ORDER_TYPE,
   TRADE_DETAILS,
   PARTY_IDS,
   ORDER_CAPACITY,
   ORDER_ORIGINATION,
   AUCTION_TYPE,
   SWEEP_ORDERBOOK;

   private static final Logger log = LoggerFactory.getLogger(SheetName.class.getName());

   private String toS = null;

   private String desc = null;

   @Override
   public String toString() {
      try {
         // On a missing key toS is set to name(), so later calls return the name with no further
         // lookup or warning.
         if (toS == null) {
            toS = NbBundle.getMessage(getClass(), name() + ".displayName");
         }
      } catch (MissingResourceException e) {
         log.warn("No property " + name() + ".displayName found in Bundle.properties");
         toS = name();
      }
      return toS;
   }

   public String description() {
      try {
         // Unlike toString, a missing key leaves desc null, so every call retries the lookup,
         // warns again and falls back to the display name.
         if (desc == null) {
            desc = NbBundle.getMessage(getClass(), name() + ".description");
         }
         return desc;
      } catch (MissingResourceException e) {
         log.warn("No property " + name() + ".description found in Bundle.properties");
         return toString();
      }
   }

}
