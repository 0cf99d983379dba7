/*
 * Represents a filter expression that caused the given exception: it accepts every object, reports
 * itself as an error with the exception message, and returns the original text.
 */
package se.fennevik.tradingclient.main.components.util;

class ErrorFilter implements TableFilter {

    private final String badExpression;
    private final Exception excep;

    ErrorFilter(String badExpression, Exception excep) {
        this.badExpression = badExpression;
        this.excep = excep;
    }

    public String getShortDescription() {
        return "Bad Filter:" + excep.getMessage();
    }

    public boolean isError() {
        return true;
    }

    public String toText() {
        return badExpression;
    }

    public boolean accept(Object o) {
        return true;
    }
}
