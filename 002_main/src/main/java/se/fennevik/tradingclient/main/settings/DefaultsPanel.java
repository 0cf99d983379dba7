/*
 * Three static Field tables, one each for orders, trade reports and quotes, drive both the form
 * and the static fillNodeFromPref helpers that copy stored defaults onto new nodes. Each field
 * gets an editor chosen by its type: a text field for a String, a combo box for a single enum, and
 * a row of check boxes for an enum set. load puts each stored string into its editor. store writes
 * each editor's string back, removing the key when the editor is empty. Every edit in any editor
 * calls controller.changed(). The quote-validation reply is a boolean kept in the quote
 * preferences and read as true when never stored.
 */
package se.fennevik.tradingclient.main.settings;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.fix.messages.enumeration.QuoteResponseLevel;
import se.fennevik.marketmodel.OrderCapacity;
import se.fennevik.marketmodel.OrderRestriction;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.marketmodel.UnmanagedOrderAction;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.TCAbstractNode;
import se.fennevik.tradingclient.common.nodes.order.EditableOrderNode;
import se.fennevik.tradingclient.common.nodes.order.OrderID;
import se.fennevik.tradingclient.common.nodes.quote.EditableQuoteNode;
import se.fennevik.tradingclient.common.nodes.quote.QuoteID;
import se.fennevik.tradingclient.common.nodes.trade.EditOutboxNode;
import se.fennevik.tradingclient.common.nodes.trade.TradeSideID;

/**
 * Options page with the values new orders, trade reports and quotes start with, and the reply to
 * quote validation requests. Each value is stored in the order, trade or quote node under the
 * name of the property it fills; an empty value is not stored and leaves the node's own default.
 */
final class DefaultsPanel extends SettingsPanel implements ActionListener, DocumentListener {

    private static final Logger log = LoggerFactory.getLogger(DefaultsPanel.class.getName());

    /**
     * One default: the property it fills and the type of its value, a String or an enum, or a set
     * of that enum (stored as names separated by commas) when several.
     */
    private static final class Field {

        final PropID id;
        final Class type;
        final boolean several;

        Field(PropID id, Class type, boolean several) {
            this.id = id;
            this.type = type;
            this.several = several;
        }

        /**
         * Example: for a set field, a stored "X,Y" becomes an EnumSet of those two constants.
         * Names are not trimmed, and a name that is not in the enum makes Enum.valueOf throw
         * IllegalArgumentException.
         */
        Object decode(String s) {
            if (type == String.class) {
                return s;
            }
            if (!several) {
                return Enum.valueOf(type, s);
            }
            // Raw types let one method build sets of any of the enum types in the tables.
            Set set = EnumSet.noneOf(type);
            for (String name : s.split(",")) {
                set.add(Enum.valueOf(type, name));
            }
            return set;
        }
    }

    /**
     * The order of each array sets both the row order of the form and the order in which fill sets
     * the properties.
     */
    private static final Field[] ORDER_FIELDS = {
        new Field(OrderID.ACCOUNT, String.class, false),
        new Field(OrderID.TIME_IN_FORCE, PrivateOrder.TimeInForce.class, false),
        new Field(OrderID.ORDER_CAPACITY, OrderCapacity.class, false),
        new Field(OrderID.UNMANAGED_ORDER_ACTION, UnmanagedOrderAction.class, false),
        new Field(OrderID.RESTRICTIONS, OrderRestriction.class, true)};
    private static final Field[] TRADE_FIELDS = {
        new Field(TradeSideID.ACCOUNT_REPORTER, String.class, false),
        new Field(TradeSideID.ORDER_CAPACITY_REPORTER, OrderCapacity.class, false)};
    private static final Field[] QUOTE_FIELDS = {
        new Field(QuoteID.ACCOUNT, String.class, false),
        new Field(QuoteID.RESPONSE_LEVEL, QuoteResponseLevel.class, false)};

    /**
     * The LinkedHashMap keeps the editors in the order they were added. Field does not override
     * equals, so each Field instance is its own key.
     */
    private final Map<Field, JComponent> editors = new LinkedHashMap<>();
    private final TCEditQuoteValidationReplyOptionPanel validationReplyPanel = new TCEditQuoteValidationReplyOptionPanel();

    DefaultsPanel(DefaultsOptionsPanelController controller) {
        super(controller);
        myInitComponents();
    }

    public static void fillNodeFromPref(EditableOrderNode node, Preferences pref) {
        fill(node, pref, ORDER_FIELDS, true);
    }

    public static void fillNodeFromPref(EditableQuoteNode node, Preferences pref) {
        fill(node, pref, QUOTE_FIELDS, true);
    }

    /**
     * Without overwrite, a property that already has a value (not null, not empty) keeps it.
     */
    public static void fillNodeFromPref(EditOutboxNode node, Preferences pref, boolean overwrite) {
        fill(node, pref, TRADE_FIELDS, overwrite);
    }

    private static void fill(TCAbstractNode node, Preferences pref, Field[] fields, boolean overwrite) {
        for (Field f : fields) {
            // The key is the property id's name(), the same key that store writes.
            String s = pref.get(f.id.name(), null);
            Object current = node.getPropertyValue(f.id);
            // Example with overwrite false: an account that is already set keeps its value, while
            // a null or "" account takes the stored one. A missing key never clears a property.
            if (s != null && (overwrite || current == null || "".equals(current))) {
                node.setPropertyValue(f.id, f.decode(s));
            }
        }
    }

    private void myInitComponents() {
        // The columns are a 10dlu margin, a right-aligned label column, a 4dlu gap, an editor
        // column growing from 120dlu, and a 10dlu margin. The row spec is empty because the
        // builder appends rows as fields are added.
        FormLayout layout = new FormLayout("10dlu,right:pref,4dlu,fill:120dlu:grow,10dlu", "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
        // The offset of 1 places appended labels past the left margin column.
        builder.setLeadingColumnOffset(1);
        appendFields(builder, "New Orders", ORDER_FIELDS);
        appendFields(builder, "New Trade Reports", TRADE_FIELDS);
        appendFields(builder, "New Quotes", QUOTE_FIELDS);
        // The reply panel's component name is used as its row label.
        builder.append(validationReplyPanel.getName(), validationReplyPanel);
        for (Component c : validationReplyPanel.getComponents()) {
            // Only the reply panel's direct children that are buttons are listened to.
            if (c instanceof AbstractButton) {
                ((AbstractButton) c).addActionListener(this);
            }
        }
    }

    private void appendFields(DefaultFormBuilder builder, String title, Field[] fields) {
        builder.appendSeparator(title);
        for (Field f : fields) {
            JComponent editor;
            if (f.type == String.class) {
                JTextField text = new JTextField();
                // Every insertion and removal in the text marks the page changed.
                text.getDocument().addDocumentListener(this);
                editor = text;
            } else if (f.several) {
                editor = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
                for (Object constant : f.type.getEnumConstants()) {
                    JCheckBox box = new JCheckBox(constant.toString());
                    // The enum constant is stored on the box under the Field.class key, so getText
                    // and setText can map back to it without parsing the label.
                    box.putClientProperty(Field.class, constant);
                    box.addActionListener(this);
                    editor.add(box);
                }
            } else {
                JComboBox combo = new JComboBox();
                // The leading null item means no default; getText turns it into "", and store then
                // removes the key.
                combo.addItem(null);
                for (Object constant : f.type.getEnumConstants()) {
                    combo.addItem(constant);
                }
                combo.addActionListener(this);
                editor = combo;
            }
            editors.put(f, editor);
            builder.append(f.id.displayName, editor);
            builder.nextLine();
        }
    }

    /**
     * The value of the editor as stored: text, enum name or comma separated names; "" when empty.
     */
    private String getText(Field f) {
        JComponent editor = editors.get(f);
        if (editor instanceof JTextField) {
            return ((JTextField) editor).getText().trim();
        }
        if (editor instanceof JComboBox) {
            Object selected = ((JComboBox) editor).getSelectedItem();
            return selected == null ? "" : ((Enum) selected).name();
        }
        StringBuilder sb = new StringBuilder();
        for (Component c : editor.getComponents()) {
            // The casts hold because this branch is reached only for the panel that appendFields
            // filled with check boxes alone.
            if (((JCheckBox) c).isSelected()) {
                // Names follow the enum's declaration order, joined by commas, which is the format
                // decode splits; for example, checking the first and third boxes gives
                // "FIRST,THIRD".
                sb.append(sb.length() == 0 ? "" : ",").append(((Enum) ((JCheckBox) c).getClientProperty(Field.class)).name());
            }
        }
        return sb.toString();
    }

    /**
     * A null s empties the editor. Setting a text field or a combo box here fires their listeners,
     * so loading also calls controller.changed(); check boxes set this way fire no action event.
     */
    private void setText(Field f, String s) {
        JComponent editor = editors.get(f);
        if (editor instanceof JTextField) {
            ((JTextField) editor).setText(s == null ? "" : s);
        } else if (editor instanceof JComboBox) {
            ((JComboBox) editor).setSelectedItem(s == null ? null : f.decode(s));
        } else {
            // A stored name that is not in the enum makes decode throw here.
            Set selected = s == null ? EnumSet.noneOf(f.type) : (Set) f.decode(s);
            for (Component c : editor.getComponents()) {
                ((JCheckBox) c).setSelected(selected.contains(((JCheckBox) c).getClientProperty(Field.class)));
            }
        }
    }

    private void load(Preferences pref, Field[] fields) {
        for (Field f : fields) {
            setText(f, pref.get(f.id.name(), null));
        }
    }

    private void store(Preferences pref, Field[] fields) {
        for (Field f : fields) {
            String s = getText(f);
            // An empty editor removes the key, so fill skips the field and the node keeps its own
            // default.
            if (s.isEmpty()) {
                pref.remove(f.id.name());
            } else {
                pref.put(f.id.name(), s);
            }
        }
    }

    @Override
    void load() {
        load(DefaultsOptionsPanelController.getOrderPref(), ORDER_FIELDS);
        load(DefaultsOptionsPanelController.getTradePref(), TRADE_FIELDS);
        load(DefaultsOptionsPanelController.getQuotePref(), QUOTE_FIELDS);
        // Reads true when the value was never stored.
        validationReplyPanel.setAcceptQuoteRequest(DefaultsOptionsPanelController.getQuotePref()
                .getBoolean(SettingsUtil.ACCEPT_QUOTE_VALIDATION_REQUEST_PATH, true));
    }

    @Override
    void store() {
        store(DefaultsOptionsPanelController.getOrderPref(), ORDER_FIELDS);
        store(DefaultsOptionsPanelController.getTradePref(), TRADE_FIELDS);
        store(DefaultsOptionsPanelController.getQuotePref(), QUOTE_FIELDS);
        DefaultsOptionsPanelController.getQuotePref().putBoolean(SettingsUtil.ACCEPT_QUOTE_VALIDATION_REQUEST_PATH,
                validationReplyPanel.getAcceptQuoteRequest());
        flush();
    }

    @Override
    boolean valid() {
        // Any combination of values is accepted: text is free-form, and enum values can only be
        // picked from the editors built above.
        return true;
    }

    @Override
    Preferences getPref() {
        // This returns the general default node, while load and store work on the controller's
        // order, trade and quote nodes.
        return SettingsUtil.getDefaultPref();
    }

    @Override
    Logger getLog() {
        return log;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Every combo box, check box and reply-panel button shares this one handler.
        controller.changed();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        controller.changed();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        controller.changed();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        controller.changed();
    }
}
