/*
 * Makes a combo box show each enum constant as the text an EnumConverter gives for it, while the
 * box's own renderer still draws the cell.
 */
package se.fennevik.tradingclient.main.components.util;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class EnumListRenderer implements ListCellRenderer {

    private final EnumConverter converter;
    private final ListCellRenderer delegate;

    public static void setup(JComboBox box, EnumConverter converter) {
        ListCellRenderer lr = box.getRenderer();
        EnumListRenderer elr = new EnumListRenderer(lr, converter);
        box.setRenderer(elr);
    }

    public EnumListRenderer(ListCellRenderer delegate, EnumConverter converter) {
        this.converter = converter;
        this.delegate = delegate;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Every list value is cast to Enum, so the box must hold only enum constants. The wrapped
        // renderer receives the converted string, not the constant.
        String txt = converter.convert((Enum)value);
        return delegate.getListCellRendererComponent(list, txt, index, isSelected, cellHasFocus);
    }
}
