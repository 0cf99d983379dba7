/*
 * Exposes an instrument's set of financial statuses as a property, reading the InstrumentWrap from
 * the supplied lookup each time the value is read.
 */
package se.fennevik.tradingclient.common.nodes.market;

import java.util.HashSet;
import java.util.Set;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.marketmodel.FinancialStatus;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

public class InstrumentFinancialStatusProperty extends LookupProperty<Set<FinancialStatus>> {

    private static final Set<FinancialStatus> set = new HashSet<FinancialStatus>();
    /**
     * Generic class literals cannot be written, so the runtime class of a HashSet is cast to the
     * declared property type; the set itself only serves to supply that class.
     */
    @SuppressWarnings("unchecked")
    private static final Class<Set<FinancialStatus>> clazz = (Class<Set<FinancialStatus>>)set.getClass();

    InstrumentFinancialStatusProperty(InstrID id, Lookup lkl) {
        super(id, clazz, lkl);
    }

    public Set<FinancialStatus> getValue() {
        InstrumentWrap instrument = getLookup().lookup(InstrumentWrap.class);
        return instrument.getFinancialStatuses();
    }
}
