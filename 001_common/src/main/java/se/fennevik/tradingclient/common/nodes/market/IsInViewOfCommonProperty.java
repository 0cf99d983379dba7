/*
 * Read-only Boolean property that reports the instrument wrapper's isInViewOfCommon flag, fetching
 * the wrapper from the lookup each time it is read.
 */
package se.fennevik.tradingclient.common.nodes.market;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

public class IsInViewOfCommonProperty extends LookupProperty<Boolean> {

    public IsInViewOfCommonProperty(Lookup l) {
        super(InstrID.IS_IN_VIEW_OF_COMMON, Boolean.class, l);
    }

    public Boolean getValue() {
        final InstrumentWrap inst = getLookup().lookup(InstrumentWrap.class);
        return inst.isInViewOfCommon();
    }
}
