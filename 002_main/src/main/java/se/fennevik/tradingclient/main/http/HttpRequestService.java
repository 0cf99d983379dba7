package se.fennevik.tradingclient.main.http;

public interface HttpRequestService {

    /** Property to set which port to listen on. */
    public static final String HTTP_SERVER_PORT = "scs.httpServer.port";

    /** Default port used for local http server if not set in configuration. */
    public static final int DEFAULT_HTTP_SERVER_PORT = 8018;

    /** Property used to set key that HTTP Requests are checked against. */
    public static final String HTTP_SERVER_CREDENTIAL = "scs.httpServer.credential";

    public static final String HTTP_SERVER_CREDENTIAL_OBSOLETE = "scs.httpServer.credencial";

    /** Default value for key used to authorize local HTTP Requests. */
    public static final String DEFAULT_HTTP_SERVER_CREDENTIAL = "secret";

    void setUpHTTPServer(int port);

}
