/*
 * Defines a fixed set of property identifiers, one for each pairing of side type and field, and
 * keeps them in a two-level EnumMap registry keyed first by side and then by field. Each constant
 * registers itself from its constructor, so the registry fills as the class initializes. Lookups
 * by side and field then return the same shared instances as the named constants. The side type
 * also picks the property sheet an identifier belongs to, and bundle keys and tokens come from
 * splitting the identifier's name at its last underscore. Not every side has every field, so a
 * lookup for a missing pair returns null.
 */
package se.fennevik.tradingclient.common.nodes.trade;

import java.util.EnumMap;
import java.util.Map;

import org.openide.util.NbBundle;

import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.nodes.SheetName;

/**
 * The constructor is private, so the static constants below are the only instances. Each one
 * carries the sheet of its side and a string cell writer.
 */
public class TradeSideID extends PropID {

	/**
	 * Each side type owns one inner map in the registry. BUY, SELL and BUYSELL hold 13 fields
	 * each, REPORTER and COUNTERPARTY hold all 16, and NEUTRAL holds 11.
	 */
	public static enum SideType {

		BUY,
		SELL,
		BUYSELL,
		REPORTER,
		COUNTERPARTY,
		NEUTRAL;

		/**
		 * NEUTRAL falls through to the default case and lands on BASIC, as would any side type
		 * added later without its own case.
		 */
		public SheetName getSheet() {
			switch (this) {
				case BUY:
					return SheetName.BUY_SIDE;
				case SELL:
					return SheetName.SELL_SIDE;
				case BUYSELL:
					return SheetName.BUYSELL_SIDE;
				case REPORTER:
					return SheetName.REPORTER_SIDE;
				case COUNTERPARTY:
					return SheetName.COUNTERPARTY_SIDE;
				default:
					return SheetName.BASIC;
			}
		}
		
		/**
		 * Each getter below looks its field up in the registry for this side, so the result is the
		 * same instance as the matching constant, e.g. BUY.getTraderID() is TRADER_ID_BUY.
		 */
		public TradeSideID getTradeGroupID() {
			return TradeSideID.getID(this, FieldName.TRADER_GROUP_ID);
		}
		
		/**
		 * For every side this returns an AccountID instance, so isAccountProperty is true on the
		 * result.
		 */
		public TradeSideID getAccount() {
			return TradeSideID.getID(this, FieldName.ACCOUNT);
		}

		public TradeSideID getTraderID() {
			return TradeSideID.getID(this, FieldName.TRADER_ID);
		}
		
		public TradeSideID getParticipantID() {
			return TradeSideID.getID(this, FieldName.PARTICIPANT_ID);
		}
		
		/**
		 * NEUTRAL has no ORDER_CAPACITY entry, so NEUTRAL.getOrderCapacity() returns null; the
		 * same holds for getOrderOrigination below.
		 */
		public TradeSideID getOrderCapacity() {
			return TradeSideID.getID(this, FieldName.ORDER_CAPACITY);
		}

		public TradeSideID getOrderOrigination() {
			return TradeSideID.getID(this, FieldName.ORDER_ORIGINATION);
		}

		/**
		 * Only REPORTER and COUNTERPARTY have order restriction, order attribute and party id IDs;
		 * the other sides return null.
		 */
		public TradeSideID getOrderRestrictions() {
			return TradeSideID.getID(this, FieldName.ORDER_RESTRICTIONS);
		}

		public TradeSideID getOrderAttributes() {
			return TradeSideID.getID(this, FieldName.ORDER_ATTRIBUTES);
		}

		public TradeSideID getPartyIds() {
			return TradeSideID.getID(this, FieldName.PARTY_IDS);
		}
	}

	/**
	 * Each field name forms the first part of an identifier string and is joined to the side by an
	 * underscore, e.g. TRADER_ID with SELL gives TRADER_ID_SELL.
	 */
	public static enum FieldName {

		PARTICIPANT_ID,
		TRADER_GROUP_ID,
		TRADER_ID,
		SUB_ID,
		ACCOUNT,
		ORDER_ID,
		QUOTE_ID,
		ORDER_PRIORITY,
		CLIENT_ORDER_ID,
		LOT,
		TRADE_REPORT_ID,
		ORDER_CAPACITY,
		ORDER_ORIGINATION,
		ORDER_RESTRICTIONS,
		ORDER_ATTRIBUTES,
		PARTY_IDS;
	}
	/**
	 * The outer map is keyed by side and the inner maps by field. Only the constructor writes to
	 * them, during class initialization; getID and getSidesForType read them.
	 */
	private static final Map<SideType,Map<FieldName,TradeSideID>> dictionary = new EnumMap<SideType, Map<FieldName, TradeSideID>>(SideType.class);

	// the per-side maps must exist before the constants below register themselves
	static {
		SideType[] types = SideType.values();
		for(int i=0;i<types.length;i++){
			dictionary.put(types[i],new EnumMap<FieldName, TradeSideID>(FieldName.class));
		}
	}

	/**
	 *  Buy attributes
	 */
	public static final TradeSideID PARTICIPANT_ID_BUY = new TradeSideID(FieldName.PARTICIPANT_ID, SideType.BUY);
	public static final TradeSideID TRADER_GROUP_ID_BUY = new TradeSideID(FieldName.TRADER_GROUP_ID, SideType.BUY);
	public static final TradeSideID TRADER_ID_BUY = new TradeSideID(FieldName.TRADER_ID, SideType.BUY);
	public static final TradeSideID SUB_ID_BUY = new TradeSideID(FieldName.SUB_ID, SideType.BUY);
	/**
	 * Account constants use the AccountID subclass, which still registers under FieldName.ACCOUNT
	 * through the shared constructor, so getID(BUY, ACCOUNT) returns this object.
	 */
	public static final TradeSideID ACCOUNT_BUY = new AccountID(SideType.BUY);
	public static final TradeSideID ORDER_ID_BUY = new TradeSideID(FieldName.ORDER_ID, SideType.BUY);
	public static final TradeSideID QUOTE_ID_BUY = new TradeSideID(FieldName.QUOTE_ID, SideType.BUY);
	public static final TradeSideID ORDER_PRIORITY_BUY = new TradeSideID(FieldName.ORDER_PRIORITY, SideType.BUY);
	public static final TradeSideID ORDER_CAPACITY_BUY = new TradeSideID(FieldName.ORDER_CAPACITY, SideType.BUY);
	public static final TradeSideID ORDER_ORIGINATION_BUY = new TradeSideID(FieldName.ORDER_ORIGINATION, SideType.BUY);
	public static final TradeSideID CLIENT_ORDER_ID_BUY = new TradeSideID(FieldName.CLIENT_ORDER_ID, SideType.BUY);
	public static final TradeSideID LOT_BUY = new TradeSideID(FieldName.LOT, SideType.BUY);
	public static final TradeSideID TRADE_REPORT_ID_BUY = new TradeSideID(FieldName.TRADE_REPORT_ID, SideType.BUY);

	/**
	 * Sell attributes
	 */
	public static final TradeSideID PARTICIPANT_ID_SELL = new TradeSideID(FieldName.PARTICIPANT_ID, SideType.SELL);
	public static final TradeSideID TRADER_GROUP_ID_SELL = new TradeSideID(FieldName.TRADER_GROUP_ID, SideType.SELL);
	public static final TradeSideID TRADER_ID_SELL = new TradeSideID(FieldName.TRADER_ID, SideType.SELL);
	public static final TradeSideID SUB_ID_SELL = new TradeSideID(FieldName.SUB_ID, SideType.SELL);
	public static final TradeSideID ACCOUNT_SELL = new AccountID(SideType.SELL);
	public static final TradeSideID ORDER_ID_SELL = new TradeSideID(FieldName.ORDER_ID, SideType.SELL);
	public static final TradeSideID QUOTE_ID_SELL = new TradeSideID(FieldName.QUOTE_ID, SideType.SELL);
	public static final TradeSideID ORDER_PRIORITY_SELL = new TradeSideID(FieldName.ORDER_PRIORITY, SideType.SELL);
	public static final TradeSideID ORDER_CAPACITY_SELL = new TradeSideID(FieldName.ORDER_CAPACITY, SideType.SELL);
	public static final TradeSideID ORDER_ORIGINATION_SELL = new TradeSideID(FieldName.ORDER_ORIGINATION, SideType.SELL);
	public static final TradeSideID CLIENT_ORDER_ID_SELL = new TradeSideID(FieldName.CLIENT_ORDER_ID, SideType.SELL);
	public static final TradeSideID LOT_SELL = new TradeSideID(FieldName.LOT, SideType.SELL);
	public static final TradeSideID TRADE_REPORT_ID_SELL = new TradeSideID(FieldName.TRADE_REPORT_ID, SideType.SELL);

	/**
	 * BuySell attributes
	 */
	public static final TradeSideID PARTICIPANT_ID_BUYSELL = new TradeSideID(FieldName.PARTICIPANT_ID, SideType.BUYSELL);
	public static final TradeSideID TRADER_GROUP_ID_BUYSELL = new TradeSideID(FieldName.TRADER_GROUP_ID, SideType.BUYSELL);
	public static final TradeSideID TRADER_ID_BUYSELL = new TradeSideID(FieldName.TRADER_ID, SideType.BUYSELL);
	public static final TradeSideID SUB_ID_BUYSELL = new TradeSideID(FieldName.SUB_ID, SideType.BUYSELL);
	public static final TradeSideID ACCOUNT_BUYSELL = new AccountID(SideType.BUYSELL);
	public static final TradeSideID ORDER_ID_BUYSELL = new TradeSideID(FieldName.ORDER_ID, SideType.BUYSELL);
	public static final TradeSideID QUOTE_ID_BUYSELL = new TradeSideID(FieldName.QUOTE_ID, SideType.BUYSELL);
	public static final TradeSideID ORDER_PRIORITY_BUYSELL = new TradeSideID(FieldName.ORDER_PRIORITY, SideType.BUYSELL);
	public static final TradeSideID ORDER_CAPACITY_BUYSELL = new TradeSideID(FieldName.ORDER_CAPACITY, SideType.BUYSELL);
	public static final TradeSideID ORDER_ORIGINATION_BUYSELL = new TradeSideID(FieldName.ORDER_ORIGINATION, SideType.BUYSELL);
	public static final TradeSideID CLIENT_ORDER_ID_BUYSELL = new TradeSideID(FieldName.CLIENT_ORDER_ID, SideType.BUYSELL);
	public static final TradeSideID LOT_BUYSELL = new TradeSideID(FieldName.LOT, SideType.BUYSELL);
	public static final TradeSideID TRADE_REPORT_ID_BUYSELL = new TradeSideID(FieldName.TRADE_REPORT_ID, SideType.BUYSELL);

	/**
	 * Reporter attributes
	 */
	public static final TradeSideID PARTICIPANT_ID_REPORTER = new TradeSideID(FieldName.PARTICIPANT_ID, SideType.REPORTER);
	public static final TradeSideID TRADER_GROUP_ID_REPORTER = new TradeSideID(FieldName.TRADER_GROUP_ID, SideType.REPORTER);
	public static final TradeSideID TRADER_ID_REPORTER = new TradeSideID(FieldName.TRADER_ID, SideType.REPORTER);
	public static final TradeSideID SUB_ID_REPORTER = new TradeSideID(FieldName.SUB_ID, SideType.REPORTER);
	public static final TradeSideID ACCOUNT_REPORTER = new AccountID(SideType.REPORTER);
	public static final TradeSideID ORDER_ID_REPORTER = new TradeSideID(FieldName.ORDER_ID, SideType.REPORTER);
	public static final TradeSideID QUOTE_ID_REPORTER = new TradeSideID(FieldName.QUOTE_ID, SideType.REPORTER);
	public static final TradeSideID ORDER_PRIORITY_REPORTER = new TradeSideID(FieldName.ORDER_PRIORITY, SideType.REPORTER);
	public static final TradeSideID ORDER_CAPACITY_REPORTER = new TradeSideID(FieldName.ORDER_CAPACITY, SideType.REPORTER);
	public static final TradeSideID ORDER_ORIGINATION_REPORTER = new TradeSideID(FieldName.ORDER_ORIGINATION, SideType.REPORTER);
	public static final TradeSideID CLIENT_ORDER_ID_REPORTER = new TradeSideID(FieldName.CLIENT_ORDER_ID, SideType.REPORTER);
	public static final TradeSideID LOT_REPORTER = new TradeSideID(FieldName.LOT, SideType.REPORTER);
	public static final TradeSideID TRADE_REPORT_ID_REPORTER = new TradeSideID(FieldName.TRADE_REPORT_ID, SideType.REPORTER);
	public static final TradeSideID ORDER_RESTRICTIONS_REPORTER = new TradeSideID(FieldName.ORDER_RESTRICTIONS, SideType.REPORTER);
	public static final TradeSideID ORDER_ATTRIBUTES_REPORTER = new TradeSideID(FieldName.ORDER_ATTRIBUTES, SideType.REPORTER);
	public static final TradeSideID PARTY_IDS_REPORTER = new TradeSideID(FieldName.PARTY_IDS, SideType.REPORTER);

	/**
	 * Counterparty attributes
	 */
	public static final TradeSideID PARTICIPANT_ID_COUNTERPARTY = new TradeSideID(FieldName.PARTICIPANT_ID, SideType.COUNTERPARTY);
	public static final TradeSideID TRADER_GROUP_ID_COUNTERPARTY = new TradeSideID(FieldName.TRADER_GROUP_ID, SideType.COUNTERPARTY);
	public static final TradeSideID TRADER_ID_COUNTERPARTY = new TradeSideID(FieldName.TRADER_ID, SideType.COUNTERPARTY);
	public static final TradeSideID SUB_ID_COUNTERPARTY = new TradeSideID(FieldName.SUB_ID, SideType.COUNTERPARTY);
	public static final TradeSideID ACCOUNT_COUNTERPARTY = new AccountID(SideType.COUNTERPARTY);
	public static final TradeSideID ORDER_ID_COUNTERPARTY = new TradeSideID(FieldName.ORDER_ID, SideType.COUNTERPARTY);
	public static final TradeSideID QUOTE_ID_COUNTERPARTY = new TradeSideID(FieldName.QUOTE_ID, SideType.COUNTERPARTY);
	public static final TradeSideID ORDER_PRIORITY_COUNTERPARTY = new TradeSideID(FieldName.ORDER_PRIORITY, SideType.COUNTERPARTY);
	public static final TradeSideID ORDER_CAPACITY_COUNTERPARTY = new TradeSideID(FieldName.ORDER_CAPACITY, SideType.COUNTERPARTY);
	public static final TradeSideID ORDER_ORIGINATION_COUNTERPARTY = new TradeSideID(FieldName.ORDER_ORIGINATION, SideType.COUNTERPARTY);
	public static final TradeSideID CLIENT_ORDER_ID_COUNTERPARTY = new TradeSideID(FieldName.CLIENT_ORDER_ID, SideType.COUNTERPARTY);
	public static final TradeSideID LOT_COUNTERPARTY = new TradeSideID(FieldName.LOT, SideType.COUNTERPARTY);
	public static final TradeSideID TRADE_REPORT_ID_COUNTERPARTY = new TradeSideID(FieldName.TRADE_REPORT_ID, SideType.COUNTERPARTY);
	public static final TradeSideID ORDER_RESTRICTIONS_COUNTERPARTY = new TradeSideID(FieldName.ORDER_RESTRICTIONS, SideType.COUNTERPARTY);
	public static final TradeSideID ORDER_ATTRIBUTES_COUNTERPARTY = new TradeSideID(FieldName.ORDER_ATTRIBUTES, SideType.COUNTERPARTY);
	public static final TradeSideID PARTY_IDS_COUNTERPARTY = new TradeSideID(FieldName.PARTY_IDS, SideType.COUNTERPARTY);
	
	/**
	 * Neutral attributes
	 */
	public static final TradeSideID PARTICIPANT_ID_NEUTRAL = new TradeSideID(FieldName.PARTICIPANT_ID, SideType.NEUTRAL);
	public static final TradeSideID TRADER_GROUP_ID_NEUTRAL = new TradeSideID(FieldName.TRADER_GROUP_ID, SideType.NEUTRAL);
	public static final TradeSideID TRADER_ID_NEUTRAL = new TradeSideID(FieldName.TRADER_ID, SideType.NEUTRAL);
	public static final TradeSideID SUB_ID_NEUTRAL = new TradeSideID(FieldName.SUB_ID, SideType.NEUTRAL);
	public static final TradeSideID ACCOUNT_NEUTRAL = new AccountID(SideType.NEUTRAL);
	public static final TradeSideID ORDER_ID_NEUTRAL = new TradeSideID(FieldName.ORDER_ID, SideType.NEUTRAL);
	public static final TradeSideID QUOTE_ID_NEUTRAL = new TradeSideID(FieldName.QUOTE_ID, SideType.NEUTRAL);
	public static final TradeSideID ORDER_PRIORITY_NEUTRAL = new TradeSideID(FieldName.ORDER_PRIORITY, SideType.NEUTRAL);
	/**
	 * Unlike BUY, SELL and BUYSELL, the neutral group has no ORDER_CAPACITY or ORDER_ORIGINATION
	 * constants, and it has none of the three reporter and counterparty fields.
	 */
	public static final TradeSideID CLIENT_ORDER_ID_NEUTRAL = new TradeSideID(FieldName.CLIENT_ORDER_ID, SideType.NEUTRAL);
	public static final TradeSideID LOT_NEUTRAL = new TradeSideID(FieldName.LOT, SideType.NEUTRAL);
	public static final TradeSideID TRADE_REPORT_ID_NEUTRAL = new TradeSideID(FieldName.TRADE_REPORT_ID, SideType.NEUTRAL);
	

	/**
	 * Builds the identifier string as field, underscore, side, e.g. ORDER_ID and REPORTER give
	 * ORDER_ID_REPORTER, and takes the sheet from the side. Registration happens here, so the
	 * inner map for the side must already exist. A second instance with the same field and side
	 * would replace the first one in the registry.
	 */
	private TradeSideID(FieldName baseID, SideType sideType) {
		super(baseID + "_" + sideType, sideType.getSheet(),
						new HSSFCellWriterString());
		dictionary.get(sideType).put(baseID, this);
	}

	/**
	 * Returns null when the side has no entry for the field, e.g. getID(SideType.BUY,
	 * FieldName.PARTY_IDS).
	 */
	public static TradeSideID getID(SideType type, FieldName field) {
		return dictionary.get(type).get(field);
	}
	
	/**
	 * Returns the registry's own inner map rather than a copy. Its entries iterate in FieldName
	 * declaration order, and any change a caller makes is seen by later getID calls.
	 */
	public static Map<FieldName,TradeSideID> getSidesForType(SideType type) {
		return dictionary.get(type);
	}

	/**
	 * The bundle key is id, a dot and the attribute, looked up in this class's bundle. A value of
	 * SIDE marks a key with no side-specific text, and the lookup then goes to the inherited
	 * implementation. NbBundle.getMessage throws MissingResourceException for an absent key, so a
	 * missing entry fails here instead of falling back.
	 */
	protected String getResourceStr(String attribute){
		String value = NbBundle.getMessage(getClass(), id +"."+attribute);
		if("SIDE".equals(value)){
			return super.getResourceStr(attribute);
		}
		return value;
	}

	protected String getBundlePrefix(){
		// The split is at the last underscore because field names contain underscores themselves:
		// if name() is ORDER_PRIORITY_SELL, the prefix is SIDE_ORDER_PRIORITY. A name with no
		// underscore makes lastIndexOf return -1, and substring then throws.
		int last_Pos = name().lastIndexOf('_');
		String nameWithoutSuffix = name().substring(0, last_Pos);
		return "SIDE_"+nameWithoutSuffix;
	}
	
	protected String getTokenID(){
		// Keeps only the text after the last underscore, so ORDER_PRIORITY_SELL gives SELL. With
		// no underscore, last_Pos + 1 is 0 and the whole name comes back.
		int last_Pos = name().lastIndexOf('_');
		return name().substring(last_Pos +1, name().length());
	}
	
	/**
	 * Its only override makes isAccountProperty return true, so code holding a TradeSideID can
	 * tell account fields apart without comparing names.
	 */
	private static class AccountID extends TradeSideID {
		
		private AccountID(SideType sideType) {
			super(FieldName.ACCOUNT, sideType);
		}
		
		@Override
		public boolean isAccountProperty() {
			return true;
		}
	}
}
