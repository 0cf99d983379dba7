/*
 * Base read-only node property keyed by a PropID, which supplies its name, display name,
 * description, hidden flag and table metadata. Subclasses provide getValue. Writing and string
 * parsing throw unless a subclass overrides them. Values reach display, search and sorting through
 * stringValue, searchValue and compareTo.
 */
package se.fennevik.tradingclient.common.nodes;

import java.text.ParseException;

import org.openide.nodes.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TCAbstractProperty<T> extends Node.Property<T> implements Comparable<TCAbstractProperty> {

   static protected final Logger log = LoggerFactory.getLogger(TCAbstractProperty.class.getName());

   protected final PropID id;

   /**
    * Creates a new instance of TCAbstractProperty
    */
   public TCAbstractProperty(PropID id, Class<T> type) {
      super(type);
      this.id = id;
      setName(id.name());
      // Stored as a feature value so the property sheet offers no custom editor button.
      setValue("suppressCustomEditor", Boolean.TRUE);
      String dn = id.displayName;
      // Without a display name in the PropID, the constant's name is shown.
      if (dn != null) {
         setDisplayName(dn);
      } else {
         setDisplayName(getName());
      }

      setShortDescription(id.description);
      setHidden(id.isHidden);
   }

   abstract public T getValue();

   public void setValue(T t) {
      throw new UnsupportedOperationException("Cant write on property " + getName());
   }

   public boolean isDate() {
      return false;
   }

   @Override
   public boolean canRead() {
      return true;
   }

   @Override
   public boolean canWrite() {
      return false;
   }

   public String stringValue() {
      // A null value shows as empty text rather than "null".
      Object value = getValue();
      if (value != null) {
         return value.toString();
      } else {
         return "";
      }
   }

   @Override
   public Object getValue(String key) {
      // The sheet reads htmlDisplayValue to render the value, so it shows the stringValue text.
      if (key.equals("htmlDisplayValue")) {
         return stringValue();
      } else
         return super.getValue(key);
   }

   public T parseString(String text) throws ParseException {
      throw new UnsupportedOperationException("Parsing not supported");
   }

   public boolean isParseStringSupported() {
      return false;
   }

   public String searchValue() {
      // Numeric values bypass stringValue, so search uses the plain toString form even if a
      // subclass formats numbers differently. Null numbers fall back to stringValue.
      if (Number.class.isAssignableFrom(getValueType())) {
         Number n = (Number) this.getValue();
         if (n != null)
            return n.toString();
      }
      return stringValue();
   }

   public String getTableDisplayName() {
      return id.tableName;
   }

   public String getShortName() {
      return id.tableName;
   }

   public boolean isVisibleByDefaultInColumn() {
      return id.isDefaultInTable;
   }

   public SheetName getSheetID() {
      return id.getSheetID();
   }

   @Override
   public String toString() {
      return getID().name() + getClass();
   }

   public final PropID getID() {
      return id;
   }

   @Override
   public int compareTo(TCAbstractProperty p) {
      // Properties with different ids sort by name. For the same id, a null own value returns -1
      // and a null other value returns 1; Comparable values then compare naturally and anything
      // else counts as equal.
      if (p.id != this.id) {
         // different properties are ordered by name
         return getName().compareTo(p.getName());
      }
      T myValue = getValue();
      Object pValue = p.getValue();
      if (myValue == null) {
         return -1;
      }
      if (pValue == null) {
         return 1;
      }
      if (myValue instanceof Comparable)
         return ((Comparable) myValue).compareTo(pValue);
      else
         return 0;

   }

}
