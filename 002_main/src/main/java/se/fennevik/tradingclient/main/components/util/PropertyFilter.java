/*
 * Decides whether a single property passes a condition, and toString describes that condition.
 */
package se.fennevik.tradingclient.main.components.util;

import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;

public interface PropertyFilter {

    public boolean accept(TCAbstractProperty property);

    public String toString();
}
