// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

/** Kind of a request on the private channel. */
public enum RequestType {
    NEW("Sending"), MODIFY("Modifying"), DELETE("Deleting"), ACCEPT("Accepting"), REJECT("Declining");

    private final String gerund;

    RequestType(String gerund) {
        this.gerund = gerund;
    }

    public String toGerund() {
        return gerund;
    }
}
