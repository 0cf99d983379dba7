/*
 * Base node that builds a property sheet starting with a BASIC set and records each property it
 * adds in an insertion-ordered map keyed by PropID. That map backs typed lookup, update, regex
 * search and change events. Subclasses add sets and properties in createSheet through addProperty,
 * and the accessors force getSheet first so the map is filled before use. A separate lazily
 * created, ordered map holds named actions for the non-context menu. Short descriptions come from
 * the MarketModelWrap in the lookup when there is one.
 */
package se.fennevik.tradingclient.common.nodes;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.fms.service.MarketModelWrap;
import se.fennevik.tradingclient.common.TCUtilities;

/**
 * Class for adding properties to the sheet in the Node.<br>
 * Also for maintaining the Actions on the node.
 *
 */
public abstract class TCAbstractNode extends AbstractNode {

   static private final Logger log = LoggerFactory.getLogger(TCAbstractNode.class.getName());

   /**
    * Stays null until the first addAction; getActions and getAction treat null as having no
    * actions.
    */
   private Map<String, Action> actions;

   /**
    * Insertion order sets the order of property lists, PropID arrays and the version hash. Putting
    * an existing id again replaces the entry but keeps its position.
    */
   private Map<PropID, TCAbstractProperty<?>> properties = new LinkedHashMap<PropID, TCAbstractProperty<?>>(20);

   /**
    * Set by createSheet; the accessors check it to decide whether getSheet must run to fill the
    * property map.
    */
   private boolean sheetCreated = false;

   public TCAbstractNode(Children children, Lookup lookup) {
      super(children, lookup);
   }

   public TCAbstractNode(Children children) {
      super(children);
   }

    @Override
    public String getShortDescription() {
        // Falls back to the platform default when there is no lookup or it holds no
        // MarketModelWrap.
        Lookup lookup = getLookup();
        if (lookup != null) {
            MarketModelWrap wrap = lookup.lookup(MarketModelWrap.class);
            if (wrap != null) {
                return TCUtilities.getShortDescription(wrap);
            }
        }
        return super.getShortDescription(); 
    }
   
   /**
    * Public bridge so code outside the node can fire a short description change.
    */
   public void fireSDChanged(String oldName, String newName) {
       super.fireShortDescriptionChange(oldName, newName);
   }

   public LinkedList<TCAbstractProperty> getAllProperties() {
      // Checks emptiness rather than sheetCreated, so a node whose sheet has no properties calls
      // getSheet on every call.
      if (properties.isEmpty()) {
         // force creation of properties set.
         getSheet();
      }

      if (log.isTraceEnabled()) {
         log.trace("returning {} props", properties.values().size());
      }

      // Returns a copy, so callers can change the list without touching the node's map.
      return new LinkedList<TCAbstractProperty>(properties.values());
   }

   /**
    * Expects the named set to be in the sheet already; the property is also recorded by id for the
    * typed accessors.
    */
   protected void addProperty(Sheet sheet, TCAbstractProperty<?> p, SheetName name) {
      sheet.get(name.toString()).put(p);
      properties.put(p.id, p);
   }

   protected void addProperty(Sheet sheet, TCAbstractProperty<?> p) {
      if (p.id.getSheetID() == null) {
         throw new IllegalArgumentException("No Sheet.Set found with name " + p.id.getSheetID()
               + " define for property " + p.id);
      }
      // Uses the set named by the property's own PropID, falling back to BASIC when the sheet has
      // no such set. For example, a SYSTEM property added before the SYSTEM set exists lands in
      // BASIC.
      Sheet.Set set = sheet.get(p.id.getSheetID().toString());
      if (set == null) {
         set = sheet.get(SheetName.BASIC.toString());
      }
      set.put(p);
      properties.put(p.id, p);
   }

   /**
    * When the property's set is absent from the sheet, neither the sheet nor the map is changed.
    */
   protected void removeProperty(Sheet sheet, PropID id) {
      Sheet.Set set = sheet.get(id.getSheetID().toString());
      if (set != null) {
         set.remove(id.name());
         properties.remove(id);
      }
   }

   public void fireProperty(PropID name, Object oldValue, Object newValue) {
      // A null id fires a null-named change, which signals that any property may have changed. A
      // change with both values null is dropped.
      if (name == null) {
         log.trace("Firing Property null,null,null to indicate that all node properties may have changed");
         super.firePropertyChange(null, null, null);
         return;
      }
      if ((oldValue == null) && (newValue == null)) {
         log.trace("Wont fire event on {} because both old and new value is null", name);
         return;
      }
      if (log.isTraceEnabled()) {
         log.trace("Firing Property {} {}->{}", new Object[] { name.toString(), oldValue, newValue });
      }
      super.firePropertyChange(name.toString(), oldValue, newValue);
   }

   protected void addSystemSet(Sheet sheet) {
      // The SYSTEM set is expert and not preferred. It must be put before the source channel
      // property is added, or addProperty would file that property under BASIC.
      final Sheet.Set systemSet = new Sheet.Set();
      systemSet.setExpert(true);
      systemSet.setName(SheetName.SYSTEM.toString());
      systemSet.setPreferred(false);
      systemSet.setShortDescription(SheetName.SYSTEM.description());
      sheet.put(systemSet);
      addProperty(sheet, new SourceChannelProperty(getLookup()));
   }

   @Override
   protected Sheet createSheet() {
      // Every node starts with the preferred, non-expert BASIC set, which is also the fallback set
      // for addProperty.
      final Sheet sheet = super.createSheet();
      final Sheet.Set set = new Sheet.Set();
      set.setExpert(false);
      set.setName(SheetName.BASIC.toString());
      set.setPreferred(true);
      set.setShortDescription("Basic");
      sheet.put(set);
      sheetCreated = true;
      return sheet;
   }

   public PropID[] getPropIDs() {
      if (properties.isEmpty()) {
         // force creation of properties set.
         getSheet();
      }
      Set<PropID> s = properties.keySet();
      return s.toArray(new PropID[s.size()]);
   }

   @SuppressWarnings("unchecked")
   public <T> T getPropertyValue(PropID pn) {
      // An unknown id throws IllegalArgumentException from getProperty. The cast is unchecked, so
      // a wrong T fails only where the caller uses the value.
      TCAbstractProperty<?> property = getProperty(pn);
      return (T) (property).getValue();
   }

   public <T> T getPropertyValue(PropID pn, Class<T> type) {
      // The type is checked only by the assert in getProperty(id, type), so with assertions off a
      // mismatch shows up as a ClassCastException at the caller.
      TCAbstractProperty<T> property = getProperty(pn, type);
      return (property).getValue();
   }

   public void setPropertyValue(PropID id, Object value) {
      // not sure if we can assume all setters are writeable.
      // would be nice if we could remove the method if not writeable.
      if (!sheetCreated) {
         // force creation of properties set.
         getSheet();
      }
      try {
         // Unlike getProperty, an unknown id here only logs a warning and returns.
         TCAbstractProperty p = getPropertyOrNull(id);
         if (p == null) {
            log.warn("No property with id {} found properties are {}", id, properties.keySet());
            return;
         }
         p.setValue(value);
      } catch (UnsupportedOperationException e) {
         // log warn identified a bug using this methiod on a node
         // such bugs should not be caught. throw the exception.
         log.warn("Bug got Exception setting property " + id + " in node. Property may not be writeable", e);
         throw e;
      }
   }

   public boolean hasProperty(PropID id) {
      if (!sheetCreated) {
         // force creation of properties set.
         getSheet();
      }
      return properties.containsKey(id);
   }

   @SuppressWarnings("unchecked")
   public <P extends TCAbstractProperty<?>> P getProperty(PropID id) {
      if (!sheetCreated) {
         // force creation of properties set.
         getSheet();
      }
      // Unchecked cast to the caller's expected subclass. An unknown id throws rather than
      // returning null; getPropertyOrNull is the null-returning variant.
      P p = (P) properties.get(id);
      if (p == null) {
         throw new IllegalArgumentException("No property found with identifier " + id + " node was " + toString());
      }
      return p;
   }

   public <T> TCAbstractProperty<T> getProperty(PropID id, Class<T> type) {
      TCAbstractProperty<T> p = (TCAbstractProperty<T>) (Object) getProperty(id);
      assert type.isAssignableFrom(p.getValueType()) : "Property " + id + " doesn't hold values of " + type;
      return p;
   }

   @Override
   public PropertySet[] getPropertySets() {
      return (super.getPropertySets());
   }

   public TCAbstractProperty<?> getPropertyOrNull(PropID id) {
      if (!sheetCreated) {
         // force creation of properties set.
         getSheet();
      }
      return properties.get(id);
   }

   public Action[] getActions(boolean context) {
      // With context true the platform's getActions() result is returned. Otherwise the registered
      // actions come back in insertion order, or an empty array when none were added.
      if (context) {
         return getActions();
      } else {
         if (actions == null) {
            return new Action[] {};
         } else {
            return actions.values().toArray(new Action[0]);
         }
      }
   }

   protected Map<String, Action> getInternalActions() {
      if (actions == null) {
         actions = new LinkedHashMap<String, Action>(4);
      }
      return actions;
   }

   protected void addAction(String name, Action a) {
      // A repeated name replaces the earlier action but keeps its menu position.
      getInternalActions().put(name, a);
   }

   public Action getAction(String name) {
      if (actions == null) {
         return null;
      } else {
         return getInternalActions().get(name);
      }
   }

   public void updateNode() {
      super.firePropertyChange(null, null, null);
   }

   public boolean matchProperty(String regExp) {
      // Each non-null value's toString must match the whole regex, so finding "B" inside "ABC"
      // needs a pattern like ".*B.*". An invalid pattern throws PatternSyntaxException once there
      // is a value to test.
      List<TCAbstractProperty> props = getAllProperties();
      for (TCAbstractProperty np : props) {
         Object value = np.getValue();
         if (value != null) {
            if (value.toString().matches(regExp)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Method to check if the number of properties has changed.
    * Used for checking if we have to re-evaluate a filter.
    */
   public String getModelVersionHash() {
      if (!sheetCreated) {
         // force creation of properties set.
         getSheet();
      }
      // Properties with ids 3 and 7 give "3,7,". Adding or removing a property changes the string;
      // changing a value does not.
      StringBuilder sb = new StringBuilder();
      Set<PropID> ids = properties.keySet();
      for (PropID id : ids) {
         sb.append(id.id);
         sb.append(',');
      }
      return sb.toString();
   }

   /**
    * Word the list nodes add to their display name, such as " Trades".
    */
   protected String getDisplayNameType() {
      return "";
   }

   public boolean ignoreFilters() {
      return false;
   }

   public boolean noContextMenu() {
      return false;
   }

}
