/*
 * Turns a free-text filter expression into a row filter for table nodes. Terms containing a colon
 * become per-property OrFilters. All terms without a colon share one ContainsFilter, which is
 * matched case-insensitively against the searchValue of every property. A node passes when every
 * OrFilter accepts it and, if there are bare terms, when at least one of its properties contains
 * at least one of them. Nodes that ignore filters always pass. parse returns null for blank input
 * and an ErrorFilter when parsing throws.
 */
package se.fennevik.tradingclient.main.components.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.netbeans.swing.etable.QuickFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;

public class AndFilter implements QuickFilter, TableFilter{

    private final List<OrFilter> filters;
    private final PropertyFilter generalFilter;
    private final static Logger log = LoggerFactory.getLogger(AndFilter.class.getName());
    private final String originalExpression;

    private AndFilter(List<OrFilter> filters, PropertyFilter general, String originalExpression){
        this.filters = filters;
        this.generalFilter = general;
        this.originalExpression = originalExpression;
    }
    public String getShortDescription() {
        return toString();
    }

    public boolean isError() {
        return false;
    }

    public String toText() {
        return originalExpression;
    }

    /**
     * The object must be a TCAbstractNode, since the cast fails otherwise. Field filters are
     * checked first and the first failing one rejects the node. Then any single property matching
     * the general filter accepts it.
     */
    public boolean accept(Object o) {
        TCAbstractNode node = (TCAbstractNode) o;

        if (node.ignoreFilters())
            return true;

        for(OrFilter nf : filters) {
            boolean passed = nf.accept(node);
            if(!passed) {
                return false;
            }
        }

        // Without bare terms only the field filters count. With no field filters either, every
        // node passes.
        if(generalFilter == null) {
            return true;
        }
        else {
            List<TCAbstractProperty> l = node.getAllProperties();
            for(TCAbstractProperty np : l) {
               boolean ok = generalFilter.accept(np);
               if(ok) {
                   return true;
               }
            }
            return false;
        }
    }

    /**
     * For example, field filters a and b with bare terms x and y give "a and b and x or y".
     * Without bare terms the trailing " and " (5 characters) is cut, and "Empty Filter" appears
     * only when there are no filters at all.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();

        for(OrFilter pf : filters) {
            sb.append(pf.toString()).append(" and ");
        }

        if(generalFilter != null) {
            sb.append(generalFilter.toString());
        }
        else {
            String s = sb.toString();
            if(s.endsWith(" and ")) {
                return s.substring(0, s.length() - 5);
            }
        }

        if(sb.length() == 0) {
            sb.append("Empty Filter");
        }
        return sb.toString();
    }

    /**
     * Blank or whitespace-only input yields null rather than an empty AndFilter. The original
     * expression is kept so that toText can return it unchanged.
     */
    public static TableFilter parse(String expression, TCAbstractNode dummyNode) {
        if(expression.trim().equals("")) {
            return null;
        }
        
        try {
            List<String> args = FilterStringParser.parse(expression);

            log.trace("We have {} sub expression in filter", args.size());

            List<OrFilter> fieldFilters = new ArrayList<OrFilter>();
            ContainsFilter cf = null;

            for(String s : args) {
                if(s.contains(":")) {

                    // The split happens before "@colon@" is turned back into ":", so values can
                    // contain literal colons. For example, "time:10@colon@30" becomes ["time",
                    // "10:30"]. A term like "a:" splits to ["a"], fails the length check and is
                    // silently dropped.
                    String[] pair = s.split(":");
                    //Workaround for the colon character
                    for(int i = 0; i < pair.length; i++)
                        pair[i] = pair[i].replaceAll("@colon@", ":");
                    
                    if(pair.length >= 2) {
                        OrFilter pf = OrFilter.parsePropFilter(pair, dummyNode);
                        // A property name that parsePropFilter cannot resolve is logged and
                        // skipped. The remaining terms still form a working filter.
                        if(pf != null) {
                            fieldFilters.add(pf);
                        }
                        else {
                            log.debug("No property found matching string {} filter will not work", pair[0]);
                        }
                    }
                }
                else {
                    //Workaround for the colon character
                    s = s.replaceAll("@colon@", ":");
                    // One shared ContainsFilter collects all bare terms, which makes them
                    // alternatives (OR) rather than all being required.
                    if(cf == null) {
                        cf = new ContainsFilter();
                    }
                    cf.addString(s);
                }
            }
        
            return new AndFilter(fieldFilters, cf, expression);

        } catch(Exception e) {
            // Any exception during parsing produces an ErrorFilter that carries the expression and
            // the cause, instead of propagating.
            log.info("Failed to create filter from text " + expression + " " + e.getClass() + " " + e.getMessage(),e);
            return new ErrorFilter(expression, e);
        }
    }
    
     /**
      * Stores its terms in lower case and lower-cases each property value, so matching ignores
      * case. A property whose searchValue is null never matches, and the first term found in the
      * value accepts the property.
      */
     static class ContainsFilter implements PropertyFilter {

        final ArrayList<String> al = new ArrayList<String>();

        void addString(String s) {
            al.add(s.toLowerCase());
        }

        public boolean accept(TCAbstractProperty property) {
            String propVal = property.searchValue();

            if(propVal == null) {
                return false;
            }
            else {
                propVal = propVal.toLowerCase();
                for(String s : al) {
                    if(propVal.contains(s)) {
                        // The isTraceEnabled check avoids building the argument array when trace
                        // logging is off.
                        if(log.isTraceEnabled()) {
                            log.trace("Property:{} searchValue:{} contains:{} is true", new Object[]{property.getID(), propVal, s});
                        }
                        return true;
                    }
                    else {
                        if(log.isTraceEnabled()) {
                            log.trace("Property:{} searchValue:{} contains:{} is false", new Object[]{property.getID(), propVal, s});
                        }
                    }
                }
            }

            return false;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();

            Iterator<String> it = al.iterator();

            while(it.hasNext()) {
                sb.append(it.next());
                if(it.hasNext()) {
                    sb.append(" or ");
                }
            }
            return sb.toString();
        }
    }
}
