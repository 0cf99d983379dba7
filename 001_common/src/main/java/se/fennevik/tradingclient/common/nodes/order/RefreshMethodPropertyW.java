/*
 * Editable refresh method that also serves as a Swing ComboBoxModel offering INITIAL, FIXED and
 * RANDOM. Changing the method rewrites the order's refresh volumes from the node's round lot size.
 * It then fires node events for the method, refresh-when and the three refresh volume properties,
 * and finally tells combo listeners the contents changed. A listener on the node sets the node's
 * refresh method again whenever ROUND_LOT_SIZE changes, which re-fires all these events.
 */
package se.fennevik.tradingclient.common.nodes.order;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.openide.util.Lookup;

import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.marketmodel.PrivateOrder.RefreshMethod;
import se.fennevik.marketmodel.PrivateOrder.RefreshWhen;

public class RefreshMethodPropertyW extends RefreshMethodProperty implements ComboBoxModel{

	/**
	 * Created on the first listener add and set back to null when the last one is removed, so
	 * fireEvent does nothing while no one listens.
	 */
	private EventListenerList listenerList;
	private final OrderNode node;
	public RefreshMethodPropertyW(Lookup lkl, final OrderNode node) {

		super(lkl);
		// The anonymous listener captures the final parameter node rather than the field, which is
		// assigned only after registration.
		node.addPropertyChangeListener(new PropertyChangeListener() {

		    @Override
		    public void propertyChange(PropertyChangeEvent event) {
		        if(OrderID.ROUND_LOT_SIZE.is(event))
		            setValue(node.getRefreshMethod());
		    }
		});
		this.node = node;
		
	}


	@Override
	public boolean canWrite() {
		return false;
	}




	
	@Override
	public void setValue(RefreshMethod method) {
		PrivateOrder order = getPrivateOrder();
		RefreshMethod oldValue = getValue();
		RefreshWhen oldWhen = getWrap().getRefreshWhen();
		Long refreshLowOld = getWrap().getRefreshVolumeLow();
		Long refreshHighOld = getWrap().getRefreshVolumeHigh();
		Long refreshMinIncrementOld = getWrap().getRefreshVolumeMinIncr();
		order.setRefreshMethod(method);
		// The lot size seeds the new refresh volumes. For example, with lot 100, RANDOM sets low,
		// high and min increment all to 100, and FIXED sets 100.
		Long lotSize = node.getRoundLotSizeOrDefault();
		// Volumes are reset only when the method actually changes, so choosing the current method
		// again keeps the existing refresh volumes.
		if(method != null && method != oldValue) {
    		switch(method){
		case FIXED:
		    order.setRefreshFixed(lotSize);
		    break;
		case RANDOM:
		    order.setRefreshRandom(lotSize, lotSize,lotSize);
		    break;
		case INITIAL:
		    order.setRefreshInitial(lotSize);
		    break;
		default:
		    order.setRefreshNone();
		    break;
		}
		} else if(method == null) {
		    order.setDisplayVolume(0L);
		    order.setRefreshNone();
		}
		
		// These after-values pair with the snapshots taken before the change, so each dependent
		// property gets its own old and new event.
		RefreshMethod newValue = getValue();
		RefreshWhen newWhen = getWrap().getRefreshWhen();
		Long refreshLowNew = getWrap().getRefreshVolumeLow();
		Long refreshMinIncrementNew = getWrap().getRefreshVolumeMinIncr();
		Long refreshHighNew = getWrap().getRefreshVolumeHigh();
		node.fireProperty(id, oldValue, newValue);
		node.fireProperty(OrderID.REFRESH_WHEN, oldWhen, newWhen);
		node.fireProperty(OrderID.REFRESH_VOLUME_LOW, refreshLowOld, refreshLowNew);
		node.fireProperty(OrderID.REFRESH_VOLUME_HIGH, refreshHighOld, refreshHighNew);
		node.fireProperty(OrderID.REFRESH_VOLUME_MIN_INCREMENT, refreshMinIncrementOld, refreshMinIncrementNew); 
		
		// Combo listeners are told only after all node events have been fired.
		fireEvent();
	}


	@Override
	public Object getSelectedItem() {
		return getValue();
	}
	@Override
	public void setSelectedItem(Object anItem) {
		// Anything other than a RefreshMethod, including null, is rejected, so the combo cannot
		// clear the method; only setValue(null) does.
		if (!(anItem instanceof RefreshMethod))
			throw new IllegalArgumentException("illegal argument " + anItem + " is not a valid RefreshMethod");
		setValue((RefreshMethod)anItem);
	}
	@Override
	public void addListDataListener(ListDataListener l) {
		getListenerList().add(ListDataListener.class, l);
	}
	/**
	 * The choices come in a fixed order, and getSize must stay in step with these three cases.
	 */
	@Override
	public Object getElementAt(int index) {
		switch(index){
			case 0:return RefreshMethod.INITIAL;
			case 1:return RefreshMethod.FIXED;
			case 2:return RefreshMethod.RANDOM;
		}
		throw new IllegalArgumentException("index must be between 0 and 2");
	}
	@Override
	public int getSize() {
		return 3;
	}
	@Override
	public void removeListDataListener(ListDataListener l) {
		getListenerList().remove(ListDataListener.class, l);
        // Drops the list once it is empty, so getListenerList creates a new one on the next add.
        if(listenerList.getListenerCount() == 0)
            listenerList = null;
	}
	private EventListenerList getListenerList(){
		if(listenerList == null)
			listenerList = new EventListenerList();
		return listenerList;
	}
	private void fireEvent(){
		if(listenerList != null){
			// Reports CONTENTS_CHANGED over the whole range, from 0 to getSize(), because the
			// selection changed rather than a single element.
			ListDataEvent lde =
					new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize());
			ListDataListener [] ls = listenerList.getListeners(ListDataListener.class);
			for(ListDataListener ldl : ls)
				ldl.contentsChanged(lde);
		}
	}



}
