/*
 * Lays out timed-out requests as rows in a JGoodies form, with one icon, description and status
 * per row and a separator after each. A DefaultFormBuilder bound to the panel appends each row.
 * clear removes every row and replaces the layout and builder, so the next row starts at the top
 * again. The Scrollable methods let the panel fill the scroll pane's width and scroll vertically
 * in fixed 32-pixel steps.
 */
package se.fennevik.tradingclient.common.util;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Scrollable;

import org.openide.util.ImageUtilities;

import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.fms.service.PrivateQuoteWrap;
import se.fennevik.cf.fms.service.PrivateTradeWrap;
import se.fennevik.cf.scs.Requester;
import se.fennevik.tradingclient.common.TCUtilities;

/**
 * Panel listing timed out, not replied, requests.
 * 
 *
 */
@SuppressWarnings("serial")
class TimeoutPanel extends JPanel implements Scrollable {
    /**
     * Five columns: a 32px icon column, a gap, the request description (at least 80dlu or its
     * preferred width, taking half of any extra width), a gap, and an 80dlu status column.
     */
    private static String COLS = "32px,2dlu,left:min(80dlu;pref):grow(0.5),2dlu,left:80dlu";

    static final ImageIcon ORDER_ICON = ImageUtilities.loadImageIcon(
            "se/fennevik/tradingclient/common/resources/order32.png", false);
    static final ImageIcon MANUAL_TRADE_ICON = ImageUtilities.loadImageIcon(
            "se/fennevik/tradingclient/common/resources/trade32.png", false);
    static final ImageIcon QUOTE_ICON = ImageUtilities.loadImageIcon(
            "se/fennevik/tradingclient/common/resources/quote32.png", false);
    
    /**
     * Holds the row cursor for appends and is replaced by clear, so it must always belong to the
     * panel's current layout.
     */
    private DefaultFormBuilder builder;

    TimeoutPanel() {
        FormLayout layout = new FormLayout(COLS, "");
        builder = new DefaultFormBuilder(layout, this);
        builder.setDefaultDialogBorder();
        builder.setRowGroupingEnabled(true);
        builder.setDefaultRowSpec(RowSpec.decode("top:pref"));
    }

    void addRequestNotifyer(RequestNotifyer req) {
        ImageIcon icon = null;

        // The icon depends on the runtime type of the requester's object; any other type gets no
        // icon.
        if(req.requester.getObject() instanceof PrivateOrderWrap) {
            icon = ORDER_ICON;
        } else if(req.requester.getObject() instanceof PrivateTradeWrap) {
            icon = MANUAL_TRADE_ICON;
        } else if (req.requester.getObject() instanceof PrivateQuoteWrap) {
            icon = QUOTE_ICON;
        }

        // The label is added even without an icon so that the description and status still land in
        // their own columns.
        final JLabel iconL = new JLabel();
        if (icon != null) {
            iconL.setIcon(icon);
        }
        
        // These three appends fill one form row from left to right, and appendSeparator then
        // starts the next entry below a separator line.
        builder.append(iconL);
        builder.append(createRequesterPanel(req.requester));
        final JComponent comp = builder.append(req.requester.getStatus().toString());
        comp.setAlignmentX(LEFT_ALIGNMENT);
        builder.appendSeparator();

        // Marks the panel for a new layout; TimeoutDialog then lays out the enclosing scroll pane.
        invalidate();
    }

    void clear() {
        // Remove all components 
        removeAll();
        // remove layout information
        invalidate();
        // The old FormLayout keeps cached row sizes, so it is invalidated and run over the now
        // empty panel before it is discarded.
        FormLayout fl = (FormLayout) getLayout();
        fl.invalidateLayout(this);
        fl.layoutContainer(this);
        
        // Reinitialize the layout manager
        FormLayout layout = new FormLayout(COLS, "");
        builder = new DefaultFormBuilder(layout, this);
        builder.setDefaultDialogBorder();
        builder.setRowGroupingEnabled(true);
        builder.setDefaultRowSpec(RowSpec.decode("top:pref"));
    }

    private JComponent createRequesterPanel(Requester req) {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        final JLabel reqInfo = new JLabel(TCUtilities.getShortDecription(req));
        String reqID = req.getRequestID();
        final JLabel idInfo = new JLabel("RequestID:" + reqID);
        // The request ID is shown bold and two points smaller than the label's font, for example
        // 10pt bold under a 12pt font.
        idInfo.setFont(idInfo.getFont().deriveFont(Font.BOLD,
                idInfo.getFont().getSize() - 2));
        p.add(reqInfo);
        p.add(idInfo);
        return p;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // The viewport first asks for the panel's full preferred size; the enclosing dialog
        // decides how much of it fits.
        return getPreferredSize();
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect,
            int orientation, int direction) {
        // Scrolling by 32 pixels matches the width of the icon column.
        return 32;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        // False lets the panel grow taller than the viewport, which gives vertical scrolling.
        return false;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // True makes the panel always as wide as the viewport, so the form columns shrink or grow
        // with it and no horizontal scroll bar is used.
        return true;
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect,
            int orientation, int direction) {
        return 32;
    }
}
