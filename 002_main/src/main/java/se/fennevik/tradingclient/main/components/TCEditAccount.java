/*
 * Abstract editor panel for one account property of a node of type T. It shows a label and a
 * formatted account field in a two-row form layout. TCComponent hands it the node through setNode
 * and then bindInterfaceToNode. Edits in the field are written back to the node through
 * attachPropID, and property-change events from the node update the field.
 */
package se.fennevik.tradingclient.main.components;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

import org.openide.util.NbBundle;

import se.fennevik.tradingclient.common.editors.EditorFactory;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.SheetName;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.main.settings.AccountModel;

public abstract class TCEditAccount<T extends TCAbstractNode>
        extends TCComponent {

    /**
     * Fixed per instance; the constructor accepts only a PropID whose isAccountProperty is true.
     */
    protected final PropID ACCOUNT_ID;
    private T node;
    private JFormattedTextField accountInput;
    private JLabel accountLabel;

    /**
     * Constructor
     *
     * @param accountPropID the {@linkcode PropID} we want this {@linkcode
     * TCEditAccount} to represent
     * @throws IllegalArgumentException if  {@linkcode PropID} we passed does not
     * represent an account property
     */
    protected TCEditAccount(final PropID accountPropID) {
        // Checked before any component is built, so an invalid id leaves no partly built panel.
        if (!accountPropID.isAccountProperty()) {
            throw new IllegalArgumentException(accountPropID + " is not a valid accountProperty");
        }
        ACCOUNT_ID = accountPropID;
        myInitComponents();
    }

    @Override
    public T getNode() {
        return this.node;
    }

    @Override
    public void setNode(TCAbstractNode node) {
        // The cast is unchecked; it relies on the base class calling this only for nodes accepted
        // by isMyNodeClass.
        this.node = (T) node;
    }

    @Override
    protected void bindInterfaceToNode() {
        // The base class calls this right after setNode with a non-null node, so getNode() is set
        // here.
        accountInput.setValue(getNode().getPropertyValue(ACCOUNT_ID));
        accountInput.setToolTipText(getNode().getProperty(ACCOUNT_ID).getShortDescription());
    }

    @Override
    protected void refreshInterface() {
    }

    @Override
    public void nodePropertyChange(PropertyChangeEvent event) {
        // Events for any other property are ignored.
        if (this.ACCOUNT_ID.is(event)) {
            accountInput.setValue(event.getNewValue());
        }
    }

    public void changeUserInputAccessibility(boolean enable) {
        accountInput.setEnabled(enable);
    }

    protected void setValue(final String value) {
        this.accountInput.setValue(value);
    }

    private void myInitComponents() {
        accountLabel = new JLabel();
        accountInput = EditorFactory.createAccountTextField(AccountModel.getInstance().getModel());

        // Each committed value of the field is written into ACCOUNT_ID on the current node, or
        // logged as a warning when there is no node.
        attachPropID(ACCOUNT_ID, accountInput);

        setName(SheetName.ACCOUNT.toString());

        accountLabel.setLabelFor(accountInput);
        accountLabel.setText(
                NbBundle.getMessage(TCEditAccount.class, "TCEditAccount.accountLabel.text")); // NOI18N

        // COMMIT on focus loss turns typed text into the field's value, which fires the value
        // listener from attachPropID.
        accountInput.setFocusLostBehavior(JFormattedTextField.COMMIT);

        FormLayout layout = FormLayoutHelper.createTwoRowLayoutWithoutRowGap();

        PanelBuilder pb = setupPanelBuilder(layout);

        CellConstraints cw = new CellConstraints();
        // Label in column 1 and input in column 3 of row 2 of the shared two-row layout.
        pb.add(accountLabel, cw.xy(1, 2));
        pb.add(accountInput, cw.xy(3, 2));
    }
}
