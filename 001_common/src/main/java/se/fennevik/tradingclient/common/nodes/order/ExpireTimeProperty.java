/*
 * Order property exposing the wrap's expire time as a Long, marked as a date and formatted via
 * DateDisplayCache.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.tradingclient.common.editors.DateDisplayCache;

public class ExpireTimeProperty extends OrderProperty<Long>{
	
	
	public ExpireTimeProperty(Lookup lkl) {
		super(OrderID.EXPIRE_TIME, Long.class, lkl);
	}

	@Override
	public Long getValue(){
		return getWrap().getExpireTime();
	}

    @Override
    public String stringValue(){
        // Integer division by 1000 before formatting: 1999 becomes 1; a null expire time fails on
        // unboxing.
        return DateDisplayCache.format(getValue() / 1000);
    }

    @Override
    public boolean isDate(){
        return true;
    }
}
