/*
 * A component that presents its dialog when showDialog is called.
 */
package se.fennevik.tradingclient.main.components.util;

public interface SendTestDataPanel {

    public void showDialog();
}
