package se.fennevik.tradingclient.common.nodes;

/**
 * Two sided property combining two properties of the same value type.
 * Value and search value join the two sides with the given separator,
 * ie: '99.5 / 101.0'
 */
public class TwoSideProperty extends TCAbstractProperty<String> {
    final private TCAbstractProperty left;
    final private TCAbstractProperty right;
    final private String separator;

    public TwoSideProperty(PropID id, TCAbstractProperty left, TCAbstractProperty right, String separator) {
        super(id, String.class);
        // Both sides must share one value type. A mismatch is rejected when the property is
        // constructed.
        if (left.getValueType() != right.getValueType())
            throw new IllegalArgumentException("Left and right must have same valueType");
        this.separator = separator;
        this.left = left;
        this.right = right;
    }

    /**
     * The default separator gives values like "99.5 / 101.0".
     */
    public TwoSideProperty(PropID id, TCAbstractProperty left, TCAbstractProperty right) {
        this(id, left, right, " / ");
    }

    @Override
    public String getValue() {
        return stringValue();
    }

    @Override
    public String stringValue() {
        String leftStr = left.stringValue();
        String rightStr = right.stringValue();
        // One empty side still joins, e.g. "99.5 / ".
        if (leftStr.equals("") && rightStr.equals("")) {
            return "";  // If both are not set
        }
        return leftStr + separator + rightStr;
    }

    @Override
    public String searchValue() {
        // This always joins, so two empty sides give just the separator, " / ".
        return left.searchValue() + separator + right.searchValue();
    }
}
