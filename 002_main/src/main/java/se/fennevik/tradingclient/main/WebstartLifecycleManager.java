/*
 * Forwards exit, saveAll and markForRestart to another LifecycleManager taken from the default
 * Lookup. The exception is Java Web Start, where markForRestart only sets a flag. relaunchIfNeeded
 * reads that flag and, if it is set, reaches the JNLP BasicService through reflection and asks it
 * to open master.jnlp under the application's code base. exit does not call relaunchIfNeeded, so a
 * caller must invoke it on this same instance, since the flag lives in the instance.
 */
package se.fennevik.tradingclient.main;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.JOptionPane;

import org.openide.LifecycleManager;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.util.MessageUtil;

public class WebstartLifecycleManager extends LifecycleManager {

	/**
	 * Stays null when the lookup holds no manager of another type, and then every forwarded call
	 * ends in a NullPointerException.
	 */
	final LifecycleManager delegate;
	// Set by markForRestart when running under Java Web Start; checked by relaunchIfNeeded.
	private boolean webstartRestartOnExit = false;
	private static final Logger log = LoggerFactory.getLogger(WebstartLifecycleManager.class.getName());
	
	public WebstartLifecycleManager() {
		super();
		// Taken once at construction, so later changes to the default manager are not picked up.
		// This manager is registered ahead of the platform's, so the delegate is the first other one.
		LifecycleManager other = null;
		for (Lookup.Item<LifecycleManager> item : Lookup.getDefault().lookupResult(LifecycleManager.class).allItems()) {
			// The null check keeps the first match; the loop still walks the remaining items
			// without using them.
			if (other == null && item.getType() != WebstartLifecycleManager.class) {
				other = item.getInstance();
			}
		}
		delegate = other;
	}

	@Override
	public void exit() {
		log.debug("Calling exit with webstartRestartOnExit={}", webstartRestartOnExit);
		log.info("Calling exit on delegate. Thread {}", Thread.currentThread().getName());
		delegate.exit();
	}

	@Override
	public void saveAll() {
		log.info("Calling saveAll");
		delegate.saveAll();
	}
	
	private void restartWebstart() {
        Object bs=null;
        URL url;
        // Retrieve basic service.
		try {
			// Loaded by name so the JNLP API is not needed at compile time; when the class or
			// service is absent, the catch shows an error dialog instead of restarting.
			Class serviceManager = Class.forName("javax.jnlp.ServiceManager");
			Method m = serviceManager.getDeclaredMethod("lookup", String.class);
			bs = m.invoke(serviceManager, "javax.jnlp.BasicService");
			url = null;
		} catch (Exception ex) {
			MessageUtil.showErrorDialog(NbBundle.getMessage(getClass(), "WebstartLifecycleManager.errorDlgMsg"));
			log.error("Failed to restart webstart ", ex);
			return;
		}

		// Any failure from here on, including a malformed URL, is reported with the exception text
		// in a message dialog.
		try {
			Method m = bs.getClass().getDeclaredMethod("getCodeBase");
			url = (URL)m.invoke(bs);
	        url = new URL(url.toString() + "/master.jnlp");
	        // If the service reports no browser support, nothing is opened and no message is
	        // shown.
	        if (url != null && isWebBrowserSupported(bs)) {
	            log.info("Restarting Webstart Client opening url {}", url);
	            showDocument(bs, url);

	        }
		} catch (Exception e) {
			MessageUtil.show(NbBundle.getMessage(getClass(), "WebstartLifecycleManager.errorDlgMsgWithException", e), JOptionPane.ERROR_MESSAGE);
			log.error("Failed to restart webstart ", e);
		}

	}

	@Override
	public void markForRestart() throws UnsupportedOperationException {
		// The Java Web Start launcher sets this property; any other launch uses the delegate's own
		// restart handling.
		if (System.getProperty("javawebstart.version") != null) {
			webstartRestartOnExit = true;
		} else {
			delegate.markForRestart();
		}
		
	}

	private boolean isWebBrowserSupported(Object bs) throws
			IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		Method m = bs.getClass().getMethod("isWebBrowserSupported");
		Boolean b = (Boolean)m.invoke(bs);
		return b.booleanValue();
	}

	private void showDocument(Object bs, URL url) throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		Method m = bs.getClass().getMethod("showDocument", java.net.URL.class);
		m.invoke(bs, url);
	}

	/**
	 * Relaunches Webstart if a restart was requested.
	 */
	public void relaunchIfNeeded() {
		log.info("relaunchIfNeeded Called.");
		if (webstartRestartOnExit) {
			log.info("Trying to restart Webstart");
			this.restartWebstart();
		}
	}


}
