/*
 * Makes the account property writable by routing new values through EditableQuoteNode.setAccount
 * and firing a change with the values read before and after the write.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import org.openide.util.Lookup;

import se.fennevik.util.StringUtil;

/**
 * QuoteAccount Writable Property 
 */
@SuppressWarnings("serial")
class QuoteAccountPropertyW extends QuoteAccountProperty {

	public static final String DEFAULT = "My Default";
	private final EditableQuoteNode node;
	
	QuoteAccountPropertyW(Lookup lkl, EditableQuoteNode node ) {
		super(lkl);
		this.node = node;
	}
	
	@Override
	public boolean canWrite() {
		return true;
	}

	@Override
	public void setValue(String account) {
        // Non-ASCII characters are stripped before storing, and null is passed on unchanged.
        if( (account != null)) {
            account = StringUtil.removeNonASCII(account);
        }
		String oldValue = getValue();
		node.setAccount(account);
		String newValue = getValue();
		node.fireProperty(id, oldValue, newValue);
	}

	@Override
	public boolean supportsDefaultValue() {
		return true;
	}

	@Override
	public void restoreDefaultValue() {
		// Writes the DEFAULT text as the account; isDefaultValue is true only while the account
		// equals that text exactly.
		setValue(DEFAULT);
	}

	@Override
	public boolean isDefaultValue() {
		return DEFAULT.equals(getValue());
	}
}
