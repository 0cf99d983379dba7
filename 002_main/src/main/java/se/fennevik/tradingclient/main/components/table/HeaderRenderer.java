package se.fennevik.tradingclient.main.components.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.openide.nodes.Node;

/**
 * Column header renderer that shows the HTML display name of the column's
 * property, taken from the first row, and delegates the actual rendering to
 * the original renderer.
 */
public class HeaderRenderer implements TableCellRenderer {

    /**
     * The original renderer that we should delegate to
     */
    private TableCellRenderer orig;
    private TableColumn col;

    /**
     * The column is kept so its model index can be read at render time, which stays correct after
     * columns are moved.
     */
    public HeaderRenderer(TableColumn col) {
        this.col = col;
        this.orig = col.getHeaderRenderer();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (orig == null) {
            orig = table.getTableHeader().getDefaultRenderer();
        }
        TableModel model = table.getModel();
        Object sampleValue;
        // Only a Property found in row 0 supplies the header text, its HTML display name. With an
        // empty table or a non-property value, the header value passed in is kept.
        if (model.getRowCount() > 0 && (sampleValue = model.getValueAt(0, col.getModelIndex())) instanceof Node.Property) {
            value = ((Node.Property) sampleValue).getHtmlDisplayName();
        } else {
            return orig.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);
        }
        Component oc = orig.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);

        return oc;
    }
}
