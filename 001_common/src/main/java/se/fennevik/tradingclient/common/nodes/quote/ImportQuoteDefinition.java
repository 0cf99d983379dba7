/*
 * Holds the prices, volumes, sequence number, revision and auto-add-volume flag read for one
 * imported quote, on top of the ISIN and orderbook ID kept by ImportDefinition. Plain setters fill
 * it after construction, and toString and equals print or compare the quote data.
 */
package se.fennevik.tradingclient.common.nodes.quote;

import se.fennevik.tradingclient.common.nodes.ImportDefinition;

/**
 * Quote data read for one imported quote definition.
 */
public class ImportQuoteDefinition extends ImportDefinition {

	private int buyPrice;
	private int sellPrice;
	private long buyVolume;
	private long sellVolume;

	/**
	 * Starts at 0 and takes part in equality, so two definitions that match in everything else but
	 * have different numbers are not equal.
	 */
	private int number = 0;
	
	private boolean autoAddVolume = false;
	/**
	 * Defaults to "NEW" when no revision is set.
	 */
	private String revision = "NEW";

	public ImportQuoteDefinition(String isin, String orderbookId) {
		super(isin, orderbookId);
	}	
	
	public int getNumber() {
		return number;
	}
	
	public void setNumber(int number) {
		this.number = number;
	}
	
	public boolean isAutoAddVolume() {
		return autoAddVolume;
	}

	public void setAutoAddVolume(boolean autoAdd) {
		autoAddVolume = autoAdd;
	}
	
	public String getRevision() {
		return revision;
	}
	
	public void setRevision(String versionIdentifier) {
		revision = versionIdentifier;
	}
	
	public int getBuyPrice() {
		return buyPrice;
	}
	
	public long getBuyVolume() {
		return buyVolume;
	}
	
	public int getSellPrice() {
		return sellPrice;
	}
	
	public long getSellVolume() {
		return sellVolume;
	}
	
	public void setBuyVolume(long buyVolume) {
		this.buyVolume = buyVolume;
	}
	
	public void setSellVolume(long sellVolume) {
		this.sellVolume = sellVolume;
	}
	
	public void setBuyPrice(int buyPrice) {
		this.buyPrice = buyPrice;
	}
	
	public void setSellPrice(int sellPrice) {
		this.sellPrice = sellPrice;
	}
	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ImportQuoteDefinition[");
		sb.append(" isin=").append(getIsin());
		sb.append(" buyPrice=").append(buyPrice);
		sb.append(" buyVolume=").append(buyVolume);
		sb.append(" sellPrice=").append(sellPrice);
		sb.append(" sellVolume=").append(sellVolume);
		sb.append(" number=").append(number);
		sb.append(" revision=").append(revision);
		sb.append("]");
		return sb.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		// Compares ISIN, both prices, both volumes and number only; revision, orderbook ID and the
		// auto-add flag are ignored, so revision NEW and any other revision of the same data count
		// as equal.
		if(this == o) {
			return true;
		}
		if(!(o instanceof ImportQuoteDefinition)) {
			return false;
		}
		ImportQuoteDefinition definition = (ImportQuoteDefinition)o;
		
		return definition.getIsin().equals(getIsin()) &&
			definition.getBuyPrice() == buyPrice &&
			definition.getBuyVolume() == buyVolume &&
			definition.getSellPrice() == sellPrice &&
			definition.getSellVolume() == sellVolume &&
			definition.getNumber() == number;
	}
	
	@Override
	public int hashCode() {
		// Always throws, so using an instance as a key in a HashSet or HashMap fails at once.
		throw new UnsupportedOperationException("ImportQuoteDefinition shouldn't be used as key in set or map.");
	}
}
