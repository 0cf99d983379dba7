package se.fennevik.tradingclient.main.components;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Text field that shows a gray hint while it is empty and unfocused. The hint is the field's
 * actual text then, so callers compare getText() with the hint.
 */
public class HintTextField extends JTextField implements FocusListener {

    protected final String hint;

    public HintTextField(String hint) {
        super(hint);
        this.hint = hint;
        setForeground(Color.GRAY);
        addFocusListener(this);
    }

    /**
     * Clears the hint so the user types into an empty field.
     */
    @Override
    public void focusGained(FocusEvent e) {
        if (getText().equals(hint)) {
            setText("");
            setForeground(UIManager.getColor("TextField.foreground"));
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (getText().isEmpty()) {
            setForeground(Color.GRAY);
            setText(hint);
        }
    }
}
