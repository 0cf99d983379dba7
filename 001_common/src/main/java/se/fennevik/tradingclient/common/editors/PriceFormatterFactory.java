package se.fennevik.tradingclient.common.editors;

import javax.swing.text.DefaultFormatterFactory;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.marketmodel.PriceType;

/**
 * A formatter to be used to format price number textfields. Has standard- and
 * editformatter implemented as private classes.
 * <p>
 * Singleton per thread since each thread might wan't to know it's own InstrumentType
 * without being synchronized
 * </p>
 * <p>
 * The exception is Swing threads because there is not guarantee that all events are
 * fired on the same thread
 * </p>
 */
public class PriceFormatterFactory extends DefaultFormatterFactory {
  /**
   * Gives one factory per thread, created the first time getInstance() is called on that thread.
   */
  private static final ThreadLocal<PriceFormatterFactory> factory = new ThreadLocal<PriceFormatterFactory>() {
    @Override
    protected PriceFormatterFactory initialValue() {
      return new PriceFormatterFactory();
    }
  };

  /**
   * Don't call directly. USE factory method
   */
  public PriceFormatterFactory() {
    setDefaultFormatter(new PriceFormatter());
    setEditFormatter(new EditPriceFormatter());
  }

  public static PriceFormatterFactory getInstance() {
    return factory.get();
  }

  /**
   * A missing instrument or a percentage price always uses 2 decimals. Both formatters receive the
   * same count, so display and editing show the same precision.
   */
  public void updateFraction(InstrumentWrap wrap) {
    int noOfDecimals;
    if (wrap == null || wrap.getTradingRulesWrapWithDefaults().getPriceType() == PriceType.PERCENTAGE) {
      noOfDecimals = 2;
    } else {
      noOfDecimals = ((PriceFormatter) getDefaultFormatter()).calcDecimalsFromInstrument(wrap);
    }
    ((PriceFormatter) getDefaultFormatter()).updateFraction(noOfDecimals);
    ((EditPriceFormatter) getEditFormatter()).updateFraction(noOfDecimals);

  }
}
