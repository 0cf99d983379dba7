/*
 * Exposes a node's price as an integer spinner model. The inner model keeps no value or bounds of
 * its own and asks this property on every call. Its step in each direction is the node's next
 * price tick, or OrderNode.DEFAULT_PRICE_TICK when there is none. Spinner writes go to setValue,
 * which clamps the price to 0..Integer.MAX_VALUE, rounds nonzero prices through the node, and
 * stores the result. It then fires a price change event, plus a tick rule event when the rule
 * changed.
 */
package se.fennevik.tradingclient.common.nodes;

import javax.swing.SpinnerNumberModel;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.marketmodel.TickRule;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;

/** Non-String representation of the price property
 */
public class PricePropertyW<T extends TCAbstractNode> extends PriceProperty implements SpinnerNumberModelProvider {

    final IntegerSpinnerModel delegate = new IntegerSpinnerModel();

    public PricePropertyW(Lookup lu, PriceEditNode priceNode) {
        super(priceNode, lu);
    }

    protected void fireProperty(PropID prop, Object oldValue, Object newValue) {
         getNode().fireProperty(prop, oldValue, newValue);
     }

    public TCAbstractNode getNode() {
        return getPriceEditNode().getNode();
    }

    @Override
    public boolean canWrite() {
        // Reported as read-only; in this class the value changes through the spinner model, whose
        // setValue calls this property's setValue.
        return false;
    }

    @Override
    public Integer getValue() {
        return getPriceNode().getPrice();
    }

    private PriceEditNode getPriceEditNode() {
        // The cast holds because the only public constructor takes a PriceEditNode.
        return (PriceEditNode) getPriceNode();
    }

    @Override
    public String stringValue() {
        return TCUtilities.priceDataToDisplay(getValue(), getPriceNode().getOrderbookID());
    }

    @Override
    public SpinnerNumberModel getModel() {
        return delegate;
    }

    private Integer getMinimum() {
        return 0;
    }

    private Integer getMaximum() {
        return Integer.MAX_VALUE;
    }

    private Logger getLog() {
        return LoggerFactory.getLogger(getClass().getName());
    }

    /**
     * Returns the price tick in the given direction, or the default tick
     * if the node has none.
     */
    public Integer getStepSize(int upOrDown) {
        Integer price = getPriceNode().getNextPriceTick(upOrDown);
        // A null tick means the node cannot supply one for this direction, so the fixed default
        // step is used.
        if (price == null) {
            return OrderNode.DEFAULT_PRICE_TICK;
        }
        return price;
    }

    /***
     * If value is null, minimum price is implied.
     * Lower values are floored, higher ceiling to get a valid value.
     * Zero is not rounded.
     */
    @Override
    public void setValue(Integer price) {
        if (price == null) {
            price = getMinimum();
        }

        PriceEditNode node = getPriceEditNode();
        Integer oldValue = getValue();
        TickRule oldRule = node.getCurrentTickRule();

        if (price < getMinimum()) {
            price = getMinimum();
        }
        if (price > getMaximum()) {
            price = getMaximum();
        }
        // Zero is left as it is, so null input and clamped negatives both end up as exactly 0
        // whatever the tick rule.
        if (price != 0) {
            price = node.roundPrice(price);
        }

        node.setPrice(price);
        Integer newValue = getValue();
        TickRule newRule = node.getCurrentTickRule();

        fireProperty(getPriceNode().getPricePropID(), oldValue, newValue);
        // The tick rule event fires when the new rule differs from the old one, and also whenever
        // the new rule is null, even if the old one was null as well.
        if (newRule == null || !newRule.equals(oldRule)) {
            fireProperty(getPriceNode().getTickRulePropID(), oldRule, newRule);
        }
    }

    protected class IntegerSpinnerModel extends SpinnerNumberModel {
        public IntegerSpinnerModel() {

        }

        public Integer getMaximum() {
            return PricePropertyW.this.getMaximum();
        }

        public Integer getMinimum() {
            return PricePropertyW.this.getMinimum();
        }

        public Integer getNextValue() {
            // The sum is done in long so it cannot wrap. For example, a value of 2147483600 plus a
            // step of 100 gives 2147483700, which is above the maximum, so null is returned and
            // the spinner stops.
            long next = (long) getStepSize(PriceNode.UP) + getValue();
            if (next > getMaximum()) {
                return null;
            }
            return (int) next;
        }

        public Integer getNumber() {
            return getValue();
        }

        public Integer getPreviousValue() {
            // For example, a value of 5 with a down step of 10 gives -5, which is below the
            // minimum of 0, so null is returned.
            int next = getValue() - getStepSize(PriceNode.DOWN);
            if (next < getMinimum()) {
                return null;
            }
            return next;
        }

        public Integer getStepSize(int upOrDown) {
            return PricePropertyW.this.getStepSize(upOrDown);
        }

        public Integer getStepSize() {
            return getStepSize(PriceNode.UP);
        }

        public Integer getValue() {
            return PricePropertyW.this.getValue();
        }

        /**
         * Bounds and step come from the property and node on every call, so the setters reject
         * changes.
         */
        public void setMaximum(Comparable maximum) {
            throw new UnsupportedOperationException("Can't set maximum on Spinner Model, calculate getMaximum on the fly instead");
        }

        public void setMinimum(Comparable minimum) {
            throw new UnsupportedOperationException("Can't set minimum on Spinner Model, calculate getMaximum on the fly instead");
        }

        public void setStepSize(Number stepSize) {
            throw new UnsupportedOperationException("Can't set stepSize on Spinner Model, stepSize is determined by the tickRule property");
        }

        /**
         * If value is not an Integer an IllegalArgumentException is thrown
         *
         */
        public void setValue(Object value) {
            getLog().trace("Spinner setting value to " + value + " of class " + value.getClass());
            if (value instanceof Integer) {
                PricePropertyW.this.setValue((Integer) value);
                // Spinner listeners are told only after the node holds the new price and the
                // property events have been fired.
                fireStateChanged();
            } else {
                throw new IllegalArgumentException("value is not integer SpinnerModel for PropID " + id);
            }

        }

        public void fireEvent() {
            super.fireStateChanged();
        }
    }
}
