/*
 * Adds a write path to the account property. setValue strips non-ASCII characters and stores the
 * account on the trade side held in the Lookup. It then has the owning node fire a change carrying
 * the values read before and after the write.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateTrade;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.util.StringUtil;

/**
 * Property Sheet property for the account of a trade side
 * 
 * 
 */
public class AccountPropertyW extends AccountProperty {

    private final TCAbstractNode node;

    AccountPropertyW(Lookup data, TradeSideID propID, TCAbstractNode node) {
        super(data, propID);
        this.node = node;
    }

    AccountPropertyW(Lookup data, TCAbstractNode node) {
        this(data, TradeSideID.ACCOUNT_NEUTRAL, node);
    }

    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public void setValue(String account) {
        // Null skips the ASCII filtering and is passed straight to setAccount.
        if (account != null) {
            account = StringUtil.removeNonASCII(account);
        }
        String oldVal = getValue();
        getLookup().lookup(PrivateTrade.TradeSide.class).setAccount(account);
        String newVal = getValue();
        node.fireProperty(id, oldVal, newVal);
    }
}
