// Stand-in for the maker's library (se.fennevik.cf.fms.common), written from the project's call sites.
package se.fennevik.cf.fms.common;

/** What happened to a model object in an update. */
public enum UpdateOp {
    ADD, MODIFY, DELETE, REJECT
}
