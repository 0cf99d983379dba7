/*
 * Provides a toolbar action for the incoming trade reports inbox. Each inbox node becomes a menu
 * entry that delegates to the accept report action for that node. While entries exist, the blink
 * icon overlays a count image on the base icon. Invoking the toolbar button runs the first enabled
 * entry. If no entry is enabled, it beeps and shows a status message instead.
 */
package se.fennevik.tradingclient.common.actions;

import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.actions.AcceptReportAction;
import se.fennevik.tradingclient.common.nodes.trade.InboxNode;

public class ManualTradeAcceptToolbar2 extends AbstractToolbarListAction {

	private static final ImageIcon icon16 = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/common/resources/inbox.png", false);
	private static final ImageIcon icon24 = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/common/resources/inbox24.png", false);

	public ManualTradeAcceptToolbar2() {
		super("Open Inbox");
		// Uses the PRIVATE_CHANNEL enable policy of the base class.
		setEnablePolicy(EnablePolicy.PRIVATE_CHANNEL);
	}

	@Override
	Action createMenuAction(Node node) {
		// Only InboxNode children get a menu action. For every other node this returns null.
		if (node instanceof InboxNode) {
			InboxNode inboxNode = (InboxNode) node;
			AcceptWrapper a = new AcceptWrapper(inboxNode);
			return a;
		}
		return null;
	}

	@Override
	protected Logger getLog() {
		return LoggerFactory.getLogger(getClass().getName());
	}

	@Override
	protected Node getNode() {
		// Casts the service's incoming trade reports object to Node, so that object must be a
		// Node.
		return (Node) NODE_SERVICE.getIncomingTradeReports();
	}

	@Override
	protected ImageIcon getNormalIcon() {
		return icon24;
	}

	@Override
	protected ImageIcon getSmallIcon() {
		return icon16;
	}

	@Override
	protected Icon getBlinkIcon(ImageIcon base) {
		return createNumberIcon(base);
	}

	private Icon createNumberIcon(ImageIcon base) {
		// The count is the number of menu entries. Any count above 10 is shown with the image for
		// 11.
		int count = menu.getComponentCount();
		if (count == 0) {
			return base;
		}

		if (count > 10) {
			count = 11;
		}

		String sizeSuffix = "";
		// Chooses the image set by icon width: 24 px uses suffix "24", 32 px uses "32", and any
		// other width, such as 16, uses no suffix. For 3 entries on a 24 px icon, the path is
		// ".../3_inbox24.png".
		if (base.getIconWidth() == 24) {
			sizeSuffix = "24";
		} else if (base.getIconWidth() == 32) {
			sizeSuffix = "32";
		}

		String imagePath = "se/fennevik/tradingclient/common/resources/" + count + "_inbox" + sizeSuffix + ".png";

		Image number = ImageUtilities.loadImage(imagePath);

		// If the count image cannot be found, a warning is logged and the plain icon is returned,
		// so the blink shows no number.
		if (number == null) {
			getLog().warn("Failed to find image file {}", imagePath);
			return base;
		}

		Image baseImage = base.getImage();

		// Draws the count image over the base image at offset 0,0. The base image sets the size of
		// the result.
		Image merged = ImageUtilities.mergeImages(baseImage, number, 0, 0);

		return ImageUtilities.image2Icon(merged);
	}

	@Override
	public String toString() {
		return "ManualTradeAcceptToolbar";
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Picks the first enabled entry, so only one trade report is handled per click.
		Action a = getFirstEnabledAction();

		if (a != null) {
			a.actionPerformed(event);
		} else {
			TCUtilities.errorBeep();
			TCUtilities.showStatusMsg("No Enabled Trade Report");
		}
	}

	public String getName() {
		return "Open Inbox";
	}

	private final class AcceptWrapper extends AbstractAction {

		InboxNode node;
		ImageIcon icon = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/common/resources/accept_trade.png", false);
		Action delegate;

		AcceptWrapper(InboxNode node) {
			this.node = node;
			putValue(Action.NAME, node.getShortDescription());
			putValue(Action.SMALL_ICON, icon);
			AcceptReportAction reportAction = Lookup.getDefault().lookup(AcceptReportAction.class);
			Lookup nodeLookup = Lookups.singleton(node);
			// The delegate is bound to a lookup that holds only this node, so its enabled state
			// and its action apply to this single report.
			delegate = reportAction.createContextAwareInstance(nodeLookup);
			// Copies the delegate's enabled state once, when the wrapper is built. This class does
			// not update it afterwards.
			setEnabled(delegate.isEnabled());
		}

		@Override
		public void setEnabled(boolean b) {
			super.setEnabled(b);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			delegate.actionPerformed(e);
		}
	}
}
