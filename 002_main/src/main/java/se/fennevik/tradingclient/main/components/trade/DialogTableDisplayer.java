package se.fennevik.tradingclient.main.components.trade;

import org.openide.DialogDescriptor;

import se.fennevik.tradingclient.common.nodes.TableTopNode;
import se.fennevik.tradingclient.common.util.MessageUtil;
import se.fennevik.tradingclient.main.components.table.DialogTable;

/**
 * Base of the displayers that show the children of a list node in a read-only table, in a
 * non-modal dialog with a close button.
 */
public abstract class DialogTableDisplayer {

	private final String title;

	protected DialogTableDisplayer(String title) {
		this.title = title;
	}

	/**
	 * Opens a new dialog for the node and returns at once.
	 */
	public boolean display(TableTopNode node) {
		MessageUtil.getDialog(new DialogTable(node), title, false,
				new Object[] { DialogDescriptor.CLOSED_OPTION }, DialogDescriptor.CLOSED_OPTION, null).setVisible(true);
		return true;
	}
}
