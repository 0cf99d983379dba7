/*
 * Shows a drop-down list of instrument suggestions under a text component and writes the chosen
 * one back into it. showAutocompletePopup schedules showPopup on the Swing event thread, which
 * fills the list with each instrument's presentation string and sizes the popup to the field. Up
 * and Down move through the list and copy the highlighted entry into the field; Enter or a mouse
 * click accepts it and records that instrument's id in a static field shared by every instance.
 * While arrowing, the search document listeners are detached so setting the text starts no new
 * search; any other key, an accept or a hide attaches them again.
 */
package se.fennevik.tradingclient.main.components.util;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.tradingclient.main.components.order.TCEditBasic;
import se.fennevik.tradingclient.main.components.trade.TCEditTradeBasic;

public class InstrumentSearchAutocompleter {
	
	private JList list = new JList();
	private JPopupMenu popup = new JPopupMenu();
	private JTextComponent searchInputTextField;
	
	private List<InstrumentWrap> foundInstruments = new ArrayList<InstrumentWrap>();
	
	private DocumentListener tempSearchingDocumentListener;
	private String originalSearchedValue;
	/**
	 * Static, so getSelectOrderbookId returns the id last accepted by any instance; hiding the
	 * popup does not clear it.
	 */
	private static String selectOrderbookId;
	
	/**
	 * Set to true by acceptListItem on any non-null selection; nothing in this class sets it back
	 * to false.
	 */
	public static boolean selectedInstrumentFromPopup = false;
	/**
	 * Each constructed popup is registered here so clearPopupsReferences can hide all of them at
	 * once, then empty the list.
	 */
	private static List<JPopupMenu> popupsReferences = new ArrayList<JPopupMenu>();

	public InstrumentSearchAutocompleter(JTextComponent comp) {
		searchInputTextField = comp;
		
		JScrollPane scroll = new JScrollPane(list);
		scroll.setBorder(null);
		// Keeps keyboard focus in the text field, because the key bindings below are WHEN_FOCUSED
		// and fire only while the field has focus.
		list.setFocusable(false);
		scroll.getVerticalScrollBar().setFocusable(false);
		scroll.getHorizontalScrollBar().setFocusable(false);
		popup.setBorder(BorderFactory.createLineBorder(Color.black));
		popup.add(scroll);
		
		// removeAllListeners unregisters exactly these four keystrokes, so a new binding added
		// here must also be removed there.
		searchInputTextField.registerKeyboardAction(
				showAction, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
				JComponent.WHEN_FOCUSED
		);
		searchInputTextField.registerKeyboardAction(
				upAction, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
				JComponent.WHEN_FOCUSED
		);
		searchInputTextField.registerKeyboardAction(
				hidePopupAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_FOCUSED
		);
		searchInputTextField.registerKeyboardAction(
				acceptAction, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
				JComponent.WHEN_FOCUSED
		);

		searchInputTextField.getDocument().addDocumentListener(autocompleterDocumentListener);
		searchInputTextField.addKeyListener(autocompleterKeyListener);
		list.addMouseListener(mouseListener);
		list.setRequestFocusEnabled(false);
		
		popupsReferences.add(popup);
	}
	
	public String getSelectOrderbookId() {
		return selectOrderbookId;
	}
	
	/**
	 * Show suggestion popup box
	 */
	public void showAutocompletePopup(final List<InstrumentWrap> foundInstruments, final String searchedString) {
		// invokeLater lets callers on any thread pass results, since showPopup touches Swing
		// components.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				showPopup(foundInstruments, searchedString);
			}
		});
	}
	
	/**
	 * Besides hiding this popup, it reattaches the search listeners and hides every popup
	 * registered in popupsReferences.
	 */
	public void hideAutocompletePopup() {
		popup.setVisible(false);
		enableInputFieldDocumentListener();
		clearPopupsReferences();
	}
	
	public void removeAllListeners() {
		searchInputTextField.getDocument().removeDocumentListener(autocompleterDocumentListener);
		searchInputTextField.removeKeyListener(autocompleterKeyListener);
		list.removeMouseListener(mouseListener);
		searchInputTextField.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
		searchInputTextField.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
		searchInputTextField.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		searchInputTextField.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
	}
	
	/**
	 * Converts values to strings, sets them as data for list
	 * Sets size of popup, shows it on screen under searchString
	 * 
	 * @param foundInstruments
	 * @param searchedString
	 */
	private void showPopup(List<InstrumentWrap> foundInstruments, String searchedString) {
		// Kept so acceptListItem can map the selected string back to its InstrumentWrap and id.
		this.foundInstruments = foundInstruments;
		
		list.setListData(getFoundInstrumentsAsStrings(foundInstruments));
		popup.setVisible(true);
		// With a disabled field or no results the popup ends up hidden and the listeners are
		// restored, the same as an Escape.
		if (!searchInputTextField.isEnabled() || list.getModel().getSize()==0) {
			popup.show(searchInputTextField, 0, searchInputTextField.getHeight());
			popup.setVisible(false);
			enableInputFieldDocumentListener();
			clearPopupsReferences();
		}
		else {
			int size = list.getModel().getSize(); 
			// Caps the visible rows at 10; for example, 25 results show 10 rows with a scroll bar,
			// while 3 results show 3 rows.
			list.setVisibleRowCount(size < 10 ? size : 10);
			popup.show(searchInputTextField, 0, searchInputTextField.getHeight());
			// Width follows the field; the height adds 2 pixels for the one-pixel black border at
			// the top and bottom.
			popup.setPopupSize(searchInputTextField.getWidth(), (list.getVisibleRect().height+2));
		}
		
		searchInputTextField.requestFocus();
		
		// Remembered so pressing Up from the first row can put the typed text back.
		originalSearchedValue = searchedString;
	}
	
	private Action
	showAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			if(popup.isVisible()) {
				selectNextPossibleValue();
			}
		}
	},
	upAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			if(popup.isVisible()) {
				selectPreviousPossibleValue();
			}
		}
	},
	hidePopupAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			popup.setVisible(false);
			enableInputFieldDocumentListener();
			clearPopupsReferences();
		}
	},
	acceptAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			popup.setVisible(false);
			enableInputFieldDocumentListener();
			String selected = (String) list.getSelectedValue();
			// Enter with nothing highlighted accepts the first visible row, as long as the list
			// has rows.
			if (selected == null && list.getVisibleRowCount() != 0) {
				// no list value is chosen but there is at least one in the list - get first
				list.setSelectedIndex(list.getFirstVisibleIndex());
				selected = (String) list.getSelectedValue();
			}
			acceptListItem(selected);
			clearPopupsReferences();
		}
	};
	
	/**
	 * Moves the highlight one row down and stops at the last row; with no selection (index -1) it
	 * goes to row 0. Listeners are detached first so the setText below does not trigger a search.
	 */
	private void selectNextPossibleValue() {
		disableInputFieldDocumentListener();
		
		int si = list.getSelectedIndex();
		if(si < list.getModel().getSize() - 1) {
			list.setSelectedIndex(si + 1);
			list.ensureIndexIsVisible(si + 1);
		}
		setTextSearchInputTextField((String) list.getSelectedValue());
	}
	
	/**
	 * Does nothing without a selection; from row 0 it clears the highlight and restores
	 * originalSearchedValue, otherwise it moves up one row.
	 */
	private void selectPreviousPossibleValue() {
		int si = list.getSelectedIndex();

		// no value selected, return
		if(si<0)
			return;
		
		disableInputFieldDocumentListener();
		
		// set "original" searched value
		if(si==0) {
			setTextSearchInputTextField(originalSearchedValue);
			list.clearSelection();
			return;
		}
		
		list.setSelectedIndex(si-1);
		list.ensureIndexIsVisible(si-1);
		setTextSearchInputTextField((String) list.getSelectedValue());
	}

	
	/*
	 * This listener is added to the JList in the list popup menu
	 */
	private MouseListener mouseListener = new MouseListener() {
		@Override
		public void mouseClicked(MouseEvent e) {
			popup.setVisible(false);
			enableInputFieldDocumentListener();
			// Accepts whatever entry the list has selected when the click arrives; a null
			// selection is ignored by acceptListItem.
			acceptListItem((String) list.getSelectedValue());
			popup.removeMouseListener(mouseListener);
			clearPopupsReferences();
		}

		public void mousePressed(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
	};
	
	
	/*
	 * This listener is added to the input text component
	 */
	
	private DocumentListener autocompleterDocumentListener = new DocumentListener() {
		@Override
		public void insertUpdate(DocumentEvent e) {
		}

		/*
		 * This is executed when deleting characters
		 */
		@Override
		public void removeUpdate(DocumentEvent e) {
			// Only deletions matter here: clearing the field, or leaving only whitespace, hides
			// this popup and every registered one.
			if ( searchInputTextField.getText().trim().isEmpty() ) { // check if the textfield is empty
				popup.setVisible(false); // hide the popup box
				clearPopupsReferences();
			}
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
		}
	};
	
	/**	
	 * Inserts the correct text value to the input field.
	 * @param selected text
	 */
	private void acceptListItem(String selected) {
		// A null selection leaves the text, the flag and the stored id unchanged.
		if(selected==null)
			return;
		else
			selectedInstrumentFromPopup = true;
		
		// Callers reattach the search listeners before calling this, so those listeners see this
		// text change.
		searchInputTextField.setText(selected);
		
		// set orderbookID for selected value from popup box
		for(InstrumentWrap instrumentWrap : foundInstruments) {
			if(selected.equals(instrumentWrap.toPresentationString())) {
				selectOrderbookId = instrumentWrap.getId();
				break;
			}
		}
	}
	
	/**
	 * Convert value list to String[].
	 * @param foundInstruments
	 * @return string list
	 */
	public String[] getFoundInstrumentsAsStrings(List<InstrumentWrap> foundInstruments) {
		// Order is kept, so list row i corresponds to foundInstruments element i.
		List<String> foundInstrumentsList = new ArrayList<String>();
		
		for(InstrumentWrap instrument : foundInstruments) {
			foundInstrumentsList.add(instrument.toPresentationString());
		}
		
		return foundInstrumentsList.toArray(new String[foundInstrumentsList.size()]);
	}
	
	/**
	 * Temporarily disables documentListener that searches for instruments
	 * and add this listener to temp ListenerReference. Then re-enables it.
	 */
	// disable
	private void disableInputFieldDocumentListener() {
		// Removes each TCEditBasic or TCEditTradeBasic listener, keeping the last one found in
		// tempSearchingDocumentListener, and also removes this class's own listener, so text set
		// while arrowing neither searches nor hides the popup.
		AbstractDocument document  = (AbstractDocument) searchInputTextField.getDocument();
		for (DocumentListener listener : document.getDocumentListeners()) {
				if(listener instanceof TCEditBasic || listener instanceof TCEditTradeBasic) {
					tempSearchingDocumentListener = listener;
					document.removeDocumentListener(listener);
				}
		}
		document.removeDocumentListener(autocompleterDocumentListener);
	}
	// re-enable
	private void enableInputFieldDocumentListener() {
		// Removing before adding keeps each listener attached only once, even when it was never
		// detached.
		searchInputTextField.getDocument().removeDocumentListener(tempSearchingDocumentListener);
		searchInputTextField.getDocument().addDocumentListener(tempSearchingDocumentListener);
		searchInputTextField.getDocument().removeDocumentListener(autocompleterDocumentListener);
		searchInputTextField.getDocument().addDocumentListener(autocompleterDocumentListener);
	}
	
	private void setTextSearchInputTextField(String text) {
		searchInputTextField.setText(text);
	}
	
	private KeyListener autocompleterKeyListener = new KeyListener() {
		
		@Override
		public void keyTyped(KeyEvent e) {
			// Any key other than Up or Down restores the search listeners, so typing searches
			// again after the user has arrowed through the list.
			if(e.getKeyCode() != KeyEvent.VK_UP && e.getKeyCode() != KeyEvent.VK_DOWN) {
				enableInputFieldDocumentListener();
			}
		}
		
		@Override
		public void keyReleased(KeyEvent e) {
		}
		
		@Override
		public void keyPressed(KeyEvent e) {
			if(e.getKeyCode() != KeyEvent.VK_UP && e.getKeyCode() != KeyEvent.VK_DOWN) {
				enableInputFieldDocumentListener();
			}
		}
	};
	
	/**
	 * Static and synchronized because the list is shared by all instances; it hides each
	 * registered popup, this one included.
	 */
	private static synchronized void clearPopupsReferences() {
		for(JPopupMenu popup : popupsReferences) {
			popup.setVisible(false);
		}
		popupsReferences.clear();
	}
}
