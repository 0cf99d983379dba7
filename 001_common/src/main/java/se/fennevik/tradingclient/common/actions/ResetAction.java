/*
 * ActionListener that calls reset on each Resetable in its list, in list order.
 */
package se.fennevik.tradingclient.common.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

public final class ResetAction implements ActionListener {
    private final List<Resetable> context;
    
    public ResetAction(List<Resetable> context) {
        // The list is kept by reference, not copied.
        this.context = context;
    }
    
    @Override
    public void actionPerformed(ActionEvent ev) {
        for(Resetable comp: context ) {
            comp.reset();
        } 
    }
}
