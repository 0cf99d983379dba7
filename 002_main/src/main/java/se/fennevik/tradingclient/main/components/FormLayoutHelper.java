/*
 * Static factories for JGoodies FormLayout specifications and for small transparent Swing panels
 * used in forms. The shared eight-column spec holds two right-aligned label columns, two growing
 * field columns and a narrow filler. Row layouts alternate content rows with 2dlu gaps, so content
 * sits at odd row indices. Column groups {1,5} and {3,7} give grouped columns equal widths, and
 * one group of all content rows gives them equal heights. createTwoColLayout is an instance
 * method, so it needs an instance of a subclass because the class is abstract.
 */
package se.fennevik.tradingclient.main.components;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import org.openide.util.NbBundle;

/**
 * NOTE!
 * If you are using this class to create row layouts,
 * use createRowLayout instead of the deprecated
 * createXXXRowLayout methods.
 * 
 */
public abstract class FormLayoutHelper {

	public static final String DIALOG_INSET = "10dlu";
	/**
	 * Matches the eight column specifications in cols.
	 */
	public static final int NO_OF_COLS = 8;
	/**
	 * Columns 1 and 5 are labels at least 30dlu wide. Columns 3 and 7 are fields starting at 60dlu
	 * that share extra width at weight 0.5 each. Columns 2, 4 and 6 are 4dlu gaps, and column 8
	 * takes a 0.1 share.
	 */
	public static final String cols = "right:max(30dlu;pref),4dlu, fill:60dlu:grow(0.5),4dlu," +
	"right:max(30dlu;pref),4dlu, fill:60dlu:grow(0.5),fill:10dlu:grow(0.1)";
	/**
	 * One content row at preferred height followed by a 2dlu gap; repeating it puts content at
	 * rows 1, 3, 5 and so on.
	 */
	public static final String oneRow = "pref:none,2dlu:none";
	public static final String oneRowWithoutGap = "pref:none";

	@Deprecated
	public static final FormLayout createOneRowLayout() {
		FormLayout layout = new FormLayout(cols, oneRow);
		layout.setColumnGroups(new int[][]{{1,5},{3,7}});
		return layout;
	}
	@Deprecated
	public static final FormLayout createTwoRowLayout() {
		final String rows = "pref:none,2dlu:none,pref:none,2dlu:none";
		FormLayout layout = new FormLayout(cols,rows);
		layout.setColumnGroups(new int[][]{{1,5},{3,7}});
		layout.setRowGroups(new int[][]{{1,3}});
		return layout;
	}

	@Deprecated
	public static final FormLayout createThreeRowLayout() {
		final String rows = "pref:none,2dlu:none,pref:none,2dlu:none,pref:none,2dlu:none";
		FormLayout layout = new FormLayout(cols,rows);
		layout.setColumnGroups(new int[][]{{1,5},{3,7}});
		layout.setRowGroups(new int[][]{{1,3,5}});
		return layout;
	}
	
	@Deprecated
	public static final FormLayout createFourRowLayout() {
		final String rows = "pref:none,2dlu:none,pref:none,2dlu:none,pref:none,2dlu:none,pref:none,2dlu:none";
		FormLayout layout = new FormLayout(cols,rows);
		layout.setColumnGroups(new int[][]{{1,5},{3,7}});
		layout.setRowGroups(new int[][]{{1,3,5,7}});
		return layout;
	}

	@Deprecated
	public static final FormLayout createFiveRowLayout() {
		final String rows = "pref:none,2dlu:none,pref:none,2dlu:none,pref:none,2dlu:none,pref:none,2dlu:none,pref:none,2dlu:none";
		FormLayout layout = new FormLayout(cols,rows);
		layout.setColumnGroups(new int[][]{{1,5},{3,7}});
		layout.setRowGroups(new int[][]{{1,3,5,7,9}});
		return layout;
	}
	@Deprecated
	public static final FormLayout createSixRowLayout() {
		final String rows = "pref:none,2dlu:none,pref:none,2dlu:none,pref:none,2dlu:none,pref:none,2dlu:none,pref:none,2dlu:none,pref:none,2dlu:none";
		FormLayout layout = new FormLayout(cols,rows);
		layout.setColumnGroups(new int[][]{{1,5},{3,7}});
		layout.setRowGroups(new int[][]{{1,3,5,7,9,11}});
		return layout;
	}
	
	/**
	 * Use this method instead of createXXX
	 */
	public static final FormLayout createRowLayout(int numberOfRows) {
		// For 3 rows the spec has six rows, and rowArray becomes {1, 3, 5}, which holds the
		// content rows only.
		String rows = getStringRowsForLayout(numberOfRows);
		FormLayout layout = new FormLayout(cols, rows);
		layout.setColumnGroups(new int[][] { { 1, 5 }, { 3, 7 } });
		
		int[] rowArray = new int[numberOfRows];
		for(int i = 0; i < rowArray.length ; i++)
			rowArray[i] = 1+(i*2);
		
		layout.setRowGroups(new int[][] { rowArray });
		return layout;

	}
	
	/**
	 * Joins copies of oneRow with commas only between them; for 2 it returns
	 * pref:none,2dlu:none,pref:none,2dlu:none.
	 */
	static String getStringRowsForLayout(int numberOfRows) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < numberOfRows; i++){
			sb.append(oneRow);
			if(i<numberOfRows-1)
				sb.append(",");
		}
		return sb.toString();
	}
	
	/**
	 * Two rows without a gap between them.
	 */
	public static final FormLayout createTwoRowLayoutWithoutRowGap() {
		final String rows = "pref:none,pref:none";
		FormLayout layout = new FormLayout(cols,rows);
		layout.setColumnGroups(new int[][]{{1,5},{3,7}});
		// Without gaps the content rows are 1 and 2 rather than 1 and 3.
		layout.setRowGroups(new int[][]{{1,2}});
		return layout;
	}
	
	/**
	 * total sits in column 0 and fills its cell. The currency label in column 1 takes all extra
	 * width through weightx 1, so both stay at the left with 10 pixels between them. The label's
	 * text is overwritten from the bundle.
	 */
	public static final JPanel createTotalPanel(JLabel total, JLabel currencyLabel) {
		JPanel totalPanel = new JPanel();
		totalPanel.setOpaque(false);
		totalPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints;

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		totalPanel.add(total,gridBagConstraints);
		
		currencyLabel.setHorizontalAlignment(SwingConstants.LEFT);
		currencyLabel.setText(NbBundle.getMessage(FormLayoutHelper.class,"TotalPanel.currencyLabel.text"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.insets = new Insets(0,10,0,2);
		totalPanel.add(currencyLabel,gridBagConstraints);
		return totalPanel;
	}
	
	/**
	 * One instance is shared by every panel that createRadioPanel builds; the group {1,3} gives
	 * both buttons the same width.
	 */
	static FormLayout radio = new FormLayout("pref,4dlu,pref,4dlu","pref");
	static {
		radio.setColumnGroups(new int[][] {{1,3}});
	}
	
	public static final JPanel createRadioPanel(JRadioButton left, JRadioButton right) {
		left.setOpaque(false);
		right.setOpaque(false);
		JPanel p = new JPanel();
		// Passing p makes the builder install the layout on it, so p is the panel that is
		// returned.
		PanelBuilder pb = new PanelBuilder(radio,p);
		CellConstraints cw = new CellConstraints();
		pb.add(left,cw.xy(1,1));
		pb.add(right,cw.xy(3,1));
		p.setOpaque(false);
		return p;
	}
	
	public static final JPanel createFlowPair(AbstractButton left, AbstractButton right) {
		left.setOpaque(false);
		right.setOpaque(false);
		CellConstraints cw = new CellConstraints();
		FormLayout fl = new FormLayout("left:pref,left:pref","pref");
		PanelBuilder pb = new PanelBuilder(fl);
		pb.add(left, cw.xy(1, 1));
		pb.add(right, cw.xy(2, 1));
		JPanel p =  pb.getPanel();
		p.setOpaque(false);
		return p;
	}
	
	public static final JPanel createVerticalRadioPanel(JRadioButton top, JRadioButton bottom) {
		JPanel p = new JPanel();
		p.setOpaque(false);
		// Two rows of one column give both buttons the same cell size with no gap between them;
		// zero margins and left alignment line their text up.
		LayoutManager gl = new GridLayout(2,1,0,0);
		top.setHorizontalAlignment(SwingConstants.LEFT);
		Insets zeroMargin = new Insets(0, 0, 0, 0);
		top.setMargin(zeroMargin);
		bottom.setHorizontalAlignment(SwingConstants.LEFT);
		bottom.setMargin(zeroMargin);
		p.setLayout(gl);
		p.setOpaque(false);
		p.add(top);
		p.add(bottom);
		return p;
	}
	

	/**
	 * Nine columns: outer 4dlu edges around a centered column at least 26 pixels wide, a growing
	 * column, and two columns at least 60dlu wide. Content rows 2 and 4 are at least 7 pixels high
	 * and are grouped to an equal height.
	 */
	public static final FormLayout createSendPanelLayout() {
		String col1 = "center:max(pref;26px)";
		String col2 = "left:min(100dlu;pref):grow(1.0)";
		String col3 = "max(60dlu;pref)";
		String col4 = "max(60dlu;pref)";
		String col = "4dlu,"+col1+",4dlu,"+col2+",4dlu,"+col3+",2dlu,"+col4+",4dlu"; 
		String row = "2dlu,max(7px;pref):none,1dlu,max(7px;pref):none,2dlu";
		FormLayout fl = new FormLayout(col,row);
		fl.setRowGroups(new int[][] {{2,4}});
		return fl;
	}

    /**
     * Puts labels[i] in column 2 and msg[i] in column 4 of row 1 + 2i, so msg needs at least as
     * many entries as labels. A null container lets the builder create its own panel; otherwise
     * the given panel receives the layout.
     */
    public JPanel createTwoColLayout(String[] labels, String[] msg, JPanel container) {
		String colsD = "4dlu,pref,4dlu,pref,4dlu";
		String oneRowD = "pref,2dlu,";
		String rows = "";
		for (int i = 0; i < labels.length; i++) {
            rows += oneRowD;
		}
		FormLayout fl = new FormLayout(colsD,rows);
		PanelBuilder pb;
		if(container == null) {
			pb = new PanelBuilder(fl);
		} else {
			pb = new PanelBuilder(fl,container);
		}
		CellConstraints cw = new CellConstraints();
		int r = 1;
		for (int i = 0; i < labels.length; i++) {
            pb.addLabel(labels[i], cw.xy(2, r));
			pb.addLabel(msg[i],cw.xy(4, r));
			r += 2;
		}
		fl.setColumnGroups(new int[][] {{1,3}});
		JPanel p = pb.getPanel();
		return p;
	}
    
    public static JLabel createTitleLabel(String txt) {
        JLabel msgLabel = new JLabel(txt);
        // The new size is 1.5 times the current one, cut to a whole number by the cast: 12 becomes
        // 18, and 13 becomes 19.
        msgLabel.setFont(msgLabel.getFont().deriveFont(Font.BOLD,(int)(msgLabel.getFont().getSize()*1.5)));        
        return msgLabel;
    }

}
