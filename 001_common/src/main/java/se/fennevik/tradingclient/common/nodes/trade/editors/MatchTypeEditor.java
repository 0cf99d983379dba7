/*
 * Edits a MatchType property in a property sheet, acting both as a text/tag editor and as the
 * model for its own combo box. Every read and write goes straight to the wrapped
 * TCAbstractProperty, so the property holds the only value state. Text input is mapped to an enum
 * constant in setAsText and stored through setValue. The combo box from getCustomEditor uses this
 * object as its model, so choosing an item also ends in setValue.
 */
package se.fennevik.tradingclient.common.nodes.trade.editors;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditorSupport;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.PropertyEnv;

import se.fennevik.marketmodel.PrivateTrade.MatchType;
import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;

public class MatchTypeEditor extends AbstractListModel implements ComboBoxModel, ExPropertyEditor {

    final TCAbstractProperty<MatchType> myProp;

    PropertyEditorSupport mySupport;

    /**
     * Created on the first listener call, with the property as event source; adding and removing
     * listeners share this one instance.
     */
    private PropertyEditorSupport getMySupport() {
        if (mySupport == null) {
            mySupport = new PropertyEditorSupport(myProp);
        }
        return mySupport;
    }

    public MatchTypeEditor(TCAbstractProperty<MatchType> prop) {
        myProp = prop;
    }

    @Override
    public void attachEnv(PropertyEnv env) {
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        getMySupport().addPropertyChangeListener(listener);
    }

    @Override
    public String getAsText() {
        return myProp.getValue().toString();
    }

    @Override
    public String[] getTags() {
        // The tags are the toString forms of the four constants, the same text that setAsText's
        // first branch compares exactly for AUTOMATIC.
        return new String[]{MatchType.AUTOMATIC.toString(), MatchType.CALL_AUCTION.toString(), MatchType.ONE_PARTY_MANUAL.toString(), MatchType.TWO_PARTY_MANUAL.toString()};
    }

    @Override
    public MatchType getValue() {
        return myProp.getValue();
    }

    @Override
    public void paintValue(Graphics gfx, Rectangle box) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        getMySupport().removePropertyChangeListener(listener);
    }

    /**
     * Tests run in order: an exact case-insensitive match for AUTOMATIC first, then substring
     * tests on the upper-cased text. So "call auction" gives CALL_AUCTION, text holding both ONE
     * and AUCTION also gives CALL_AUCTION, and "two party" gives TWO_PARTY_MANUAL. Text matching
     * none of them throws and leaves the property unchanged, and null text throws
     * NullPointerException at the first test.
     */
    @Override
    public void setAsText(String text) throws IllegalArgumentException {
        MatchType newValue;
        if (text.equalsIgnoreCase(MatchType.AUTOMATIC.toString())) {
            newValue = MatchType.AUTOMATIC;
        } else if (text.toUpperCase().contains("AUCTION")) {
            newValue = MatchType.CALL_AUCTION;
        } else if (text.toUpperCase().contains("ONE")) {
            newValue = MatchType.ONE_PARTY_MANUAL;
        } else if (text.toUpperCase().contains("TWO")) {
            newValue = MatchType.TWO_PARTY_MANUAL;
        } else {
            throw new IllegalArgumentException(text + " is not a legal match type");
        }
        setValue(newValue);
    }

    @Override
    public void setValue(Object value) {
        // A value that is not a MatchType fails the cast with ClassCastException before the
        // property is touched.
        myProp.setValue((MatchType) value);
    }

    @Override
    public Component getCustomEditor() {
        JComboBox box = new JComboBox(this);
        return box;
    }

    @Override
    public String getJavaInitializationString() {
        return "MatchType.TWO_PARTY_MANUAL";
    }

    @Override
    public boolean isPaintable() {
        return false;
    }

    @Override
    public boolean supportsCustomEditor() {
        return true;
    }

    ///////////////  LIST BEHAVIOR
    public Object getElementAt(int index) {
        // Combo rows follow the enum's declaration order from values(), so index must lie between
        // 0 and getSize() - 1.
        return MatchType.values()[index];
    }

    public int getSize() {
        return MatchType.values().length;
    }

    public Object getSelectedItem() {
        // The selection is the property's current value, so the combo box shows whatever the
        // property holds.
        return myProp.getValue();
    }

    public void setSelectedItem(Object anItem) {
        setValue((MatchType) anItem);
    }
}
