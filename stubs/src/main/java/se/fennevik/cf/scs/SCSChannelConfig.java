// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

import java.util.ArrayList;
import java.util.List;

import se.fennevik.cf.fms.service.ChannelConfig;

/** Connection settings of one channel. */
public class SCSChannelConfig extends ChannelConfig {

    private String id;
    private List<ChannelConfig.Address> addresses;
    private final String localName;
    private final String remoteName;
    private String user;
    private final String password;
    private final boolean useSessionPass;
    private final String credentialsChannelId;
    private final boolean useSSL;
    private final int sslBindPort;

    public SCSChannelConfig(String id, List<ChannelConfig.Address> addresses, String localName, String remoteName, String user,
            String password, boolean useSessionPass, String credentialsChannelId, boolean useSSL, int sslBindPort) {
        this.id = id;
        this.addresses = addresses;
        this.localName = localName;
        this.remoteName = remoteName;
        this.user = user;
        this.password = password;
        this.useSessionPass = useSessionPass;
        this.credentialsChannelId = credentialsChannelId;
        this.useSSL = useSSL;
        this.sslBindPort = sslBindPort;
    }

    public SCSChannelConfig(SCSChannelConfig o) {
        this(o.id, new ArrayList<ChannelConfig.Address>(), o.localName, o.remoteName, o.user, o.password, o.useSessionPass,
                o.credentialsChannelId, o.useSSL, o.sslBindPort);
        for (ChannelConfig.Address a : o.addresses) {
            addresses.add(new ChannelConfig.Address(a.getHost(), a.getPort()));
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<ChannelConfig.Address> getAddresses() {
        return addresses;
    }

    public void setAdr(List<ChannelConfig.Address> addresses) {
        this.addresses = addresses;
    }

    public String getLocalName() {
        return localName;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public boolean getUseSessionPass() {
        return useSessionPass;
    }

    public String getCredentialsChannelId() {
        return credentialsChannelId;
    }

    public boolean getUseSSL() {
        return useSSL;
    }

    public int getSSLBindPort() {
        return sslBindPort;
    }

    @Override
    public String toString() {
        return id + " " + user + "@" + addresses;
    }
}
