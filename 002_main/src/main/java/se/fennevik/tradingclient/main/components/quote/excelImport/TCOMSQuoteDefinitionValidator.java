/*
 * Checks one imported spreadsheet row, a list of strings whose column positions come from
 * TCOMSQuoteField, and builds an ImportQuoteDefinition from it while recording each problem in the
 * RowValidationResult passed in. The constructor resolves the ISIN to an instrument and order book
 * id; validateAndGetImportQuoteDefinition then checks the first side, an optional second side, the
 * trailing optional columns and finally duplicates. A row without a second side has its optional
 * columns read three places further left. The set of loaded identificators is shared with the
 * caller and gains each row that passes, so later rows are checked against earlier ones.
 */
package se.fennevik.tradingclient.main.components.quote.excelImport;

import java.util.List;
import java.util.Set;

import org.openide.util.NbBundle;

import se.fennevik.cf.fms.service.InstrumentWrap;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.common.TCUtilities;
import se.fennevik.tradingclient.common.nodes.quote.ImportQuoteDefinition;
import se.fennevik.tradingclient.main.components.util.TCOMSUtils;

public class TCOMSQuoteDefinitionValidator {

    private List<String> row;

    /**
     * Mutated here: each accepted row's identificator is added, so rows are only compared with
     * each other when they share this set.
     */
    private Set<TCOMSQuoteIdentificator> loadedIdentificators;
    /**
     * Never cleared here, so invalid fields already in it count against this row.
     */
    private TCOMSUtils.RowValidationResult validationResult;

    private String isin;
    private List<InstrumentWrap> instrumentWraps;
    private InstrumentWrap instrumentWrap;
    private String orderBookId;
    private ImportQuoteDefinition quoteDefinition;

    public TCOMSQuoteDefinitionValidator(
            List<String> row,
            Set<TCOMSQuoteIdentificator> loadedIdentificators,
            TCOMSUtils.RowValidationResult validationResult) {
        this.row = row;
        this.loadedIdentificators = loadedIdentificators;
        this.validationResult = validationResult;
        extractCommonValues();
    }

    /**
     * Final, so a subclass cannot change what the constructor runs. The side handed to
     * validateInstrument is always "BUY", and without a validated instrument the order book id
     * becomes an empty string that still goes into the definition.
     */
    public final void extractCommonValues() {
        isin = row.get(TCOMSQuoteField.ISIN.getIndex());
        instrumentWraps = TCUtilities.getInstrumentsByISIN(isin);
        this.instrumentWrap = TCOMSUtils.validateInstrument(instrumentWraps, "BUY", validationResult);
        orderBookId = instrumentWrap != null ? instrumentWrap.getId() : "";
        this.quoteDefinition = new ImportQuoteDefinition(isin, orderBookId);
    }

    /**
     * Returns null only for a wrong column count; otherwise the definition comes back even when
     * checks failed, so callers must read validationResult. The second side column decides
     * isSingleSide, which in turn decides where auto-add, revision and number are read.
     */
    public ImportQuoteDefinition validateAndGetImportQuoteDefinition() {
        if (!checkFieldsCount()) {
            validationResult.setValid(false);
            validationResult.setReason(
                    NbBundle.getMessage(
                            TCOMSQuoteDefinitionValidator.class,
                            "TCOMSQuoteDefinitionValidator.validationFailed" + ""
                                    + ".wrongFieldCount"));
            return null;
        }
        // A null side leaves price and volume unstored and makes messages name the side "First".
        Side firstSide = TCOMSUtils.getSide(row.get(TCOMSQuoteField.FIRST_SIDE.getIndex()));
        validateFirstSide(firstSide);
        int price = extractPrice(TCOMSQuoteField.FIRST_PRICE.getIndex(), firstSide);
        setPrice(price, firstSide);

        long volume = extractVolume(TCOMSQuoteField.FIRST_VOLUME.getIndex(), firstSide);
        setVolume(volume, firstSide);
        validateVolumeIsNotZero(volume, TCOMSQuoteField.FIRST_VOLUME.getIndex());

        // When column 4 is absent or getSide returns null for it, the row counts as single-sided
        // and that column is read as the auto-add value instead.
        Side secondSide = getQuoteSecondSide();
        // Quoting the same side twice is flagged on the second side column.
        if (secondSide != null && secondSide == firstSide) {
            validationResult.addInvalidField(
                    NbBundle.getMessage(
                            TCOMSQuoteDefinitionValidator.class,
                            "TCOMSQuoteDefinitionValidator.validationFailed.ínvalidFieldFirstSide"),
                    TCOMSQuoteField.SECOND_SIDE.getIndex());
        }
        boolean isSingleSide = (secondSide == null);
        if (!isSingleSide) {
            validateSecondPrice(secondSide);
            long sideVolume = validateSecondVolume(secondSide);
            validateVolumeIsNotZero(sideVolume, TCOMSQuoteField.SECOND_VOLUME.getIndex());
        }
        // Flags the row when neither price ended up non-zero, for example both unparsable or
        // entered as 0.
        validatePriceValues();
        validateAutoAddVolume(isSingleSide);
        int quoteNumber = getAndValidateQuoteNumber(isSingleSide);
        addRevisionValue(isSingleSide);

        checkValidationResult(quoteNumber);

        return quoteDefinition;
    }

    /**
     * Volumes below 1 are flagged, which includes negatives and the 0 left by a failed parse, so
     * such a column gets two entries.
     */
    public void validateVolumeIsNotZero(long volume, int sideIndex) {
        if (volume < 1) {
            validationResult.addInvalidField(
                    NbBundle.getMessage(
                            TCOMSQuoteDefinitionValidator.class,
                            "TCOMSQuoteDefinitionValidator.validationFailed.invalidFieldVolumeIsZero"),
                    sideIndex);
        }
    }

    private void validateFirstSide(Side side) {
        if (side == null) {
            validationResult.setValid(false);
            validationResult.addInvalidField(
                    NbBundle.getMessage(
                            TCOMSQuoteDefinitionValidator.class,
                            "TCOMSQuoteDefinitionValidator.validationFailed.ínvalidFieldFirstSide"),
                    TCOMSQuoteField.FIRST_SIDE.getIndex());
        }
    }

    private void validateSecondPrice(Side secondSide) {
        // checkFieldsCount allows a second side without the columns after it, so a missing price
        // or volume is flagged rather than read.
        if (row.size() > TCOMSQuoteField.SECOND_PRICE.getIndex()) {
            int price = extractPrice(TCOMSQuoteField.SECOND_PRICE.getIndex(), secondSide);
            setPrice(price, secondSide);
        } else {
            validationResult.addInvalidField(
                    NbBundle.getMessage(
                            TCOMSQuoteDefinitionValidator.class,
                            "TCOMSQuoteDefinitionValidator.validationFailed.ínvalidFieldSecondPrice",
                            getSideName(secondSide)),
                    TCOMSQuoteField.SECOND_PRICE.getIndex());
        }
    }

    /**
     * Returns 0 when the column is missing, so the caller's zero check flags it a second time.
     */
    private long validateSecondVolume(Side secondSide) {
        long volume = 0;
        if (row.size() > TCOMSQuoteField.SECOND_VOLUME.getIndex()) {
            volume = extractVolume(TCOMSQuoteField.SECOND_VOLUME.getIndex(), secondSide);
            setVolume(volume, secondSide);
        } else {
            validationResult.addInvalidField(
                    NbBundle.getMessage(
                            TCOMSQuoteDefinitionValidator.class,
                            "TCOMSQuoteDefinitionValidator.validationFailed.ínvalidFieldSecondVolume",
                            getSideName(secondSide)),
                    TCOMSQuoteField.SECOND_VOLUME.getIndex());
        }
        return volume;
    }

    private Side getQuoteSecondSide() {
        if (row.size() > TCOMSQuoteField.SECOND_SIDE.getIndex()) {
            Side secondSide = TCOMSUtils.getSide(row.get(TCOMSQuoteField.SECOND_SIDE.getIndex()));
            if (secondSide != null) {
                return secondSide;
            }
        }
        return null;
    }

    private void validatePriceValues() {
        if (quoteDefinition.getBuyPrice() == 0 && quoteDefinition.getSellPrice() == 0) {
            validationResult.addInvalidField(
                    NbBundle.getMessage(
                            TCOMSQuoteDefinitionValidator.class,
                            "TCOMSQuoteDefinitionValidator.validationFailed.ínvalidFieldNoFirstSide"),
                    TCOMSQuoteField.FIRST_SIDE.getIndex());
        }
    }

    private void addRevisionValue(boolean isSingleSide) {
        int fieldPosition =
                getOptionalFieldPosition(TCOMSQuoteField.REVISION.getIndex(), isSingleSide);
        // Revision is not validated; a missing column or an empty cell leaves it unset.
        if (row.size() > fieldPosition) {
            String quoteRevision = row.get(fieldPosition);
            if (!quoteRevision.isEmpty()) {
                quoteDefinition.setRevision(quoteRevision);
            }
        }
    }

    /**
     * The value must equal one of TCOMSUtils.getAutoAddAllowedValues ignoring case. In a
     * single-sided row this is column 4, the one just tested as a second side, and that case is
     * reported with its own message.
     */
    private void validateAutoAddVolume(boolean isSingleSide) {
        int fieldPosition =
                getOptionalFieldPosition(TCOMSQuoteField.AUTO_ADD_VOLUME.getIndex(), isSingleSide);
        if (row.size() > fieldPosition) {
            String autoAdd = row.get(fieldPosition);
            if (checkAutoAddVolumeValue(autoAdd)) {
                quoteDefinition.setAutoAddVolume(TCOMSUtils.getAutoAddVolumeOption(autoAdd));
            } else {
                validationResult.setValid(false);

                if (isSingleSide) {
                    validationResult.addInvalidField(
                            NbBundle.getMessage(
                                    TCOMSQuoteDefinitionValidator.class,
                                    "TCOMSQuoteDefinitionValidator.validationFailed.ínvalidFieldAutoAddOrSSide"),
                            fieldPosition);
                } else {
                    validationResult.addInvalidField(
                            NbBundle.getMessage(
                                    TCOMSQuoteDefinitionValidator.class,
                                    "TCOMSQuoteDefinitionValidator.validationFailed.ínvalidFieldAutoAdd"),
                            fieldPosition);
                }
            }
        }
    }

    /**
     * Only a row with no invalid fields reaches the duplicate check, which on a clash sets both
     * the invalid and the duplicate flag.
     */
    private void checkValidationResult(int number) {
        if (!validationResult.getInvalidFields().isEmpty()) {
            validationResult.setValid(false);
            validationResult.setReason(
                    NbBundle.getMessage(
                            TCOMSQuoteDefinitionValidator.class,
                            "TCOMSQuoteDefinitionValidator.validationResult.someWrong"));
        } else {
            TCOMSQuoteIdentificator identificator = new TCOMSQuoteIdentificator(orderBookId, number);
            if (!duplicateCheck(identificator)) {
                validationResult.setValid(false);
                validationResult.setDuplicate(true);
                validationResult.setReason(
                        NbBundle.getMessage(
                                TCOMSQuoteDefinitionValidator.class,
                                "TCOMSQuoteDefinitionValidator.validationResult.duplicateRow"));
            }
        }
    }

    /**
     * Returns 0 when the column is absent or fails parseInt, an empty cell included;
     * duplicateCheck treats 0 as an unnumbered quote.
     */
    private int getAndValidateQuoteNumber(boolean isSingleSide) {
        int fieldPosition = getOptionalFieldPosition(TCOMSQuoteField.NUMBER.getIndex(), isSingleSide);
        if (row.size() > fieldPosition) {
            try {
                int number = Integer.parseInt(row.get(fieldPosition));
                quoteDefinition.setNumber(number);
                return number;
            } catch (final NumberFormatException nfe) {
                validationResult.setValid(false);
                validationResult.addInvalidField(
                        NbBundle.getMessage(
                                TCOMSQuoteDefinitionValidator.class,
                                "TCOMSQuoteDefinitionValidator.validationFailed.ínvalidFieldQuoteNum"),
                        fieldPosition);
            }
        }
        return 0;
    }

    /**
     * Single-sided rows shift left by AUTO_ADD_VOLUME minus SECOND_SIDE, 7 - 4 = 3, so auto-add,
     * revision and number come from columns 4, 5 and 6 instead of 7, 8 and 9.
     */
    private static int getOptionalFieldPosition(int pos, boolean isSingleSide) {
        if (isSingleSide) {
            return pos
                    - (TCOMSQuoteField.AUTO_ADD_VOLUME.getIndex()
                    - TCOMSQuoteField.SECOND_SIDE.getIndex());
        }
        return pos;
    }

    /**
     * Any side but BUY or SELL, null included, stores nothing; setVolume below works the same way.
     */
    private void setPrice(int price, Side side) {
        if (side == Side.BUY) {
            this.quoteDefinition.setBuyPrice(price);
        } else if (side == Side.SELL) {
            this.quoteDefinition.setSellPrice(price);
        }
    }

    private void setVolume(long volume, Side side) {
        if (side == Side.BUY) {
            this.quoteDefinition.setBuyVolume(volume);
        } else if (side == Side.SELL) {
            this.quoteDefinition.setSellVolume(volume);
        }
    }

    /**
     * On a parse failure the column is flagged and 0 returned. A non-zero price is compared with
     * roundPrice for the instrument; an off-tick price is flagged but still returned unrounded.
     */
    private int extractPrice(int columnNo, Side side) {
        int price = 0;
        try {
            String strPrice = row.get(columnNo);
            price = parsePrice(strPrice);

            if (this.instrumentWrap != null && price != 0) {
                int roundedPrice = TCUtilities.roundPrice(instrumentWrap.getId(), price);
                if (price != roundedPrice) {
                    validationResult.addInvalidField(
                            NbBundle.getMessage(
                                    TCOMSQuoteDefinitionValidator.class,
                                    "TCOMSQuoteDefinitionValidator.validationFailed.ínvalidFieldPriceTick",
                                    getSideName(side)),
                            columnNo);
                }
            }
        } catch (final NumberFormatException nfe) {
            validationResult.addInvalidField(
                    NbBundle.getMessage(
                            TCOMSQuoteDefinitionValidator.class,
                            "TCOMSQuoteDefinitionValidator.validationFailed.ínvalidFieldPrice",
                            getSideName(side)),
                    columnNo);
        }
        return price;
    }

    /**
     * Fills the side placeholder in messages; "First" is used when the side is null.
     */
    private String getSideName(Side side) {
        if (side == Side.BUY) {
            return "Buy";
        } else if (side == Side.SELL) {
            return "Sell";
        } else {
            return "First";
        }
    }

    /**
     * Decimals and empty cells also fail Long.parseLong, so they are flagged and yield 0.
     */
    private long extractVolume(int columnNo, Side side) {
        long volume = 0;
        try {
            volume = Long.parseLong(row.get(columnNo));
        } catch (final NumberFormatException nfe) {
            validationResult.addInvalidField(
                    NbBundle.getMessage(
                            TCOMSQuoteDefinitionValidator.class,
                            "TCOMSQuoteDefinitionValidator.validationFailed.ínvalidFieldVolume",
                            getSideName(side)),
                    columnNo);
        }
        return volume;
    }

    /**
     * equalsIgnoreCase returns false for null, so a null cell never matches.
     */
    private boolean checkAutoAddVolumeValue(String autoAdd) {
        boolean ok = false;
        for (String value : TCOMSUtils.getAutoAddAllowedValues()) {
            if (value.equalsIgnoreCase(autoAdd)) {
                ok = true;
                break;
            }
        }
        return ok;
    }

    /**
     * Accepts 4 to 10 cells: the last index must reach FIRST_VOLUME (3) and not pass NUMBER (9). A
     * full single-sided row has 7 cells, a full two-sided row 10.
     */
    private boolean checkFieldsCount() {
        int lastIndex = row.size() - 1;
        return lastIndex >= TCOMSQuoteField.FIRST_VOLUME.getIndex()
                && lastIndex <= TCOMSQuoteField.NUMBER.getIndex();
    }

    /**
     * Returns false for a duplicate, else adds the identificator to the shared set and returns
     * true. A numbered row also clashes with an unnumbered entry for its order book, and an
     * unnumbered row clashes with any entry for it. Example: with (A, 5) loaded, (A, 6) passes but
     * (A, 0) is rejected.
     */
    private boolean duplicateCheck(TCOMSQuoteIdentificator identificator) {
        if (loadedIdentificators.contains(identificator)) {
            return false;
        }
        if (identificator.getNumber() != 0) {
            TCOMSQuoteIdentificator searchIdentificator =
                    new TCOMSQuoteIdentificator(identificator.getOrderbookId(), 0);
            if (loadedIdentificators.contains(searchIdentificator)) {
                return false;
            }
        } else {
            for (TCOMSQuoteIdentificator i : loadedIdentificators) {
                if (i.equalsIgnoreNumber(identificator)) {
                    return false;
                }
            }
        }
        loadedIdentificators.add(identificator);
        return true;
    }

    // Accepts a comma as decimal separator; the price is scaled by 1000.
    private int parsePrice(final String priceString) throws NumberFormatException {
        // Every comma becomes a dot, so "1,5" gives 1500, while "1,234.5" becomes "1.234.5" and
        // fails to parse.
        String adjustedPriceString = priceString.replaceAll(",", ".");
        final double price = Double.parseDouble(adjustedPriceString);
        // Rounds to the nearest thousandth before the cast. Only prices up to 2147483.647 fit the
        // int result; larger values are rejected.
        final long scaledPrice = Math.round(price * 1000);
        if (scaledPrice > Integer.MAX_VALUE || scaledPrice < Integer.MIN_VALUE) {
            throw new NumberFormatException(priceString);
        }
        return (int) scaledPrice;
    }
}
