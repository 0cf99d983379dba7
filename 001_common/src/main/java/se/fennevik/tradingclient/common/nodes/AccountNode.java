/*
 * Lets a node report its account as a String.
 */
package se.fennevik.tradingclient.common.nodes;

public interface AccountNode {
    public String getAccount();
}
