/*
 * Read-only base for Long volume properties of an order. Subclasses supply getValue, while parsing
 * and display both go through the default formatter from VolumeFormatterFactory, so input and
 * output share one format.
 */
package se.fennevik.tradingclient.common.nodes.order;

import java.text.ParseException;

import org.openide.util.Lookup;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.editors.VolumeFormatterFactory;

/** Base for volume properties, formatted with the default volume formatter */
abstract class OrderVolProperty extends OrderProperty<Long> {
    public OrderVolProperty(OrderID id, Lookup lookup) {
		super(id, Long.class, lookup);
	}

	@Override
	public boolean isParseStringSupported() {return true;}

	@Override
	public Long parseString(String text) throws ParseException {
		return (Long) VolumeFormatterFactory.getInstance().getDefaultFormatter().stringToValue(text);
	}


	/**
	 * Final, so every volume subclass displays the same way. A ParseException from the formatter
	 * is logged as a warning and yields an empty string instead of propagating.
	 */
	@Override
	public final String stringValue() {
	    try {
	        return VolumeFormatterFactory.getInstance().getDefaultFormatter().valueToString(getValue());
	    } catch (ParseException ignore) {
	        LoggerFactory.getLogger(getClass().getName()).warn("Failed to convert {} into a String", getValue());
	        return "";
	    }
	}
}
