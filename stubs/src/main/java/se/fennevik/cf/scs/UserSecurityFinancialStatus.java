// Stand-in for the maker's connection library (se.fennevik.cf.scs), written from the project's call sites.
package se.fennevik.cf.scs;

/** Financial status a user can set on an instrument (instrument MODIFY request). */
public enum UserSecurityFinancialStatus {
    REGULAR, KNOCK, SOFT_KNOCK, DISTRIBUTION, BUYBACK
}
