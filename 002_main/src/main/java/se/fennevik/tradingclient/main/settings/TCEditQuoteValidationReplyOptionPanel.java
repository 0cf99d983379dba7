/*
 * Offers a two-way choice between accepting and cancelling a quote as a pair of grouped radio
 * buttons, with a boolean getter and setter that read and write which of the two is chosen.
 */
package se.fennevik.tradingclient.main.settings;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.openide.util.NbBundle;

import se.fennevik.tradingclient.main.components.FormLayoutHelper;

public class TCEditQuoteValidationReplyOptionPanel extends JPanel {

    private JRadioButton acceptQuote;
    private JRadioButton cancelQuote;

    public TCEditQuoteValidationReplyOptionPanel() {
        initComponents();
        setName(NbBundle.getMessage(
                TCEditQuoteValidationReplyOptionPanel.class,
                "TCEditQuoteValidationReplyOptionPanel.title.text"));
    }

    private void initComponents() {
        acceptQuote = new JRadioButton();
        acceptQuote.setText(NbBundle.getMessage(
                TCEditQuoteValidationReplyOptionPanel.class,
                "TCEditQuoteValidationReplyOptionPanel.acceptQuote.text"));

        cancelQuote = new JRadioButton();
        cancelQuote.setText(NbBundle.getMessage(
                TCEditQuoteValidationReplyOptionPanel.class,
                "TCEditQuoteValidationReplyOptionPanel.cancelQuote.text"));

        // The group allows at most one of the two buttons to be selected; until the setter runs
        // neither is selected, so the getter reports false.
        ButtonGroup optionGroup = new ButtonGroup();
        optionGroup.add(acceptQuote);
        optionGroup.add(cancelQuote);

        FormLayout layout = FormLayoutHelper.createRowLayout(1);
        PanelBuilder pb = new PanelBuilder(layout, this);
        CellConstraints cw = new CellConstraints();

        pb.add(acceptQuote, cw.xyw(3, 1, 3));
        pb.add(cancelQuote, cw.xyw(7, 1, 2));
    }

    public boolean getAcceptQuoteRequest() {
        return acceptQuote.isSelected();
    }

    /**
     * A grouped radio button ignores being set to false, so only the call that selects matters:
     * for false the second call selects cancelQuote and the group clears acceptQuote; for true the
     * first call already clears cancelQuote.
     */
    public void setAcceptQuoteRequest(boolean accept) {
        acceptQuote.setSelected(accept);
        cancelQuote.setSelected(!accept);
    }
}
