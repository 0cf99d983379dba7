/*
 * Read-only property giving the ISIN of the instrument found through the lookup, taken from that
 * instrument's alternative IDs.
 */
package se.fennevik.tradingclient.common.nodes;

import java.util.Map;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.marketmodel.SecurityIdSource;

public class IsinIDProperty extends LookupProperty<String> {


    public IsinIDProperty(PropID id, Lookup lkl) {
        super(id, String.class, lkl);
    }

    @Override
    public String getValue() {
        InstrumentWrap instrumentWrap = findInstrumentWrap();
        if (instrumentWrap != null) {
            Map<SecurityIdSource, String> altIDs = instrumentWrap.getAltIds();
            if (altIDs.containsKey(SecurityIdSource.ISIN)) {
                return altIDs.get(SecurityIdSource.ISIN);
            }
        }
        // Falls back to an empty string, never null, when no instrument is found or it has no ISIN
        // entry.
        return "";
    }
}
