/*
 * Lookup-backed property that also holds a wrapper type, so subclasses can fetch an instance of
 * that type from the lookup with getWrap, which gives null when none is present.
 */
package se.fennevik.tradingclient.common.nodes;

import org.openide.util.Lookup;

public abstract class LookupWrapProperty<T, W> extends LookupProperty<T> 
{

    private final Class<W> wraperType;

    public LookupWrapProperty(PropID propId, Class<T> valueType, Class<W> wraperType, Lookup lookup) {
        super(propId, valueType, lookup);
        this.wraperType = wraperType;
    }

    protected final W getWrap() {
        return getLookup().lookup(wraperType);
    }
}
