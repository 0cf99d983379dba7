/*
 * A volume property held on a node and offered to spinners through one LongSpinnerModel delegate.
 * The model asks the property for its value and limits each time instead of storing them: the
 * minimum is one step, the maximum is the maxID value rounded down to a step, and the step comes
 * from the current lot property. setValue clamps or snaps the value, stores it through the
 * subclass's setVol and fires change events for itself and its affected properties. The property
 * also listens to the node, so it can shrink to a lowered maximum and let spinners refresh.
 */
package se.fennevik.tradingclient.common.nodes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.SpinnerNumberModel;

import org.openide.util.Lookup;
import org.slf4j.Logger;

import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;

public abstract class AbstractVolPropertyW<T extends TCAbstractNode> extends LookupProperty<Long>
                                         implements SpinnerNumberModelProvider, PropertyChangeListener {
    /**
     * Marks "no volume". setValue(null) stores it and stringValue then shows an empty string.
     */
    final int NULL_VALUE;
    protected final T node;
    final PropID maxID;
    /**
     * getModel returns this single instance, so every spinner bound to this property shares it.
     */
    final AbstractVolPropertyW<T>.LongSpinnerModel delegate = new LongSpinnerModel();
    /**
     * When true, values within the limits are snapped to the step size. The shorter constructor
     * passes true.
     */
    final boolean round;
    protected static final PropID[] EMPTY_PROP = new PropID[0];

    protected AbstractVolPropertyW(PropID pid, Lookup lookup, PropID maxID, int nullValue, T node, boolean round) {
        super(pid, Long.class, lookup);
        this.node = node;
        this.NULL_VALUE = nullValue;
        this.maxID = maxID;
        this.round = round;
        // Registering in the constructor means node events can reach propertyChange, and through
        // it the subclass's isActive and getCurrentLotID, as soon as construction ends.
        node.addPropertyChangeListener(this);
    }

    protected T getNode() {
        return node;
    }

    protected AbstractVolPropertyW(PropID pid, Lookup lookup, PropID maxID, int nullValue, T node) {
        this(pid, lookup, maxID, nullValue, node, true);
    }

    protected abstract Logger getLog();

    /**
     * SpinnerModel fires changes on it's own it doesn't
     * need the Netbeans bindings
     */
    @Override
    public final boolean canWrite() {
        return false;
    }

    protected AbstractVolPropertyW<T>.LongSpinnerModel getDelegate() {
        return delegate;
    }

    public boolean isNull() {
        return getValue() == NULL_VALUE;
    }
    
    protected abstract PropID getCurrentLotID();

    protected abstract void setVol(Long vol);


    @Override
    public String stringValue() {
        Long val = getValue();
        if (val == NULL_VALUE) {
            return "";
        }
        return NumberFormat.getIntegerInstance().format(val);
    }

    /**
     * Equal to one step, so clamping never gives zero; only a null value leads to NULL_VALUE.
     */
    protected Long getMinimum() {
        return getStepSize();
    }

    protected Long getMaximum() {
        // Without maxID there is no upper limit besides Long.MAX_VALUE.
        if (maxID == null) {
            return Long.MAX_VALUE;
        }
        long orderVol = (Long)node.getPropertyValue(maxID);

        // Round down to round lot size
        long rest = orderVol % getStepSize();
        return orderVol - rest;
    }

    protected Long getNextValue() {
        long next = getStepSize() + getValue();
        if (log.isTraceEnabled()) {
            getLog().trace("nextValue " + next);
        }
        // Returning null tells the spinner there is no next value. For example, with a step of 100
        // and a maximum of 1200, 1100 steps to 1200, while 1200 would give 1300 and so returns
        // null.
        if (next > getMaximum()) {
            return null;
        }
        return next;
    }

    protected Long getPreviousValue() {
        long next = getValue() - getStepSize();
        getLog().trace("prevValue " + next);
        // Likewise null below the minimum, so with a step of 100 the value 100 has no previous
        // value.
        if (next < getMinimum()) {
            return null;
        }
        return next;
    }

    public Long getStepSize() {
        PropID lotID = getCurrentLotID();
        Long stepSize = (Long)node.getPropertyValue(lotID);
        // A null lot value falls back to OrderNode.DEFAULT_ROUND_LOT_SIZE, so a step size is
        // always returned.
        if (stepSize == null) {
            stepSize = OrderNode.DEFAULT_ROUND_LOT_SIZE;
            if (getLog().isTraceEnabled()) {
                getLog().trace("{} property value is null. StepSize will be {} in property {}",
                new Object[]{lotID, stepSize, id});
            }
        }
        return stepSize;
    }

    @Override
    public void setValue(Long value) {
        Long oldValue = getValue();
        Long newValue;
        getLog().trace("On prop {} trying to set value to {} old value was {}", new Object[]{id, value, oldValue});
        // Setting the value it already has returns early, so no events are fired.
        if (oldValue.equals(value)) {
            return;
        }
        if (value == null) {
            newValue = (long) NULL_VALUE;
        } else {
            // With a step of 100 and a maximum of 1200, 50 becomes 100 and 5000 becomes 1200;
            // values in between go through snapLong when round is set.
            if (value < getMinimum()) {
                newValue = getMinimum();
                getLog().trace("{} less than Minimum newValue is {}", value, newValue);
            } else if (value > getMaximum()) {
                newValue = getMaximum();
                getLog().trace("{} bigger than Maximum newValue is {}", value, newValue);
            } else {
                if (round) {
                    newValue = TCUtilities.snapLong(value, getStepSize());
                } else {
                    newValue = value;
                }
            }
            // When the requested value was changed, the event reports the requested value as the
            // old value. Because old and new then differ, the event is not dropped, and editors
            // showing the typed text get corrected.
            if (!newValue.equals(value)) {
                oldValue = value;
                getLog().trace("{} snapped to {} lot property is {} stepSize {}",
                        new Object[] {value, newValue, getCurrentLotID(), getStepSize()});
            }

        }

        getLog().debug("Setting {} to {}, it used to be {}", new Object[]{id, newValue, oldValue});

        // The affected values are saved before setVol so that each affected property can be fired
        // with a real before/after pair.
        PropID[] affectedProps = getAffectedProps();
        Long[] oldAffectedValues = new Long[affectedProps.length];
        for (int i = 0; i < affectedProps.length; i++) {
            oldAffectedValues[i] = (Long)node.getPropertyValue(affectedProps[i]);
        }

        // This may cause events received by the #propertyChange listener
        setVol(newValue);
        // Read back after setVol so the event carries what was actually stored.
        newValue = getValue();

        node.fireProperty(id, oldValue, newValue);

        for (int i = 0; i < affectedProps.length; i++) {
            Long oldAValue = oldAffectedValues[i];
            Long newAValue = (Long)node.getPropertyValue(affectedProps[i]);
            node.fireProperty(affectedProps[i], oldAValue, newAValue);

        }
    }
    
    protected abstract PropID[] getAffectedProps();

    @Override
    public SpinnerNumberModel getModel() {
        return delegate;
    }

    protected abstract boolean isActive();
    
    /**
     * A drop in the maximum below the current value clamps the value through setValue, which fires
     * its own events. Any change to the value, the maximum or the lot size notifies spinners so
     * they re-read the limits computed here.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Ignore changes while this property is not active.
        if (!isActive()) {
            return;
        }

        boolean eventOnSelf = id.is(e);
        boolean eventOnMax = maxID != null && maxID.is(e);
        boolean eventOnLot = getCurrentLotID().is(e);
        if (eventOnMax) {
            long currentValue = getValue();
            long newMax = getMaximum();
            if (currentValue > newMax) {
                setValue(Long.valueOf(newMax));
            }
        }
        if (eventOnSelf || eventOnMax || eventOnLot) {
            delegate.fireEvent();
        }
    }



    /**
     * Every read goes back to the enclosing property, so the fields inherited from
     * SpinnerNumberModel are never used. The setters for limits and step size throw because those
     * values are always derived.
     */
    protected class LongSpinnerModel extends SpinnerNumberModel {
        
        @Override
        public Long getMaximum() {
            return AbstractVolPropertyW.this.getMaximum();
        }

        @Override
        public Long getMinimum() {
            return AbstractVolPropertyW.this.getMinimum();
        }

        @Override
        public Long getNextValue() {
            return AbstractVolPropertyW.this.getNextValue();
        }

        @Override
        public Long getNumber() {
            return getValue();
        }

        @Override
        public Long getPreviousValue() {
            return AbstractVolPropertyW.this.getPreviousValue();
        }

        @Override
        public Long getStepSize() {
            return AbstractVolPropertyW.this.getStepSize();
        }

        @Override
        public Long getValue() {
            return AbstractVolPropertyW.this.getValue();
        }

        @Override
        public void setMaximum(Comparable maximum) {
            throw new UnsupportedOperationException(
                    "Can't set maximum on Spinner Model, calculate getMaximum on the fly instead");
        }

        @Override
        public void setMinimum(Comparable minimum) {
            throw new UnsupportedOperationException(
                    "Can't set minimum on Spinner Model, calculate getMaximum on the fly instead");
        }

        @Override
        public void setStepSize(Number stepSize) {
            throw new UnsupportedOperationException(
                    "Can't set stepSize on Spinner Model, stepSize is determined by the lotID property");
        }
        
        @Override
        public void setValue(Object value) {
            getLog().debug("Spinner setting value to {} of class {}", value, value.getClass());
            if (!(value instanceof Long)) {
                throw new IllegalArgumentException("value is not long " +
                        "PropertyModel with PropID " + id);
            }
            AbstractVolPropertyW.this.setValue((Long)value);
            fireStateChanged();
        }

        /**
         * fireStateChanged is protected in the Swing base class, so this method lets the enclosing
         * property notify the spinners.
         */
        public void fireEvent() {
            super.fireStateChanged();
        }
    }

}
