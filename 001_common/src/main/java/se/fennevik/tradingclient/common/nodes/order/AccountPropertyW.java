/*
 * Makes the account property editable. A set strips non-ASCII characters, stores the value on the
 * PrivateOrder and fires a node event with the before and after values. A fixed default string
 * backs the restore-default support.
 */
package se.fennevik.tradingclient.common.nodes.order;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.util.StringUtil;

public class AccountPropertyW extends AccountProperty {

    private static final String DEFAULT = "My Default";
    private final TCAbstractNode node;

    public AccountPropertyW(Lookup lkl, TCAbstractNode node) {
        super(lkl);
        this.node = node;
    }

    @Override
    public boolean canWrite() {
        return true;
    }

    @Override
    public void setValue(String account) {
        // A null account skips the filtering and is handed to the order as is.
        if (account != null) {
            account = StringUtil.removeNonASCII(account);
        }
        PrivateOrder order = getPrivateOrder();
        // Both values are read back through getValue, so the event carries what the order holds
        // after setAccount runs.
        String oldValue = getValue();
        order.setAccount(account);
        String newValue = getValue();
        node.fireProperty(id, oldValue, newValue);
    }

    public boolean supportsDefaultValue() {
        return true;
    }

    public void restoreDefaultValue() {
        setValue(DEFAULT);
    }

    public boolean isDefaultValue() {
        return DEFAULT.equals(getValue());
    }
}
