/*
 * Implemented by anything ResetAction should reset.
 */
package se.fennevik.tradingclient.common.actions;

public interface Resetable {
    public void reset();
}
