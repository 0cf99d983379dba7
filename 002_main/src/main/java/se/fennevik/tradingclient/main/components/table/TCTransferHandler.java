package se.fennevik.tradingclient.main.components.table;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;

/**
 * Copies the selected rows of a table as text: one line per row, the visible columns separated by
 * tabs, so they paste into a spreadsheet. The tree column gives the node's display name (the
 * toString of the outline's visualizer), the property columns their string values.
 * Nothing can be pasted into the table.
 */
public class TCTransferHandler extends TransferHandler {

    @Override
    public int getSourceActions(JComponent c) {
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        JTable table = (JTable) c;
        int[] rows = table.getSelectedRows();
        if (rows.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int row : rows) {
            for (int col = 0; col < table.getColumnCount(); col++) {
                if (col > 0) {
                    sb.append('\t');
                }
                sb.append(cellText(table.getValueAt(row, col)));
            }
            sb.append('\n');
        }
        return new StringSelection(sb.toString());
    }

    private static String cellText(Object value) {
        if (value instanceof TCAbstractProperty) {
            return ((TCAbstractProperty<?>) value).stringValue();
        }
        return value == null ? "" : value.toString();
    }
}
