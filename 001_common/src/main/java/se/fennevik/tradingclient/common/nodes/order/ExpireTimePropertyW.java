package se.fennevik.tradingclient.common.nodes.order;

import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractSpinnerModel;
import javax.swing.SpinnerModel;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

import se.fennevik.tradingclient.common.nodes.SpinnerModelProvider;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

/**
 * Writable expire time of an order. It also supplies a date spinner model that moves the expire
 * date one day per step, from today up to EXPIRE_TIME.maxDays days ahead. The order keeps the time
 * in microseconds (see ExpireTimeProperty.stringValue); the spinner shows it as a Date, where
 * Date(0) means no expire time.
 */
public class ExpireTimePropertyW extends ExpireTimeProperty implements SpinnerModelProvider {

    private final TCAbstractNode node;
    private final DateModel spinnerModel = new DateModel();
    private final int maxDays;

    public ExpireTimePropertyW(Lookup lkl, TCAbstractNode node) {
        super(lkl);
        this.node = node;
        int days;
        try {
            days = Integer.valueOf(NbBundle.getMessage(ExpireTimePropertyW.class, id + ".maxDays"));
        } catch (Exception e) {
            log.warn("Failed to find/parse " + id + ".maxDays property from Bundle file. Will default to 7 days");
            days = 7;
        }
        maxDays = days;
    }

    @Override
    public void setValue(Long expireTime) {
        Long oldValue = getValue();
        getPrivateOrder().setExpireTime(expireTime);
        node.fireProperty(id, oldValue, getValue());
        spinnerModel.fireEvent();
    }

    @Override
    public SpinnerModel getModel() {
        return spinnerModel;
    }

    /**
     * Today, moved by offset days, at 23:59:59.000, in milliseconds.
     */
    private static long endOfDay(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return cal.getTimeInMillis();
    }

    private class DateModel extends AbstractSpinnerModel {

        @Override
        public Object getValue() {
            Long time = ExpireTimePropertyW.this.getValue();
            return new Date(time == null ? 0L : time / 1000);
        }

        @Override
        public void setValue(Object value) {
            if (!(value instanceof Date)) {
                throw new IllegalArgumentException("Value set by Spinner " + value + " is not an instanceof class Date");
            }
            ExpireTimePropertyW.this.setValue(((Date) value).getTime() * 1000);
        }

        @Override
        public Object getNextValue() {
            return step(1);
        }

        @Override
        public Object getPreviousValue() {
            return step(-1);
        }

        /**
         * Null when the step leaves the range today .. today + maxDays. Without an expire time the
         * first step forward gives today at 23:59:59.
         */
        private Date step(int days) {
            long current = ((Date) getValue()).getTime();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(current == 0L ? endOfDay(-1) : current);
            cal.add(Calendar.DAY_OF_MONTH, days);
            long time = cal.getTimeInMillis();
            if (time <= endOfDay(-1) || time > endOfDay(maxDays)) {
                return null;
            }
            return cal.getTime();
        }

        private void fireEvent() {
            fireStateChanged();
        }
    }
}
