package se.fennevik.tradingclient.common.nodes.order;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;

public class RefreshWhenPropertyW extends RefreshWhenProperty {

    private final TCAbstractNode node;

    public RefreshWhenPropertyW(Lookup lkl, final TCAbstractNode node) {
        super(lkl);

        this.node = node;

        // Any change of refresh method resets refresh-when to EXHAUST, through setValue, so
        // listeners are notified.
        node.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (OrderID.REFRESH_METHOD.is(evt)) {
                    setValue(PrivateOrder.RefreshWhen.EXHAUST);
                }
            }
        });
    }

    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public void setValue(PrivateOrder.RefreshWhen rw) {
        // Old and new values are both read back from the order, so the event carries what the
        // order stored.
        PrivateOrder.RefreshWhen oldValue = getValue();
        getPrivateOrder().setRefreshWhen(rw);
        PrivateOrder.RefreshWhen newValue = getValue();
        node.fireProperty(id, oldValue, newValue);
    }

}
