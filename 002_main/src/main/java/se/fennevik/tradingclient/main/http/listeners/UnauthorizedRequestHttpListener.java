/*
 * Checks the auth parameter of each incoming hyperlink HTTP request against the credential stored
 * in the HTTP server preferences. inform compares the two values. On a mismatch it posts a status
 * message, raises a low-priority notification through the RequestNotificationDisplayer found in
 * the default Lookup, and answers unauthorized. Otherwise it answers OK.
 */
package se.fennevik.tradingclient.main.http.listeners;

import java.awt.event.ActionListener;

import javax.swing.Icon;

import org.openide.awt.NotificationDisplayer;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;

import se.fennevik.cf.http.HttpHeaderParser;
import se.fennevik.cf.http.HttpServerResponse;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.util.RequestNotificationDisplayer;
import se.fennevik.tradingclient.main.settings.SettingsUtil;

public class UnauthorizedRequestHttpListener extends BaseRequestHttpListener {

	private Icon NOTIFY_ICON = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/main/resources/not_auth_hyperlink16.png", true);

	private static final String AUTH_PARAM = "auth";

	@Override
	public HttpServerResponse inform(HttpHeaderParser.HttpInfo reqData) {
		String requiredAuth = getServerCredential();

		// A request without an auth parameter yields null here, which never equals the stored
		// credential, so it is rejected.
		if (!requiredAuth.equals(reqData.params.get(AUTH_PARAM))) {
			TCUtilities.showStatusMsg("Received unauthorized Hyperlink request");
			final String pwd = (String) reqData.params.get(AUTH_PARAM);
			notifyUnauthorized(pwd);

			return HttpServerResponse.UNAUTHORIZED_RESPONSE;
		} else {
			return HttpServerResponse.OK_RESPONSE;
		}
	}

	private String getServerCredential() {
		// If the first key is unset, the second key is read with a built-in default, so the result
		// is never null and the equals call in inform cannot fail.
		String credential = SettingsUtil.getHTTPServerPref().get("scs.httpServer.credential", null);
		if (credential == null) {
			credential = SettingsUtil.getHTTPServerPref().get("scs.httpServer.credencial", "secret");
		}
		return credential;
	}

	void notifyUnauthorized(String pwd) {
		String title = "Unauthorized hyperlink request";
		String message = pwd + " is not correct password, check Hyperlink settings";
		final ActionListener listener = null;
		final NotificationDisplayer.Priority priority = NotificationDisplayer.Priority.LOW;
		
		RequestNotificationDisplayer notificationDisplayer = Lookup.getDefault().lookup(RequestNotificationDisplayer.class);
		notificationDisplayer.notify(title, NOTIFY_ICON, message, listener, priority);
	}
}
