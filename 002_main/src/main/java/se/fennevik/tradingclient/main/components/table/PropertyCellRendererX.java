/*
 * Renders table cells that hold TCAbstractProperty values. Text comes from the property's
 * stringValue, and numeric properties are right-aligned. Rows that the RowFlasher reports as
 * blinking get a fading red background and text that fades back in. After the label is built, the
 * outer renderer finds the row's node through model column 0, greys the text when the node is
 * flagged renderAsSuspended, and gives orderbook name cells the instrument's icon and tooltip from
 * the TopNodeService.
 */
package se.fennevik.tradingclient.main.components.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jdesktop.swingx.renderer.CellContext;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.LabelProvider;
import org.jdesktop.swingx.renderer.StringValue;
import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;
import org.openide.util.Lookup;

import se.fennevik.tradingclient.common.nodes.OrderbookNode;
import se.fennevik.tradingclient.common.nodes.TCAbstractProperty;
import se.fennevik.tradingclient.common.nodes.TopNodeService;
import se.fennevik.tradingclient.common.nodes.market.InstrumentNode;
import se.fennevik.tradingclient.common.nodes.market.OrderbookDisplayNameProperty;

class PropertyCellRendererX extends DefaultTableRenderer {

    final RowFlasher blinkManager;
    private static final Color DISABLE_FG_COLOR = UIManager.getColor("Label.disabledForeground");

    PropertyCellRendererX(RowFlasher blinkManager) {
        super(new MyLabelProvider(blinkManager));
        this.blinkManager = blinkManager;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // suspended node rendering
        int inModel = table.convertRowIndexToModel(row);
        // Column 0 of the model holds the row's tree node, so the view row is converted to a model
        // row first; under sorting the raw view index would pick another row's node.
        Node node = Visualizer.findNode(table.getModel().getValueAt(inModel, 0));
        // The flag is compared by identity with Boolean.TRUE; any other value, or no value,
        // renders normally.
        if (node.getValue("renderAsSuspended") == Boolean.TRUE) {
            comp.setForeground(DISABLE_FG_COLOR);
        }

        // Rows of a dialog table can be plain FilterNode copies (cancelled trades): no instrument icon.
        if (value instanceof OrderbookDisplayNameProperty && node instanceof OrderbookNode) {
            TopNodeService service = Lookup.getDefault().lookup(TopNodeService.class);
            // Requires a TopNodeService in the default lookup.
            InstrumentNode instrumentNode = service.getInstrumentNode(((OrderbookNode) node).getOrderbookID());

            // Orderbooks with no instrument node keep the plain label.
            if (instrumentNode != null) {
                JLabel cellLabel = (JLabel) comp;
                cellLabel.setToolTipText(instrumentNode.getShortDescription());
                cellLabel.setIcon(new ImageIcon(instrumentNode.getIcon(1)));
            }
        }

        return comp;
    }

    static class MyLabelProvider extends LabelProvider {

        final Color selectedBlinkBG = UIManager.getColor("Table.selectionBackground");
        final Color blinkBG = new Color(200, 5, 5);
        /**
         * Scratch RGB buffer reused across cells; the unselected branch refills it from blinkBG.
         */
        float[] rgbt = new float[4];
        /**
         * Background alpha at full blink, scaled down by the blink value.
         */
        final float startAlpha = 0.54901963f;
        RowFlasher blinkManager;

        MyLabelProvider(RowFlasher blinkManager) {
            super(new PropertyStringValue());
            this.blinkManager = blinkManager;
        }

        @Override
        public int getHorizontalAlignment() {
            return super.getHorizontalAlignment();
        }

        @Override
        public JLabel getRendererComponent(CellContext context) {
            JLabel label = super.getRendererComponent(context);
            // Passes the view row, which the flasher converts to a model row itself; rows that are
            // not blinking get a blink value of 0.
            RowFlasher.Blink blink = blinkManager.getBlinkForViewIndex(context.getRow());

            if (blink.isBlink()) {
                float blinkValue = (float) blink.getBlink(); // from 0.0-1.0
                // For a selected row the colour is the average of red and the selection
                // background, and the blink value is inverted, so the overlay grows as the blink
                // fades. For example, 0.8 gives an alpha of about 0.549 × 0.2 ≈ 0.11. A value of
                // exactly 1.0 takes the plain red path.
                if (context.isSelected() && blinkValue != 1.0f) {
                    float[] normal = blinkBG.getRGBComponents(null);
                    float[] select = selectedBlinkBG.getRGBComponents(null);
                    rgbt[0] = (normal[0] + select[0]) / 2;

                    rgbt[1] = (normal[1] + select[1]) / 2;

                    rgbt[2] = (normal[2] + select[2]) / 2;
                    blinkValue = 1.0f - blinkValue;
                } else {
                    rgbt = blinkBG.getRGBComponents(rgbt);
                }

                Color bg = new Color(rgbt[0], rgbt[1], rgbt[2], startAlpha * blinkValue);
                label.setBackground(bg);
                // Text alpha rises as the blink fades: 1.0 gives 30 and 0.5 gives 157, and values
                // below about 0.12 are clamped to 255.
                int txtAlpha = (int) (255 * (1.0f - blinkValue)) + 30;
                if (txtAlpha > 255) {
                    txtAlpha = 255;
                }

                // Sets the text with less opaqueness to indicate fadedness.
                label.setForeground(new Color(0, 0, 0, txtAlpha));
            }

            // also align numerical properties to the right
            TCAbstractProperty prop = (TCAbstractProperty) context.getValue();
            // Assumes every cell value is a TCAbstractProperty; null cells, as
            // FastPropertyRowModel2 returns for nodes that are not TCAbstractNode, skip the
            // alignment.
            if (prop != null && Number.class.isAssignableFrom(prop.getValueType())) {
                label.setHorizontalAlignment(SwingConstants.RIGHT);
            }

            return label;
        }
    }

    static class PropertyStringValue implements StringValue {

        @Override
        public String getString(Object arg) {
            TCAbstractProperty prop = (TCAbstractProperty) arg;
            // Null properties render as empty text.
            if (prop == null) {
                return "";
            }
            return prop.stringValue();
        }
    }
}
