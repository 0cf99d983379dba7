package se.fennevik.tradingclient.main.components.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXBusyLabel;
import org.jdesktop.swingx.icon.EmptyIcon;
import org.jdesktop.swingx.painter.BusyPainter;
import org.openide.windows.WindowManager;

import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.editors.RegexFormatter;

/**
 * NGM Trading Client specialization of TCUtilities. Contains 'NGM specific'
 * utilities and utilities that require access to classes not available in
 * common client library.
 * 
 * 
 */
public class TCUtil {

	/**
	 * This painter is built lazily once and shared by every label configured through
	 * configureBusyLabel.
	 */
	private static BusyPainter painter;

	private static final BusyPainter getPainter() {
		if (painter == null) {
			painter = TCUtilities.getPainter();
		}
		return painter;
	}

	/**
	 * Configures the supplied JXBusylabel with common settings
	 * 
	 * @param label
	 *            JxBusyLabel to configure
	 * @return The configured JxBusyLabel
	 */
	public static final JXBusyLabel configureBusyLabel(JXBusyLabel label) {
		label.setIcon(new EmptyIcon(26, 26));
		label.setBusyPainter(getPainter());
		return label;
	}

	/**
	 * Configures the supplied JXBusylabel with common settings for smaller size
	 * 
	 * @param label
	 *            JxBusyLabel to configure
	 * @return The configured JxBusyLabel
	 */
	public static final JXBusyLabel configureBusyLabelSmall(JXBusyLabel label) {
		// The small painter is built anew on each call and is never shared with the cached
		// painter.
		BusyPainter painter = new BusyPainter(
				new RoundRectangle2D.Float(0, 0, 5.5f, 1.9f, 10, 10),
				new Ellipse2D.Float(2.5f, 2.5f, 12f, 12f));

		painter.setTrailLength(2);
		painter.setPoints(6);
		painter.setFrame(5);
		painter.setHighlightColor(Color.blue);

		label.setIcon(new EmptyIcon(16, 16));
		label.setBusyPainter(painter);
		return label;
	}

	/**
	 * Setup the supplied combobox for editing trader group IDs
	 * 
	 * @param combo
	 *            JComboBox to setup
	 */
	public static final void setupTraderGroupIDEditor(JComboBox combo) {
		JFormattedTextField txt = createTraderGroupTextField();
		JTextComponent comp = (JTextComponent) combo.getEditor()
				.getEditorComponent();
		// The combo editor uses the formatted field's document, so its edits go through the same
		// document as the regex-formatted field.
		comp.setDocument(txt.getDocument());

		combo.setEditable(true);
	}

	/**
	 * Creates a JTextField configured for traderGroupIDs. Use this method to
	 * create the JTextField in componentEditors for the traderGroupID property
	 * 
	 * @return the configured text field
	 */
	public static final JFormattedTextField createTraderGroupTextField() {

		// Use a RegEx format for our desired pattern [xxx]-[yyyy]
        DefaultFormatter mf = new RegexFormatter("\\b\\w+-\\b\\w+");
		// Edits that would leave text the formatter rejects are refused as they are typed, not
		// when focus is lost.
		mf.setAllowsInvalid(false);
		mf.setCommitsOnValidEdit(true);
		mf.setOverwriteMode(false);

		JFormattedTextField txt = new JFormattedTextField(mf);

		return txt;
	}

	/**
	 * Merges a string array with the supplied separator string and returns a
	 * new string
	 * 
	 * @param args
	 *            String array to merge together
	 * @param separator
	 *            String to use as separartor
	 * @return Merged string
	 */
	public static final String mergeString(String[] args, String separator) {

		// The capacity is only a starting size; the buffer grows as needed.
		StringBuffer sb = new StringBuffer(args.length * 5); // guess the length
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(args[i]);
		}
		return sb.toString();
	}

	/**
	 * Brings the main application window to front and restores the window size
	 * if the window is minimized.
	 */
	public static void applicationWindowToFront() {
		Frame f = WindowManager.getDefault().getMainWindow();
		int state = f.getExtendedState();
		// Only the ICONIFIED bit is cleared, so other state is kept. For example,
		// MAXIMIZED_BOTH|ICONIFIED becomes MAXIMIZED_BOTH.
		state &= ~Frame.ICONIFIED;
		f.setExtendedState(state);
		// Always-on-top is switched on briefly to lift the window over others. It is reset
		// afterwards so the window does not stay on top.
		f.setAlwaysOnTop(true);
		f.toFront();
		f.repaint();
		f.setAlwaysOnTop(false);
	}

	/**
	 * Retrieves a list of all components inside the provided containers
	 * hierarchy
	 * 
	 * @param c
	 *            Container to traverse
	 * @param limitedDepthTwo
	 *            limit how many steps to search to a max of two, for speed
	 * @return List of Components in the container
	 */
	public static List<Component> getAllComponents(Container c,
			boolean limitedDepthTwo) {

		// Each component is listed before its own children, and sibling order is preserved.
		Component[] comps = c.getComponents();

		List<Component> compList = new ArrayList<Component>();
		for (Component comp : comps) {
			compList.add(comp);
			if (comp instanceof Container) {
				// With the limit, children and grandchildren are listed, but grandchildren are not
				// descended into.
				if (limitedDepthTwo) {
					compList.addAll(Arrays.asList(((Container) comp)
							.getComponents()));
				}
				else{
					compList.addAll(getAllComponents((Container) comp, false));
				}
			}
		}
		return compList;
	}
	
	/**
	 * Force a refresh of the Properties table in the properties TopComponent.
	 */
	public static void refreshPropertiesTopComponent(){
        // The repaint runs later on the event dispatch thread. The properties window is looked up
        // by the id "properties".
        SwingUtilities.invokeLater(new Runnable() {
        	public void run() {
        		WindowManager.getDefault().findTopComponent("properties").repaint();
        	}
        });		
	}
}
