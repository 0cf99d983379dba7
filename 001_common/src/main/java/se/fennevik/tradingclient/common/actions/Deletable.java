package se.fennevik.tradingclient.common.actions;

/**
 * Something that can be deleted.
 */
public interface Deletable {
	/**
	 * Deletes this object
	 */
	public void delete();
}
