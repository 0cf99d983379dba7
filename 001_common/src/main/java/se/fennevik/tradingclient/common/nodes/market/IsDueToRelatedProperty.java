/*
 * Read-only Boolean property that reports the instrument wrapper's isDueToRelated flag, fetching
 * the wrapper from the lookup on every read.
 */
package se.fennevik.tradingclient.common.nodes.market;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

public class IsDueToRelatedProperty extends LookupProperty<Boolean> {

    public IsDueToRelatedProperty(Lookup l) {
        super(InstrID.IS_DUE_TO_RELATED, Boolean.class, l);
    }

    public Boolean getValue() {
        final InstrumentWrap inst = getLookup().lookup(InstrumentWrap.class);
        return inst.isDueToRelated();
    }
}
