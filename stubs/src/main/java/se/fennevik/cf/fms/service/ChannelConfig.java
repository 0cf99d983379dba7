// Stand-in for the maker's library (se.fennevik.cf.fms.service), written from the project's call sites.
package se.fennevik.cf.fms.service;

import java.io.Serializable;

/** Base of the channel configurations. */
public class ChannelConfig {

    /** A server address. */
    public static class Address implements Serializable {

        private static final long serialVersionUID = 1L;
        private final String host;
        private int port;

        public Address(String host, int port) {
            this.host = host;
            this.port = port;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        @Override
        public String toString() {
            return host + ":" + port;
        }
    }
}
