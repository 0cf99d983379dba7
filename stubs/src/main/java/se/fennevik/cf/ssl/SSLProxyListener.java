// Stand-in for the maker's connection library (se.fennevik.cf.ssl), written from the project's call sites.
package se.fennevik.cf.ssl;

import javax.net.ssl.HandshakeCompletedListener;

/** Events of an SSLProxy. */
public interface SSLProxyListener extends HandshakeCompletedListener {

    void portBounded(SSLProxy proxy);

    void connected(SSLProxy proxy, String detail);

    void disconnected(SSLProxy proxy, String detail);

    void error(SSLProxy proxy, Exception exception);

    void stopped(SSLProxy proxy);
}
