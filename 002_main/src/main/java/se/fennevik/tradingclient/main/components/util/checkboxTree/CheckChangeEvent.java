/*
 * Event that carries only its source and is delivered to CheckChangeEventListener.
 */
package se.fennevik.tradingclient.main.components.util.checkboxTree;

import java.util.EventObject;

class CheckChangeEvent extends EventObject {

	private static final long serialVersionUID = -8100230309044193368L;

	public CheckChangeEvent(final Object source) {
        super(source);
    }
}
