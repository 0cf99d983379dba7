/*
 * Identifies an order by ISIN, side and a number taken from its account, so that import
 * definitions, order nodes and plain values can be matched against each other. The OrderNode
 * constructor and matchesOrderNode derive the same three fields from a node, the latter without
 * creating an object. equals and hashCode use all three fields, while equalsIgnoreNumber compares
 * only ISIN and side.
 */
package se.fennevik.tradingclient.main.components.util;

import se.fennevik.tradingclient.common.nodes.order.ImportOrderDefinition;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.common.nodes.order.OrderNode;

public class TCOMSOrderIdentificator {

    private String isin;
    private String side;
    /**
     * Stays 0 when the object is built from ISIN and side alone, until setNumber is called.
     */
    private int number = 0;

    public TCOMSOrderIdentificator(ImportOrderDefinition definition) {
        isin = definition.getIsin();
        // The side text comes from the enum constant's name() here, but from getSide().toString()
        // in the OrderNode constructor and in matchesOrderNode.
        side = definition.getSide().name();
        number = definition.getNumber();
    }

    public TCOMSOrderIdentificator(OrderNode order) {
        isin = order.getProperty(OrderID.ISIN).stringValue();
        side = order.getSide().toString();
        number = getNumberFromOrderAccountString(order);
    }

    public TCOMSOrderIdentificator(String isin, String side, int number) {
        this.isin = isin;
        this.side = side;
        this.number = number;
    }

    public TCOMSOrderIdentificator(String isin, String side) {
        this.isin = isin;
        this.side = side;
    }

    public String getIsin() {
        return isin;
    }

    public String getSide() {
        return side;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Changing the number changes equals and hashCode, so an instance held as a key in a
     * hash-based collection should not be altered.
     */
    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        // Requires the exact same class, so an instance of a subclass never equals an instance of
        // this class.
        if (o.getClass() != getClass()) {
            return false;
        }

        TCOMSOrderIdentificator oi = (TCOMSOrderIdentificator) o;

        if (getIsin().equals(oi.getIsin())
                && getSide().equals(oi.getSide())
                && getNumber() == oi.getNumber()) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Combines the same three fields as equals, with null fields contributing 0, so equal
        // identificators hash alike.
        hash = 37 * hash + (this.isin != null ? this.isin.hashCode() : 0);
        hash = 37 * hash + (this.side != null ? this.side.hashCode() : 0);
        hash = 37 * hash + this.number;
        return hash;
    }

    /**
     * Makes the same checks as equals except the number, e.g. two identificators for one ISIN and
     * side with numbers 1 and 2 match here but not in equals.
     */
    public boolean equalsIgnoreNumber(TCOMSOrderIdentificator oi) {
        if (oi == null) {
            return false;
        }
        if (oi == this) {
            return true;
        }
        if (oi.getClass() != getClass()) {
            return false;
        }

        if (getIsin().equals(oi.getIsin())
                && getSide().equals(oi.getSide())) {
            return true;
        }

        return false;
    }

    public boolean matchesOrderNode(OrderNode order) {
        if (isin.equals(order.getProperty(OrderID.ISIN).stringValue())
                && side.equals(order.getSide().toString())
                && number == getNumberFromOrderAccountString(order)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TCOMSOrderIdentificator[");
        sb.append("side=").append(side);
        sb.append(" isin=").append(isin);
        sb.append(" number=").append(number);
        sb.append("]");
        return sb.toString();
    }

    private int getNumberFromOrderAccountString(OrderNode order) {
        return TCOMSUtils.getNumberIdentificatorFromAccount(order.getAccount());
    }
}
