/*
 * Converts between price text with decimals and prices held as integer thousandths. For example,
 * the text "12.345" becomes the value 12345, and the value 12345 is displayed as 12.345 scaled
 * down by 1000. The number of decimals shown is three until updateFraction changes it.
 * calcDecimalsFromInstrument works out that count from the instrument's smallest tick and its
 * traded currency. The formatter uses Locale.US symbols, so '.' is always the decimal mark and ','
 * is always the grouping separator.
 */
package se.fennevik.tradingclient.common.editors;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import javax.swing.text.NumberFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.marketmodel.TickRule;
import se.fennevik.marketmodel.TickRuleHelper;

/**
 * This class is responsible for taking an instrument of type InstrumentWrap and
 * interpret the tick rules such that the number of decimals in the price matches
 * the actual tick rules.
 * <p>
 * An input value is always X.Y = X * 10^3+Y and is displayed as this, but with a
 * dynamic amount of decimals displayed (long xx.xx, index xx.x etc.). 0.05 is
 * displayed as 0.05.
 * </p>
 */
class PriceFormatter extends NumberFormatter {

  private static final Logger log = LoggerFactory.getLogger(PriceFormatter.class.getName());

  /**
   * Equals 1000: each price unit is split into thousandths, and the tick sizes below are compared
   * in that scale.
   */
  private static final int multiplier = (int) Math.pow(10, 3);
  /**
   * The pattern "#,##0.000" groups thousands with commas and always shows at least one integer
   * digit. Subclasses share and adjust this same instance.
   */
  protected DecimalFormat df = createFormat();

  public static DecimalFormat createFormat() {
    return new DecimalFormat("#,##0.000", DecimalFormatSymbols.getInstance(Locale.US));
  }

  public PriceFormatter() {
    // Parsing to BigDecimal keeps the exact decimal digits, so scaling by 1000 introduces no
    // binary rounding.
    df.setParseBigDecimal(true);
    setFormat(df);
    setValueClass(BigDecimal.class);
    // Invalid text may stay in the field while the user types, and the value is committed only on
    // an explicit commit or on focus change, not after each edit.
    setAllowsInvalid(true);
    setCommitsOnValidEdit(false);
    // The formatter checks these bounds against the parsed decimal before it is scaled to
    // thousandths.
    setMaximum(new BigDecimal(Integer.MAX_VALUE));
    setMinimum(BigDecimal.valueOf(0.0));
  }

  /**
   * Setting both the minimum and maximum fraction digits fixes the count. For example, with 2 the
   * value 1234500 displays as "1,234.50".
   */
  public void updateFraction(int noOfDecimals) {
    df.setMaximumFractionDigits(noOfDecimals);
    df.setMinimumFractionDigits(noOfDecimals);
  }

  int calcDecimalsFromInstrument(InstrumentWrap instrument) {
    List<TickRule> rules = instrument.getTradingRulesWrapWithDefaults().getTickRules();
    int minTick = TickRuleHelper.findMinTick(rules);
    // Calculate number of decimals
    int noOfDecimals = 2; // When the format below doesn't match for some reason the default value.
    // Worked thresholds: a minTick of 1000 or more gives 0 decimals, 100 to 999 gives 1, 10 to 99
    // gives 2, and anything below 10 gives 3. For example, a minTick of 50 gives 2.
    if (minTick >= multiplier) {
      noOfDecimals = 0;
    } else if (minTick >= (multiplier / 10)) {
      noOfDecimals = 1;
    } else if (minTick >= (multiplier / 100)) {
      noOfDecimals = 2;
    } else {
      noOfDecimals = 3;
    }
    // The currency can only raise the count, never lower it. It is consulted only when at least
    // one decimal is shown. For example, a tick result of 1 with a currency of 2 default digits
    // gives 2.
    if (noOfDecimals >= 1) {
      try {
        int currencyDecimals =
                Currency.getInstance(instrument.getTradingRulesWrapWithDefaults().getTradedCurrency()).getDefaultFractionDigits();
        if (currencyDecimals > noOfDecimals) {
          noOfDecimals = currencyDecimals;
        }
      } catch (Exception e) {
        log.warn("Failed to parse instrument currency code " + instrument.getTradingRulesWrapWithDefaults().getTradedCurrency()
                + " will default to 2 decimals", e);
        // If the currency code cannot be resolved, the method returns 2 and ignores the tick
        // result.
        return 2;
      }
    }
    return noOfDecimals;
  }

  @Override
  public Integer stringToValue(String string) throws ParseException {
    try {
      // The superclass parses the text as a BigDecimal and applies the minimum and maximum bounds.
      BigDecimal big = (BigDecimal) super.stringToValue(string);
      if (big.signum() == -1) {
        throw new ParseException("Value " + string + " is negative", 0);
      }
      // For example, "12.345" becomes 12345.000, which the next two steps reduce to 12345. For
      // "12.3456", setScale(0) without a rounding mode throws ArithmeticException because a
      // fraction remains, and the catch below reports it as a ParseException.
      big = big.scaleByPowerOfTen(3);
      big = big.stripTrailingZeros();
      big = big.setScale(0);
      // A result of 1 from compareTo means the value is greater than the bound, so it is clamped
      // and intValueExact can then succeed.
      if (big.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) >= 1) {
        big = BigDecimal.valueOf(Integer.MAX_VALUE);
      }
      int retVal = big.intValueExact();
      if (log.isTraceEnabled()) {
        log.trace("PriceFormat converted string value {} to int value {}", string, retVal);
      }
      return retVal;
    } catch (ArithmeticException e) {
      log.debug("Can't parse " + string + " into an Integer value does not represent a valid Integer", e);
      ParseException pe = new ParseException("Value " + string + " is out of Integer range", 0);
      pe.initCause(e);
      throw pe;
    } catch (ParseException e) {
      log.trace("Failed to parse string {} Error: {}", string, e.getMessage());
      throw e;
    } catch (Exception e) {
      log.warn("Failed to parse string error " + e.getMessage(), e);
      ParseException pe = new ParseException("Failed to parse " + string, 0);
      pe.initCause(e);
      throw pe;
    }
  }

  @Override
  public String valueToString(Object value) throws ParseException {
    if (value instanceof BigDecimal) {
      BigDecimal decimal = (BigDecimal) value;
    }
    // Any Number is converted through its string form and divided by 1000. For example, 12340
    // becomes 12.34, which is then formatted with the current number of fraction digits.
    if (value instanceof Number) {
      BigDecimal big = new BigDecimal(((Number) value).toString());
      big = big.scaleByPowerOfTen(-3);
      return super.valueToString(big);
    }
    // A null value displays as an empty field.
    if (value == null) {
      return "";
    }
    // A non-null value that is not a Number raises IllegalArgumentException, not ParseException.
    throw new IllegalArgumentException("value " + value + " couldn't be parsed into a BigDecimal");
  }

}
