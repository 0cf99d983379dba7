package se.fennevik.tradingclient.main.docs;

import org.openide.util.HelpCtx;

/**
 * A component with its own help page. The help id of every implementor found in the default
 * lookup is served by HtmlHelpRequestHttpListener as the page &lt;id&gt;.html.
 */
public interface ContextBasedComponent {

    HelpCtx getHelpCtx();
}
