/*
 * Settings panel for editing the account list: a sortable list bound to the shared AccountModel, a
 * text field and an add button that insert accounts, and a remove button for the selected rows.
 * Edits go straight into the model and only notify the controller, which persists the model on
 * apply. The panel's own load and store therefore do nothing.
 */
package se.fennevik.tradingclient.main.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SortOrder;

import org.jdesktop.swingx.JXList;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.editors.EditorFactory;
import se.fennevik.util.StringUtil;

public final class AccountPanel extends SettingsPanel {
	private static final Logger log = LoggerFactory.getLogger(AccountPanel.class.getName());
	
	private JFormattedTextField accountInput;
	private JButton addButton;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JScrollPane jScrollPane2;
	private JXList list;
	private JButton removeButton;

    AccountPanel(AccountOptionsPanelController controller) {
    	super(controller);
        initComponents();
        
        // initComponents must run first because it creates list. The placeholder model it sets is
        // replaced here by AccountModel, sorted ascending and re-sorted whenever the model
        // updates.
        list.setAutoCreateRowSorter(true);
        list.setModel(AccountModel.getInstance());
        list.setSortOrder(SortOrder.ASCENDING);
        list.setSortsOnUpdates(true);
        list.setSortable(true);

        
        // One listener serves both the Enter key in the text field and the add button.
        ActionListener addL = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
	            String account = accountInput.getText();
	            // Non-ASCII characters are stripped before adding, so the stored name can differ
	            // from what was typed.
	            account = StringUtil.removeNonASCII(account);
				// The controller is marked changed only when addElement returns true.
				if (AccountModel.getInstance().addElement(account)) {
					AccountPanel.this.controller.changed();
				}
			}
        };
        accountInput.addActionListener(addL);
        addButton.addActionListener(addL);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane2 = new JScrollPane();
        list = new JXList();
        // The text field comes from EditorFactory and is given the result of AccountModel's
        // getModel.
        accountInput = EditorFactory.createAccountTextField(AccountModel.getInstance().getModel());
        removeButton = new JButton();
        jLabel1 = new JLabel();
        addButton = new JButton();
        jLabel2 = new JLabel();

        // These are placeholder items; the constructor replaces this model as soon as
        // initComponents returns.
        list.setModel(new AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        jScrollPane2.setViewportView(list);

        accountInput.setColumns(20);
        accountInput.setText(NbBundle.getMessage(AccountPanel.class, "AccountPanel.accountInput.text")); // NOI18N
        accountInput.setToolTipText(NbBundle.getMessage(AccountPanel.class, "AccountPanel.accountInput.toolTipText")); // NOI18N

        Mnemonics.setLocalizedText(removeButton, NbBundle.getMessage(AccountPanel.class, "AccountPanel.removeButton.text")); // NOI18N
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(jLabel1, NbBundle.getMessage(AccountPanel.class, "AccountPanel.jLabel1.text")); // NOI18N

        Mnemonics.setLocalizedText(addButton, NbBundle.getMessage(AccountPanel.class, "AccountPanel.addButton.text")); // NOI18N

        Mnemonics.setLocalizedText(jLabel2, NbBundle.getMessage(AccountPanel.class, "AccountPanel.jLabel2.text")); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The list column is fixed at 143 pixels on the left. The right column holds the buttons,
        // the label and the input field, which starts at 192 and can grow without limit.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(removeButton)
                    .addComponent(accountInput, GroupLayout.DEFAULT_SIZE, 192, Short.MAX_VALUE)
                    .addComponent(jLabel1)
                    .addComponent(addButton))
                .addContainerGap())
        );
        // The two labels share a baseline. The list stretches from a height of 266, and a
        // stretchable gap of at least 194 pushes the remove button to the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2))
                .addGap(5, 5, 5)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 266, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(accountInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(addButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 194, Short.MAX_VALUE)
                        .addComponent(removeButton)))
                .addContainerGap())
        );
    }

    private void removeButtonActionPerformed(ActionEvent evt) {
    	// Every selected row is removed, with each value cast to String before it is passed to
    	// removeElement.
    	Object[] selected = list.getSelectedValues();

    	for (Object o : selected) {
    		AccountModel.getInstance().removeElement((String) o);
    	}
    	// The controller is marked changed even when nothing was selected.
    	controller.changed();

    }

	@Override
	boolean valid() {
		return true;
	}

	@Override
	void load() {
	}

	@Override
	void store() {
	}

	@Override
	Preferences getPref() {
		return SettingsUtil.getChannelPref();
	}

	@Override
	Logger getLog() {
		return log;
	}

}
