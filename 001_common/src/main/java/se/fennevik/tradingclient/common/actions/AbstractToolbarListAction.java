/*
 * Provides a toolbar drop-down button whose menu holds one action per child of a node that the
 * subclass supplies, and rebuilds that menu when children are added or removed or the node is
 * destroyed. A rebuild empties the popup menu and the action list, asks the subclass for an action
 * per child, recomputes the enabled state and fires an icon change. Under PRIVATE_CHANNEL, a
 * private-channel listener enables every menu action on login and disables them on disconnect. The
 * toolbar is then enabled only while the channel is connected and some menu action is enabled.
 * Each such enable update also starts or stops a Swing timer that toggles the button colour and
 * the shared blink flag, which getValue reads to pick the blink icon.
 */
package se.fennevik.tradingclient.common.actions;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.openide.awt.Actions;
import org.openide.awt.DropDownButtonFactory;
import org.openide.awt.ToolbarPool;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeEvent;
import org.openide.nodes.NodeListener;
import org.openide.nodes.NodeMemberEvent;
import org.openide.nodes.NodeReorderEvent;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.actions.Presenter;
import org.slf4j.Logger;

import se.fennevik.cf.fms.common.DisconnectReason;
import se.fennevik.cf.scs.Channel;
import se.fennevik.cf.scs.ChannelListener;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.cf.scs.adaptors.CLSwingAdapter;
import se.fennevik.cf.scs.adaptors.ChannelListenerAdapter;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.TopNodeService;

public abstract class AbstractToolbarListAction extends AbstractAction implements Presenter.Toolbar {

    /**
     * Under ALWAYS_ENABLED, updateEnabled does nothing; under PRIVATE_CHANNEL, the enabled state
     * follows the private channel and the menu actions.
     */
    public enum EnablePolicy {

        ALWAYS_ENABLED,
        PRIVATE_CHANNEL
    };
    
    /**
     * Created on the first getToolbarPresenter call and reused after that; while it is null,
     * enable updates skip it.
     */
    private JComponent toolbarComp;
    protected final JPopupMenu menu;
    /**
     * Holds the same actions, in the same order, as the items in menu; the enable logic and
     * getFirstEnabledAction read this list rather than the menu.
     */
    private final List<Action> actions;
    private EnablePolicy enablePolicy = EnablePolicy.ALWAYS_ENABLED;
    private final Blinker blinker = new Blinker();
    /**
     * Shared by Blinker, which flips it on each tick, and getValue, which returns the blink icon
     * while it is true.
     */
    boolean blink = false;
    /**
     * Created on the first switch to PRIVATE_CHANNEL and kept, so that later calls can remove this
     * same instance from the channel.
     */
    private ChannelListener channelListener;
    
    protected static final TopNodeService NODE_SERVICE =
            Lookup.getDefault().lookup(TopNodeService.class);

    public AbstractToolbarListAction(String name) {
        putValue(NAME, name);
        menu = new JPopupMenu(name);
        actions = new ArrayList<Action>(6);
        try {
            // getNode is called from this constructor, before any subclass instance fields are
            // initialised, so an override must not depend on them.
            Node listNode = getNode();
            // Without a node, no listener is registered and no actions are built, so the menu
            // stays empty.
            if (listNode == null) {
                getLog().warn("No listNode found for toolbar action "+name+" this functionality won't work correctly.", new Exception("Missing data node"));
                return;
            }
            // Each change goes through rebuildActionsHelp so the menu is rebuilt on the event
            // dispatch thread whichever thread sends the event.
            listNode.addNodeListener(new NodeListener() {

                public void childrenAdded(NodeMemberEvent nme) {
                    getLog().debug("Child Node added will rebuild actions");
                    rebuildActionsHelp();
                }

                public void childrenRemoved(NodeMemberEvent nme) {
                    getLog().debug("Child Node removed will rebuild actions");
                    rebuildActionsHelp();
                }

                public void childrenReordered(NodeReorderEvent nre) {
                    // we don't care about the sort order.
                }

                public void nodeDestroyed(NodeEvent ne) {
                    getLog().debug("Node destroyed will rebuild actions?");
                    rebuildActionsHelp();
                }

                public void propertyChange(PropertyChangeEvent evt) {
                }
            });

            // At this point enablePolicy is still ALWAYS_ENABLED, so every action built here
            // starts enabled.
            rebuildActions();

        } catch (Exception e) {
            Exceptions.printStackTrace(e);
            getLog().error("Failed to create action {}", name);
        }
    }

    abstract Node getNode();

    /**
     * Set the enable policy
     * @param policy 
     */
    protected void setEnablePolicy(EnablePolicy policy) {
        // Removing before adding means repeated PRIVATE_CHANNEL calls leave only one registration
        // of the listener.
        EnablePolicy oldPolicy = this.enablePolicy;
		if (policy == EnablePolicy.PRIVATE_CHANNEL) {
            if (channelListener == null) {
                channelListener = new CLSwingAdapter(new MyChannelListener());
            }
            PrivateChannel pc = TCUtilities.getPrivateChannel();
            if (pc != null) {
                pc.removeChannelListener(channelListener);
                pc.addChannelListener(channelListener);
            } else
                getLog().warn("No PrivateChannel found. Toolbar will not be enabled disabled depening on channel state");
        } else {
            if (channelListener != null){
                PrivateChannel pc = TCUtilities.getPrivateChannel();
                if (pc != null)
                    pc.removeChannelListener(channelListener);                
            }
        }

        // The policy is stored before updateEnabled so that isChannelEnabled sees the new value;
        // existing menu actions keep their enabled state until the next rebuild or channel event.
        enablePolicy = policy;
		this.firePropertyChange("EnablePolicy", oldPolicy, enablePolicy);
        updateEnabled();
    }

	@Override
	public Object getValue(String key) {
		// The icon follows the toolbar's preferred size: 24 gives the normal icon and 16 the small
		// one. During the on half of a blink the chosen icon is passed through getBlinkIcon.
		if (Action.SMALL_ICON.equals(key)){
			int size = ToolbarPool.getDefault().getPreferredIconSize();
			if (!blink){
				if (size > 16)
					return getNormalIcon();
				else
					return getSmallIcon();				
			} else {
				if (size > 16)
					return getBlinkIcon(getNormalIcon());
				else
					return getBlinkIcon(getSmallIcon());								
			}
		} else {
			return super.getValue(key);
		}
	}
	
	/**
	 * Icon to be displayed when normal.
	 * @return 
	 */
	protected abstract ImageIcon getNormalIcon();
	
	/**
	 * Smaller version of normal icon used when toolbar is using small buttons.
	 * @return 
	 */
	protected abstract ImageIcon getSmallIcon();

	/**
	 * Icon to display when blinking.
	 * @param normal icon when normal
	 * @return icon when blinker is on
	 */
	protected abstract Icon getBlinkIcon(ImageIcon normal);

    @Override
	public Component getToolbarPresenter() {
        if(toolbarComp != null){
            return toolbarComp;
        }
        Icon icon = getNormalIcon();
        // Actions.connect binds the button to this action, and the drop-down part shows menu.
        JButton c = DropDownButtonFactory.createDropDownButton(icon, menu);
        Actions.connect(c, this);
		toolbarComp = c;
		//Submenu will get enabled/disabled, so utilize that.
		toolbarComp.setEnabled(isEnabled());
        return c;
    }

    /**
     * Creates the menu action for a child node.
     * @param n child node from the node service
     * @return a new action instance for the Node
     */
    abstract Action createMenuAction(Node n);

    protected abstract Logger getLog();

    /**
     * Searches in menu order and returns null when the list is empty or no action is enabled.
     */
    public Action getFirstEnabledAction() {
        for (Action a : actions) {
			if (a.isEnabled())
				return a;
		}
		return null;
    }

	/**
	 * Rebuild the list of actions.
	 */
	protected final void rebuildActions(){
		// Requires getNode to return a node, because its children are read without a null check.
		Node listNode = getNode();
		menu.removeAll();
		actions.clear();
		
		Children ch = listNode.getChildren();
		List<Node> itemNodes = ch.snapshot();
		if (getLog().isDebugEnabled())
			getLog().debug("We have {} items in node", itemNodes.size());
		// Read once, so all the new actions start with the same enabled value; a child for which
		// createMenuAction returns null gets no menu item.
		boolean channelEnable = isChannelEnabled();
		for (Node n : itemNodes) {
			Action a = createMenuAction(n);
			if (a != null){
				a.setEnabled(channelEnable);
				menu.add(a);
				actions.add(a);
			}
		}		
		updateEnabled();
		helpFireIconChanged();
	}
	
	/**
	 * Use this method instead of {@link #setEnabled(boolean)} to assure
	 * that this is done on event dispatch thread.
	 * @param b
	 */
	private void helpSetEnabled(final boolean b){
		// Besides setting the enabled state, this refreshes blinking and mirrors the state onto
		// the presenter if it exists; it runs inline on the event dispatch thread and is queued
		// otherwise.
		Runnable task = new Runnable() {

			@Override
			public void run() {
				setEnabled(b);
				updateBlink();
				if (toolbarComp != null)
					toolbarComp.setEnabled(isEnabled());
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
		} else { 
			SwingUtilities.invokeLater(task);
		}

	}
	
	private void helpFireIconChanged() {
		// Always queued, even on the event dispatch thread; with an old value of null the event
		// reaches listeners even when the icon is unchanged.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				firePropertyChange(Action.SMALL_ICON, null, getValue(Action.SMALL_ICON));	
			}
		});
	}
	
    /**
     * ALWAYS_ENABLED gives true; PRIVATE_CHANNEL gives the connection state, or false when no
     * private channel exists.
     */
    protected boolean isChannelEnabled() {
        if (enablePolicy == EnablePolicy.PRIVATE_CHANNEL) {
            PrivateChannel pc = TCUtilities.getPrivateChannel();
            if (pc != null) {
                return pc.isConnected();
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * For example, a connected channel whose three menu actions are all disabled leaves the
     * toolbar disabled.
     */
    private void updateEnabled() {
        if (enablePolicy == EnablePolicy.ALWAYS_ENABLED) {
            return;
        }
        boolean channelEnabled = isChannelEnabled();
        boolean oneEnabledSubAction = false;
        for (Action a : actions) {
            if (a.isEnabled()) {
                oneEnabledSubAction = true;
                break;
            }
        }
        helpSetEnabled(channelEnabled && oneEnabledSubAction);
    }
    
	/**
	 * Blinks only while the action is enabled and has at least one menu action.
	 */
	private void updateBlink(){
		boolean hasChildren = !actions.isEmpty(); 
		boolean isEnabled = isEnabled();
		if (isEnabled && hasChildren)
			blinker.startBlink();
		else 
			blinker.stopBlink();
	}
	
	/**
	 * Every 500 ms tick switches between a red background with the blink flag set and the original
	 * background with it cleared, then fires an icon change so getValue is read again.
	 */
	private class Blinker implements ActionListener {

		private Color defaultColor;
		private Color blinkColor = Color.RED;
		private boolean running = false;
		
		private final Timer timer = new Timer(500, this);

		public Blinker(){
			timer.setCoalesce(true);
			timer.setRepeats(true);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			if (!blink){
				// The original background is captured once, on the first on tick, and every later
				// off tick restores it.
				if (defaultColor == null)
					defaultColor = getToolbarPresenter().getBackground();
				getToolbarPresenter().setBackground(blinkColor);
				blink = true;
			} else {
				getToolbarPresenter().setBackground(defaultColor);
				blink = false;
				// The timer stops only on an off tick. After stopBlink clears the flag, the next
				// tick turns the button red again, and the tick after that restores the colour and
				// stops.
				if (!running)
					timer.stop();
			}
			firePropertyChange(Action.SMALL_ICON, null, getValue(Action.SMALL_ICON));
		}

		/**
		 * We have at least one sub action so start a blink.
		 */
		void startBlink() {
			running = true;
			// restart resets the delay, so the first change comes 500 ms after this call.
			timer.restart();
			getLog().trace("Start Blink");
		}

		private void stopBlink() {
			running = false;
			blink = false;
			getLog().trace("Stop Blink");

		}		
	}
	
	/**
	 * Call rebuild actions on event dispatch thread
	 */
	private void rebuildActionsHelp(){
		if (SwingUtilities.isEventDispatchThread()){
			rebuildActions();
		} else {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					rebuildActions();					
				}
			});
		}
	}

    /**
     * After changing every menu action, updateEnabled recomputes the toolbar state from the
     * channel and those actions.
     */
    private final class MyChannelListener extends ChannelListenerAdapter {

        public void disconnected(Channel channel, String verboseReason, DisconnectReason dr) {
            for (Action a : actions) {
                a.setEnabled(false);
            }
            updateEnabled();

        }

        public void loggedIn(Channel channel) {
            for (Action a : actions) {
                a.setEnabled(true);
            }
            updateEnabled();
        }
    }
}
