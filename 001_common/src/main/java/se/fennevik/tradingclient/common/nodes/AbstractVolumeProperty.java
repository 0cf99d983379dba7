/*
 * A volume property whose text conversion in both directions goes through the default formatter of
 * the shared VolumeFormatterFactory instance, so parsed and displayed values match the volume
 * editors' format.
 */
package se.fennevik.tradingclient.common.nodes;

import java.text.ParseException;

import org.openide.util.Lookup;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.tradingclient.common.editors.VolumeFormatterFactory;

public abstract class AbstractVolumeProperty<W extends MarketModelWrap> extends LookupWrapProperty<Long, W> {
    public AbstractVolumeProperty(PropID id, Class<W> type, Lookup lookup) {
        super(id, Long.class, type, lookup);
    }

    @Override
    public boolean isParseStringSupported() {
        return true;
    }

    @Override
    public Long parseString(String text) throws ParseException {
        return (Long)VolumeFormatterFactory.getInstance().getDefaultFormatter().stringToValue(text);
    }

    @Override
    public final String stringValue() {
        try {
            return VolumeFormatterFactory.getInstance().getDefaultFormatter().valueToString(getValue());
        } catch (ParseException p) {
            LoggerFactory.getLogger(this.getClass().getName()).warn("Failed to convert {} into a String", getValue());
            return "";
        }
    }

 }
