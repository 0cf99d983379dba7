/*
 * Read-only traded-volume property that reads the volume from the PrivateTradeWrap in its lookup.
 * It shows the volume with locale digit grouping and accepts typed text through the shared volume
 * formatter.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import java.text.NumberFormat;
import java.text.ParseException;

import org.openide.util.Lookup;

import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.tradingclient.common.editors.VolumeFormatterFactory;
import se.fennevik.tradingclient.common.nodes.LookupProperty;

public class TradedVolumeProperty extends LookupProperty<Long> {

	TradedVolumeProperty(Lookup lkl) {
		super(TradeID.VOLUME, Long.class, lkl);
	}
	
	@Override
	public Long getValue() {
		return getLookup().lookup(PrivateTradeWrap.class).getVolume();
	}
	
    @Override
    public String stringValue() {
        // Uses the default locale's integer format, e.g. 12500 may show as "12,500".
        return NumberFormat.getIntegerInstance().format(getValue());
    }
	
    @Override
    public boolean isParseStringSupported() {
    	return true;
    }
    
    @Override
    public Long parseString(String str) throws ParseException {
    	// Parsing is delegated to the application-wide volume formatter, and its result is cast to
    	// Long.
    	return (Long) VolumeFormatterFactory.getInstance().getDefaultFormatter().stringToValue(str);
    }
}
