package se.fennevik.tradingclient.main.excelcombridge.basic;

import com.jacob.com.Dispatch;
import com.jacob.com.InvocationProxy;
import com.jacob.com.LibraryLoader;
import com.jacob.com.Variant;

import java.io.File;

import org.apache.commons.lang3.SystemUtils;
import org.openide.modules.InstalledFileLocator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.main.excelcombridge.model.objects.Application;

/**
 * The JACOB calls behind the wrapped Excel objects. JACOB's native library exists only on
 * Windows; it is loaded by the first of these calls.
 */
public class ExcelBasicOperations {

	private static final Logger log = LoggerFactory.getLogger(ExcelBasicOperations.class);

	public static Variant getProperty(Dispatch excelObject, String property) {
		return Dispatch.get(excelObject, property);
	}

	/**
	 * Reads a property that takes arguments, such as Range("A1:B2") or Item(2, 3); argCount is
	 * the number of arguments.
	 */
	public static Variant invokeProperty(Dispatch excelObject, String property, Object[] args, int argCount) {
		return Dispatch.invoke(excelObject, property, Dispatch.Get, args, new int[argCount]);
	}

	public static void setProperty(Dispatch excelObject, String property, Variant value) {
		Dispatch.put(excelObject, property, value);
	}

	public static Variant callMethod(Dispatch excelObject, String method) {
		return Dispatch.call(excelObject, method);
	}

	public static Variant callMethod(Dispatch excelObject, String method, Variant arg) {
		return Dispatch.call(excelObject, method, arg);
	}

	/**
	 * On Windows, points JACOB at the native library shipped in the module's lib folder, when it
	 * is there and no path was given on the command line; otherwise JACOB looks on
	 * java.library.path. Elsewhere it does nothing.
	 */
	public static void initJacobLib() {
		if (!SystemUtils.IS_OS_WINDOWS || System.getProperty(LibraryLoader.JACOB_DLL_PATH) != null) {
			return;
		}
		File dll = InstalledFileLocator.getDefault().locate("modules/lib/" + LibraryLoader.getPreferredDLLName() + ".dll",
				"se.fennevik.tradingclient.main", false);
		if (dll != null) {
			System.setProperty(LibraryLoader.JACOB_DLL_PATH, dll.getAbsolutePath());
		}
		log.info("JACOB library {}", dll != null ? dll : "from java.library.path");
	}

	/**
	 * Event sink of the Excel application: passes every event to the listeners registered with
	 * {@link Application}.
	 */
	public static class ExcelEvents extends InvocationProxy {

		private final String appId;

		public ExcelEvents(String appId) {
			this.appId = appId;
		}

		@Override
		public Variant invoke(String methodName, Variant[] targetParameters) {
			log.trace("{} event {}", appId, methodName);
			Application.fireEvent(methodName, targetParameters);
			return null;
		}
	}
}
