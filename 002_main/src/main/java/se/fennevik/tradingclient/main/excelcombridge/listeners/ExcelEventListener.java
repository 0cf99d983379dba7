/*
 * Contract for Excel COM event handlers: each handler is asked first whether it handles an event
 * name.
 */
package se.fennevik.tradingclient.main.excelcombridge.listeners;

import com.jacob.com.Variant;

public interface ExcelEventListener {

	boolean listensTo(String eventName);

	void invoke(String methodName, Variant[] rgvt);

}
