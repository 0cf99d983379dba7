/*
 * Listener with one callback that receives a CheckChangeEvent whenever a check state changes.
 */
package se.fennevik.tradingclient.main.components.util.checkboxTree;

import java.util.EventListener;

interface CheckChangeEventListener extends EventListener {

    void checkStateChanged(CheckChangeEvent event);
}
