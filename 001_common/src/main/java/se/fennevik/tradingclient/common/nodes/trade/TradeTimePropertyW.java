/*
 * Exposes a trade's time as a property that is written programmatically and edited through a Swing
 * spinner that moves the date one calendar day per step. Writes go to the PrivateTrade in the
 * lookup. Each write then notifies the owning node's listeners and the spinner model, so the
 * property sheet and the spinner both refresh. The default value is today at an hour read from the
 * bundle key id + ".openHour". An unset trade (value 0) gets that default in the constructor.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractSpinnerModel;
import javax.swing.SpinnerModel;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.SpinnerModelProvider;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class TradeTimePropertyW extends TradeTimeProperty implements SpinnerModelProvider { 

	/**
	 * Node whose property listeners are told about every change made through setValue.
	 */
	private final TCAbstractNode n;
	/**
	 * Created at field initialisation, before the constructor body runs, so the
	 * restoreDefaultValue call below can already reach spinnerModel.fireEvent through setValue.
	 */
	private final DateModel spinnerModel = new DateModel();
	private final int DEFAULT_HOUR;
	
	TradeTimePropertyW(Lookup lkl, TradeNode n) {
		super(lkl);
		this.n = n;
		
		int defaultHour;
		try {
			// Any failure lands in the catch, whether the bundle key is missing or its text is not
			// an integer.
			defaultHour = Integer.valueOf(NbBundle.getMessage(getClass(), id + ".openHour")); 
		} catch(Exception e) {
			log.warn("Failed to find/parse " + id + ".openHour property from Bundle file. Will default to 9 ");
			defaultHour = 7;
		}
		// Assigned before the unset-time check below, because restoreDefaultValue reads
		// DEFAULT_HOUR through today().
		DEFAULT_HOUR = defaultHour;
		
		// The trade may have no time set. Set it to our default then.
		if (getValue() == 0L) {
			restoreDefaultValue();
		}
	}
	
	/**
	 * Reported as read-only to the property sheet, yet setValue still writes when called from code
	 * or from the spinner model.
	 */
	@Override
	public boolean canWrite() {
		return false;
	}
	
	@Override
	public void setValue(Long reportTime) {
		// The value is read back after the write, so the event carries what the trade actually
		// stored rather than the argument.
		Long oldValue = getValue();
		getLookup().lookup(PrivateTrade.class).setTradeTime(reportTime * 1000); 
		// Distribute the news
		Long newValue = getValue();
		n.fireProperty(id, oldValue, newValue);
		spinnerModel.fireEvent();
	}

	// ----------------------------------------------
	// SpinnerModelProvider
	// ----------------------------------------------
	
	@Override
	public SpinnerModel getModel() {
		return spinnerModel;
	}
	
	/**
	 * Spinner model whose values are Date objects built from the enclosing property's millisecond
	 * value.
	 */
	private class DateModel extends AbstractSpinnerModel {

		@Override
		public Object getNextValue() {
			Long current = TradeTimePropertyW.this.getValue();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(current);
			// Calendar.add rolls months and years over, so 31 Jan 10:00 becomes 1 Feb 10:00.
			cal.add(Calendar.DAY_OF_MONTH, 1);
			Date time = cal.getTime();
			// Returning null tells the spinner there is no next value, so stepping stops at
			// 23:59:59 today.
			if (time.getTime() > getEnd()) {
				return null;
			}
			return time;
		}

		@Override
		public Object getPreviousValue() {
			Long current = TradeTimePropertyW.this.getValue();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(current);
			cal.add(Calendar.DAY_OF_MONTH, -1);
			Date time = cal.getTime();
			// Same bound at the low end: a step that would go below getStart() is refused.
			if (time.getTime() < getStart()) {
				return null;
			}
			return time;
		}

		@Override
		public Object getValue() {
			return new Date(TradeTimePropertyW.this.getValue());
		}

		@Override
		public void setValue(Object value) {
			// Only the date part of the chosen value is used. The time of day comes from the
			// current value, so 3 Mar 10:30 with 7 May picked gives 7 May 10:30.
			if (value instanceof Date) {
				long oldValue = TradeTimePropertyW.this.getValue();
				// The user has selected a new date. Time-of-day is kept from the current value.
				Calendar cal = Calendar.getInstance();
				cal.setTime((Date) value);
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int date = cal.get(Calendar.DAY_OF_MONTH);
				cal.setTimeInMillis(oldValue);
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.DAY_OF_MONTH, date);
				long newValue = cal.getTimeInMillis();
				TradeTimePropertyW.this.setValue(Long.valueOf(newValue));
			} else {
				throw new IllegalArgumentException("Value set by Spinner " + value + " is not an instanceof class Date");
			}
		}
		
		/**
		 * Lets the outer class trigger the protected fireStateChanged inherited from
		 * AbstractSpinnerModel.
		 */
		private void fireEvent() {
			// Distribute the news
			fireStateChanged();
		}
	}

	// ----------------------------------------------
	// Default Value
	// ----------------------------------------------

	@Override
	public boolean isDefaultValue() {
		// today() is recomputed on each call, so a value set to the default yesterday no longer
		// counts as default today. The match must be exact to the millisecond.
		long current = getValue();
		long def = today(DEFAULT_HOUR, 0, 0);
		return current == def;
	}

	@Override
	public void restoreDefaultValue() {
		setValue(today(DEFAULT_HOUR, 0, 0));
	}
	
	@Override
	public boolean supportsDefaultValue() {
		return true;
	}
	
	/**
	 * Keeps the current date and replaces hour, minute and second; milliseconds are left as they
	 * were.
	 */
	public void setHMS(int hours,int minutes,int seconds){
		Calendar cal = Calendar.getInstance();
		Long currentValue = getValue();
		cal.setTimeInMillis(currentValue);
		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.MINUTE,  minutes);
		cal.set(Calendar.SECOND,  seconds);
		setValue(cal.getTimeInMillis());
	}

	/**
	 * Legal values for the date editor end at the last second of today
	 */
	public long getEnd() {
		return today(23, 59, 59);
	}

	/**
	 * Legal values for the date editor start the first day of Epoch
	 */
	public long getStart() {
		return 1;
	}
	
	/**
	 * Current date in the default time zone with the given clock time and zero milliseconds, e.g.
	 * today(23, 59, 59) is the last whole second of today.
	 */
	private long today(int hours, int minutes, int seconds) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.MINUTE,  minutes);
		cal.set(Calendar.SECOND,  seconds);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}
