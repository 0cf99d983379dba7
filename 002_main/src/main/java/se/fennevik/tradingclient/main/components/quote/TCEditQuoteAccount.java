/*
 * Account editor for quotes. It binds to an EditableQuoteNode's account property and switches user
 * input on or off depending on the node's orderbook id and whether the node is being modified.
 */
package se.fennevik.tradingclient.main.components.quote;

import java.beans.PropertyChangeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.common.nodes.quote.QuoteID;
import se.fennevik.tradingclient.main.components.TCEditAccount;

public class TCEditQuoteAccount extends TCEditAccount<EditableQuoteNode> {

    private static final Logger log = LoggerFactory.getLogger(TCEditQuoteAccount.class.getName());

    public TCEditQuoteAccount() {
        super(QuoteID.ACCOUNT);
    }

    @Override
    protected boolean isMyNodeClass(TCAbstractNode node) {
        return node instanceof EditableQuoteNode;
    }

    @Override
    protected void bindInterfaceToNode() {
        super.bindInterfaceToNode();

        String newOrderbookID = getNode().getOrderbookID();
        // A null orderbook id and the id "-1" both count as no orderbook chosen.
        changeUserInputAccessibility((newOrderbookID != null) && !newOrderbookID.equals("-1"));

        // This runs after the orderbook check, so the modify-mode check sets the final
        // accessibility when the node is bound.
        changeUserInputAccessibility(!getNode().isModifyMode());

    }

    @Override
    public void nodePropertyChange(PropertyChangeEvent event) {
        // Account changes on the node are copied into the field, and any other event goes to the
        // superclass.
        if (ACCOUNT_ID.is(event)) {
            setValue(getNode().getAccount());
        } else
            super.nodePropertyChange(event);

        // Runs after the superclass handling, so an orderbook change re-decides accessibility: a
        // null or "-1" id disables the input.
        if (QuoteID.ORDERBOOK_ID.is(event)) {
            // If an Instrument is selected you can choose account
            String newOrderbookID = getNode().getOrderbookID();
            changeUserInputAccessibility((newOrderbookID != null) && !newOrderbookID.equals("-1"));
        }

    }

    @Override
    protected Logger getLog() {
        return log;
    }
}
