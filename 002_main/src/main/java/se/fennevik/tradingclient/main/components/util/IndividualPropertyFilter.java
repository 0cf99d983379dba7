/*
 * A PropertyFilter bound to a single property, which it identifies through getPropID.
 */
package se.fennevik.tradingclient.main.components.util;

import se.fennevik.tradingclient.common.nodes.PropID;

public interface IndividualPropertyFilter extends PropertyFilter {
    PropID getPropID();
}
