/*
 * Builds and applies a table-row filter from one name and value pair, and accepts a node when any
 * matched property passes. parsePropFilter strips an optional operator prefix from the value. It
 * then finds every property of a template node whose display or table name matches the lowercased
 * name, by prefix when the name ends in '*', and creates one per-property filter for each, keyed
 * by property ID. The nested filters compare case-insensitively: numeric and date properties by
 * parsed number, others by equality, substring or lexical order. accept looks up each keyed
 * property on the row node and stops at the first one that passes.
 */
package se.fennevik.tradingclient.main.components.util;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;

public class OrFilter implements TableFilter {

    private static final Logger log = LoggerFactory.getLogger(OrFilter.class.getName());
    /**
     * One filter per matched property ID, and a row passes if any of them accepts its property.
     * The HashMap has no fixed order, which changes only the order in toString, not the result of
     * accept.
     */
    private final Map<PropID, IndividualPropertyFilter> propFilters;
    private final String originalExpression;

    /**
     * An OrFilter can only be created by {@code parsePropFilter}
     *
     * @param fieldFilters a non-empty map of filters
     */
    private OrFilter(Map<PropID, IndividualPropertyFilter> fieldFilters, String abbrevationName, String value) {
        propFilters = fieldFilters;
        // Keeps the raw text as the lowercased name without any '*' plus the value with its
        // operator, e.g. name "Price*" and value ">5" give "price>5".
        originalExpression = abbrevationName + value;
    }

    public String getShortDescription() {
        return toString();
    }

    public boolean isError() {
        // Parse failures are thrown from parsePropFilter, the only caller of the private
        // constructor, so a constructed OrFilter reports no error.
        return false;
    }

    public String toText() {
        return originalExpression;
    }

    @Override
    public String toString() {
        // Joins each property filter's text with " or ", e.g. "Price:>5 or Bid:>5".
        StringBuilder sb = new StringBuilder(propFilters.values().size() * 8);
        Iterator<IndividualPropertyFilter> it = propFilters.values().iterator();
        while (it.hasNext()) {
            IndividualPropertyFilter filter = it.next();
            sb.append(filter.toString());
            if (it.hasNext()) {
                sb.append(" or ");
            }
        }
        return sb.toString();
    }

    public boolean accept(Object o) {
        // The argument must be a TCAbstractNode; any other type fails with ClassCastException.
        TCAbstractNode node = (TCAbstractNode) o;

        // A property the node lacks is skipped, and the remaining properties are still tried.
        for (PropID id : propFilters.keySet()) {
            TCAbstractProperty np = node.getPropertyOrNull(id);
            if (np == null) { //the property does not exist in the node.
                continue;
            }

            PropertyFilter pf = propFilters.get(id);
            if (pf.accept(np)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expects condition[0] to hold the property name and condition[1] the value with an optional
     * operator prefix, and lowercases condition[0] in the caller's array. An exception from a
     * filter constructor for any one matched property aborts the whole parse.
     */
    protected static OrFilter parsePropFilter(String[] condition, TCAbstractNode dummyNode)
            throws ParseException, IllegalArgumentException {

        condition[0] = condition[0].toLowerCase();

        log.debug("Prop Str {}", condition[0]);
        log.debug("Value Str {}", condition[1]);

        String baseValue = condition[1];
        String operation = ":";
        String value = baseValue;
        // Two-character operators are tested first so that ">=5" is read as ">=" and "5", not as
        // ">" and "=5". With no prefix the operation stays ":", which means numeric equality or a
        // substring match.
        if (value.startsWith(">=") || value.startsWith("<=") || value.startsWith("<>")) {
            operation = value.substring(0, 2);
            value = value.substring(2);
        } else if (value.startsWith(">") || value.startsWith("<") || value.startsWith("=")) {
            operation = value.substring(0, 1);
            value = value.substring(1);
        }

        // The template node supplies only property names, IDs and value types; row values are read
        // later in accept.
        List<TCAbstractProperty> allProperties = dummyNode.getAllProperties();
        Map<PropID, IndividualPropertyFilter> ipfs = new HashMap<PropID, IndividualPropertyFilter>();
        boolean foundMatchingProperty = false;
        boolean isWildcard = condition[0].endsWith("*");
        // a trailing '*' matches property names by prefix
        String searchString = isWildcard ? condition[0].substring(0, condition[0].length() - 1) : condition[0];
        for (TCAbstractProperty np : allProperties) {
            String displayName = np.getDisplayName().toLowerCase();
            String tableName = np.getTableDisplayName().toLowerCase();
            // An exact match applies without a wildcard and a prefix match with one, against
            // either the display name or the table name, e.g. "pri*" matches both "price" and
            // "priority".
            if ((!isWildcard && (displayName.equals(searchString) || tableName.equals(searchString)))
                    || ((isWildcard && (displayName.startsWith(searchString) || tableName.startsWith(searchString))))) {
                        IndividualPropertyFilter ipf;

                        foundMatchingProperty = true;
                        TCAbstractProperty prop = np;
                        log.trace("Found Matching property {} will create a filter based on {}", np.getDisplayName(), value);

                        // Ordering operators work on numbers and on text; XXXThanFilter picks the
                        // mode from the property's value type.
                        if (operation.equals(">")
                                || operation.equals(">=")
                                || operation.equals("<")
                                || operation.equals("<=")) {

                            ipf = new XXXThanFilter(prop, value, operation);
                        } else if (operation.equals("=")
                                || operation.equals("<>")) {

                            // '=' and '<>' compare numeric properties by value and all others by
                            // case-insensitive text.
                            if (Number.class.isAssignableFrom(np.getValueType())) {
                                ipf = new NumericEqualsFilter(prop, value, operation);
                            } else {
                                ipf = new StringEqualsFilter(prop, value, operation);
                            }

                        } else if (Number.class.isAssignableFrom(np.getValueType())) {
                            // Without an operator prefix a numeric property gets an equality test,
                            // and any other property gets a test for containing the value.
                            ipf = new NumericEqualsFilter(prop, value, operation);
                        } else {
                            ipf = new ContainsFilter(prop, value);
                        }
                        // A duplicate ID would replace the earlier filter, so each property keeps
                        // one filter.
                        ipfs.put(prop.getID(), ipf);
                    }
        }

        // Fails when no property name matches, so an unknown name reaches the caller as an error
        // instead of a filter that rejects every row.
        if (!foundMatchingProperty) {
            throw new IllegalArgumentException("No property matches " + condition[0]);
        } else if (ipfs.isEmpty()) {
            throw new IllegalArgumentException("Operator " + operation + " can only be applied to numeric properties");
        }
        return new OrFilter(ipfs, searchString, condition[1]);

    }

    /**
     * Shared base holding the template property, the lowercased value to match and the operator
     * text; subclasses implement accept against each row's property.
     */
    private static abstract class MyFilter implements IndividualPropertyFilter {

        final TCAbstractProperty templateProp;
        final String toMatch;
        final String op;

        MyFilter(TCAbstractProperty np, String o, String op) {
            if (np == null) {
                throw new IllegalArgumentException("property can't be null in StartWithFilter operation was:" + op);
            }
            templateProp = np;
            // Lowercasing here lets the string filters compare against lowercased row values.
            toMatch = o.toLowerCase();
            this.op = op;
        }

        public PropID getPropID() {
            return templateProp.getID();
        }

        @Override
        public String toString() {
            String name = templateProp.getDisplayName();
            // Names and values that contain spaces are quoted, e.g. "'Last Price':>10";
            // ContainsFilter's empty operator gives "Name:abc".
            if (name.contains(" ")) {
                name = "'" + name + "'";
            }
            String value = toMatch;
            if (value.contains(" ")) {
                value = "'" + value + "'";
            }

            return name + ":" + op + value;
        }
    }

    /**
     * Equality or inequality on numbers, where dates compare in whole seconds.
     */
    private static class NumericEqualsFilter extends MyFilter {

        private final Number n;
        private final boolean isNegate;

        public NumericEqualsFilter(TCAbstractProperty np, String value, String operator) throws ParseException, IllegalArgumentException {
            super(np, value, operator);
            this.isNegate = operator.equals("<>");
            log.trace("Creating == filter for property {} value={}", np.getDisplayName(), value);
            // These checks run at construction, so an invalid expression fails in parsePropFilter
            // rather than on each row.
            if (!Number.class.isAssignableFrom(np.getValueType())) {
                log.info("Property {} valueType is ''{}'' which is not a subclass of Number. An IllegalArgumentException will be thrown", np.getID(), np.getValueType());
                throw new IllegalArgumentException("Property '" + np.getDisplayName() + "' is not a Numeric Property");
            }

            if (!np.isParseStringSupported()) {
                log.info("Property {} does not support parsing of string into Number. An IllegalArgumentException will be thrown", np.getID());
                throw new IllegalArgumentException("Property '" + np.getDisplayName() + "' don't support the = operator");
            }
            try {
                n = (Number) np.parseString(value);
            } catch (ParseException e) {
                log.info("{} could not be parsed into a Number for property {}", value, np.getDisplayName());
                // Re-thrown with the property name in the message, keeping the original error
                // offset.
                ParseException pe = new ParseException(value + " could not be parsed into a Number for property " + np.getDisplayName(), e.getErrorOffset());
                throw pe;
            }
        }

        @Override
        public final boolean accept(TCAbstractProperty property) {
            try {
                Number val = (Number) property.getValue();
                // Dates are compared in whole seconds by dividing the millisecond value by 1000,
                // so 1500 and 1999 both become 1 and count as equal.
                if (property.isDate()) {
                    if (isNegate) {
                        return val.longValue() / 1000 != n.longValue() / 1000;
                    } else {
                        return val.longValue() / 1000 == n.longValue() / 1000;
                    }
                } else if (isNegate) {
                    return val.doubleValue() != n.doubleValue();
                } else {
                    return val.doubleValue() == n.doubleValue();
                }
            } catch (Exception e) {
                // Any failure, such as a null value or one that is not a Number, is logged and
                // rejects the row.
                log.warn("Error in NumericEqualsFilter ", e);
                return false;
            }
        }
    }

    /**
     * Case-insensitive equality ('=') or inequality ('<>') against the property's search value; a
     * null search value fails both.
     */
    private static class StringEqualsFilter extends MyFilter {

        private final boolean isNegate;

        StringEqualsFilter(TCAbstractProperty np, String o, String operator) {
            super(np, o, operator);
            this.isNegate = operator.equals("<>");
        }

        @Override
        public boolean accept(TCAbstractProperty property) {

            final String searchVal = property.searchValue();
            if (searchVal == null) {
                return false;
            }

            final String propVal = property.searchValue();
            if (propVal == null) {
                return false;
            }
            if (log.isTraceEnabled()) {
                log.trace("In accept EqualFilter check if " + toMatch + " equals " + propVal);
            }

            if (isNegate) {
                return !toMatch.equalsIgnoreCase(propVal);
            } else {
                return (toMatch.equalsIgnoreCase(propVal));
            }
        }
    }

    /**
     * Case-insensitive prefix test against the row's search value.
     */
    private static class StartsWithFilter extends MyFilter {

        StartsWithFilter(TCAbstractProperty np, String value) {
            super(np, value, "");
        }

        @Override
        public boolean accept(TCAbstractProperty property) {

            final String searchVal = property.searchValue();
            if (searchVal == null) {
                return false;
            }

            final String propVal = searchVal.toLowerCase();
            if (propVal == null) {
                return false;
            }

            return propVal.toLowerCase().startsWith(toMatch);
        }
    }

    /**
     * Case-insensitive substring test; an empty value matches every row whose search value is
     * non-null, since every string contains "".
     */
    private static class ContainsFilter extends MyFilter {

        ContainsFilter(TCAbstractProperty np, String value) {
            super(np, value, "");
        }

        @Override
        public boolean accept(TCAbstractProperty property) {

            final String searchVal = property.searchValue();
            if (searchVal == null) {
                return false;
            }

            final String propVal = searchVal.toLowerCase();
            if (propVal == null) {
                return false;
            }

            return propVal.toLowerCase().contains(toMatch);
        }
    }

    /**
     * Ordering filter where mult is 1 for '>' and '>=' and -1 for '<' and '<='. Multiplying both
     * sides by mult lets a single greater-than test serve both directions.
     */
    private static class XXXThanFilter extends MyFilter {

        private String stringValue;
        private Number numberValue;
        private final int mult;
        private final boolean includeEqual;
        private boolean isNumeric;

        XXXThanFilter(TCAbstractProperty np, String value, String operation) throws ParseException, IllegalArgumentException {
            super(np, value, operation);
            log.trace("Creating " + operation + " filter for property " + np.getDisplayName() + " value=" + value);
            if (operation.equals(">")) {
                mult = 1;
                includeEqual = false;
            } else if (operation.equals(">=")) {
                mult = 1;
                includeEqual = true;
            } else if (operation.equals("<")) {
                mult = -1;
                includeEqual = false;
            } else if (operation.equals("<=")) {
                mult = -1;
                includeEqual = true;
            } else {
                throw new IllegalArgumentException(operation + "doesn't start with > or <");
            }

            // Numeric properties parse the value once here, and all other properties fall back to
            // text ordering.
            if (Number.class.isAssignableFrom(np.getValueType())) {
                if (!np.isParseStringSupported()) {
                    log.info("Property " + np.getID() + " does not support parsing of string into Number");
                    throw new IllegalArgumentException("Property '" + np.getDisplayName() + "' don't support the " + operation + " operator");
                }
                try {
                    numberValue = (Number) np.parseString(value);
                } catch (ParseException e) {
                    log.info(value + " could not be parsed into a Number for property '" + np.getDisplayName() + "'");
                    ParseException pe = new ParseException(value + " could not be parsed into a Number for property " + np.getDisplayName(), e.getErrorOffset());
                    throw pe;
                }
                isNumeric = true;
            } else {
                // For text properties the template property's own string value must be non-null,
                // or construction fails below.
                stringValue = np.stringValue();
                isNumeric = false;
            }

            if (stringValue == null && numberValue == null) {
                throw new IllegalArgumentException("Property '" + np.getDisplayName() + "' has no string or number value to compare with!");
            }
        }

        @Override
        public final boolean accept(TCAbstractProperty property) {
            if (isNumeric) {
                return acceptNumeric(property);
            }
            return acceptString(property);
        }

        private boolean acceptNumeric(TCAbstractProperty property) {
            try {
                Number val = (Number) property.getValue();
                if (property.isDate()) {
                    if (includeEqual) {
                        // Example for '<' on a date: val 900 and limit 1500 give -900/1000 = 0 and
                        // -1500/1000 = -1, and 0 > -1 accepts the row.
                        return ((val.longValue() * mult) / 1000) >= ((numberValue.longValue() * mult) / 1000);
                    } else {
                        return (val.longValue() * mult) / 1000 > (numberValue.longValue() * mult) / 1000;
                    }
                } else {
                    if (includeEqual) {
                        // Example for '<=': val 5 and limit 5 give -5 >= -5, so equal values pass.
                        return (val.doubleValue() * mult) >= (numberValue.doubleValue() * mult);
                    } else {
                        return (val.doubleValue() * mult) > (numberValue.doubleValue() * mult);
                    }
                }
            } catch (Exception e) {
                log.warn("Error in XXXThanFilter ", e);
                return false;
            }
        }

        private boolean acceptString(TCAbstractProperty property) {

            String rowValue = property.stringValue();
            if (rowValue == null) {
                return false;
            }
            // Each row's lowercased text replaces stringValue before it is compared with toMatch.
            stringValue = rowValue.toLowerCase();
            // toMatch.compareTo(row) is negative when the row sorts after the value. With value
            // "b" and row "c", '>' gives -1 * 1 < 0 and accepts, while '<' gives -1 * -1 = 1 and
            // rejects.
            int comparisonResult = (toMatch.compareTo(stringValue) * mult);
            return ((comparisonResult < 0) || ((comparisonResult == 0) && includeEqual));
        }
    }
}
