package se.fennevik.tradingclient.main.components.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXCollapsiblePane;
import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.VerticalLayout;

/**
 * Stacks the added components vertically, each in a collapsible box under a title link. The title
 * is the component's name and follows later changes of it; clicking the title collapses or
 * expands the box. Meant as the view of a scroll pane: it tracks the viewport's width.
 */
public class StackedBox extends JPanel implements Scrollable {

    private static final Color SEPARATOR_COLOR = new Color(200, 200, 200);

    public StackedBox() {
        setLayout(new VerticalLayout());
    }

    @Override
    public Component add(Component component) {
        final JXCollapsiblePane collapsible = new JXCollapsiblePane();
        collapsible.setOpaque(false);
        collapsible.add(component);

        Action toggleAction = collapsible.getActionMap().get(JXCollapsiblePane.TOGGLE_ACTION);
        toggleAction.putValue(JXCollapsiblePane.COLLAPSE_ICON, UIManager.getIcon("Tree.expandedIcon"));
        toggleAction.putValue(JXCollapsiblePane.EXPAND_ICON, UIManager.getIcon("Tree.collapsedIcon"));

        final JXHyperlink title = new JXHyperlink(toggleAction);
        title.setText(component.getName());
        title.setFont(title.getFont().deriveFont(Font.BOLD));
        title.setHorizontalAlignment(SwingConstants.LEADING);
        title.setFocusPainted(false);
        title.setUnclickedColor(Color.BLACK);
        title.setClickedColor(Color.BLACK);
        title.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, SEPARATOR_COLOR),
                BorderFactory.createEmptyBorder(2, 4, 2, 4)));
        title.setBorderPainted(true);
        // The editors rename themselves when a node is bound (a trade side's title, for example).
        component.addPropertyChangeListener("name", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                title.setText((String) evt.getNewValue());
            }
        });

        super.add(title);
        super.add(collapsible);
        return component;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 10;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    /**
     * Fills the viewport's height when the boxes are shorter, so the background covers it.
     */
    @Override
    public boolean getScrollableTracksViewportHeight() {
        return getParent() instanceof JViewport && getParent().getHeight() > getPreferredSize().height;
    }
}
