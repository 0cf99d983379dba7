/*
 * Formats volumes as Long values and caches one factory per calling thread through getInstance. An
 * empty field parses to -1, and any negative value displays as blank, so -1 serves as the value of
 * a blank field. Invalid keystrokes are rejected, and getInstance creates factories that do not
 * commit on each edit.
 */
package se.fennevik.tradingclient.common.editors;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for formatting volumes in the GUI.
 * 
 */
public class VolumeFormatterFactory extends DefaultFormatterFactory {
  // Logger
  private static final Logger log = LoggerFactory.getLogger(VolumeFormatterFactory.class.getName());

  /**
   * The map is keyed by thread, so each thread gets its own factory without synchronizing on the
   * formatters. ConcurrentHashMap allows different threads to look up and add entries at the same
   * time.
   */
  private static final Map<Thread, VolumeFormatterFactory> instanceMap =
          new ConcurrentHashMap<Thread, VolumeFormatterFactory>(3);

  VolumeFormatterFactory(boolean commitOnEdit) {
    DefaultFormatter df = new VolumeFormatter(commitOnEdit);

    setDefaultFormatter(df);

  }

  /**
   * The first call on a thread creates and stores a factory with commit-on-edit turned off, and
   * later calls on that thread return the same one.
   */
  public static VolumeFormatterFactory getInstance() {
    VolumeFormatterFactory pff = instanceMap.get(Thread.currentThread());
    if (pff == null) {
      pff = new VolumeFormatterFactory(false);
      instanceMap.put(Thread.currentThread(), pff);
    }
    return pff;
  }

  private class VolumeFormatter extends NumberFormatter {
    private VolumeFormatter(boolean commitOnEdit) {
      // The US number format groups thousands with commas, for example 1234567 becomes
      // "1,234,567".
      super(NumberFormat.getNumberInstance(Locale.US));
      setValueClass(Long.class);
      setAllowsInvalid(false);
      setCommitsOnValidEdit(commitOnEdit);
      setMaximum(Long.MAX_VALUE);
      // The minimum of -1 lets the blank marker pass the range check, while any other negative
      // number is out of range.
      setMinimum(-1L);// Negative values will be set to blank
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
      try {
        if (text.equals("")) {
          // Returning -1 skips the range and format checks, so a blank field produces the error
          // value.
          return -1L;// Set error value so that a parse error will
          // be shown when sending.
        }
        return super.stringToValue(text);
      } catch (ParseException e) {
        log.trace("Error parsing volume value {} {}", text, e.getMessage());
        throw e;
      }
    }

    @Override
    public String valueToString(Object value) throws ParseException {
      if (value == null) {
        return "";
      }
      // A negative volume, including the -1 marker, is shown as an empty field.
      Long val = (Long) value;
      if (val < 0) {
        return "";
      }
      return super.valueToString(value);
    }
  }
}
