/*
 * Reads delimited text files into lists of string rows and writes export rows back out as
 * delimited text, both in ISO-8859-1. readCVSfile first reads the first line to choose a delimiter
 * with findDelimiter, then reopens the file and parses every line with that delimiter.
 * createCSVFile turns each ExportCellDTO into a string and writes the rows unquoted with the
 * delimiter the caller passes in. CSV_DELIMITER is used for both reading and writing, and its
 * declaration order sets the detection priority.
 */
package se.fennevik.tradingclient.main.components.util;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.openide.util.Exceptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.tradingclient.common.TCUtilities;

public class CSVHandler {

    private final static Logger logger = LoggerFactory.getLogger(CSVHandler.class.getName());
    private static final String ENCODING = "ISO-8859-1";

    /**
     * Errors are reported, not thrown. On an IOException the list gathered so far is returned, and
     * it is empty unless the failure came after readAll.
     */
    public static List<List<String>> readCVSfile(File file) {

        List<List<String>> resultData = new ArrayList<>();
        try {
            // The first line is read through a separate reader that is closed before the real
            // parse, so detection and parsing are two passes over the file.
            BufferedReader br = new BufferedReader(new FileReader(file));
            String firstRow = br.readLine();
            br.close();

            CSV_DELIMITER importDelimiter = findDelimiter(firstRow);
            CSVReader reader = null;


            reader = new CSVReader(new InputStreamReader(new FileInputStream(file), ENCODING), importDelimiter.getValue());
            List<String[]> arrayData = reader.readAll();
            for (String[] row : arrayData) {
                // Each kept row is a fixed-size list view of the parsed array. Rows that
                // TCUtilities.checkStringsAreEmpty reports as empty are skipped.
                if (!TCUtilities.checkStringsAreEmpty(Arrays.asList(row))) {
                    resultData.add(Arrays.asList(row));
                }
            }
            reader.close();

        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
            logger.error(null, ex);
        }
        return resultData;
    }

    public static void createCSVFile(List<List<ExportCellDTO>> data, File file, CSV_DELIMITER delimiter) throws IOException {

        OutputStreamWriter out;
        try {
            out = new OutputStreamWriter(new FileOutputStream(file), ENCODING);

            // '\0' is opencsv's no-quote character, so each field is written as it is, without
            // surrounding quotes.
            CSVWriter writer = new CSVWriter(out, delimiter.getValue(), '\0');

            for (List<ExportCellDTO> row : data) {
                List<String> stringRow = new ArrayList<>();
                for (ExportCellDTO exportCell : row) {
                    if (exportCell != null && exportCell.getValue() != null) {
                        if (exportCell.getValue() instanceof Double) {
                            Double number = (Double) exportCell.getValue();
                            // Doubles use default-locale formatting with at most five decimals, so
                            // 0.1234567 becomes "0.12346" in Locale.US. There is no grouping, and a
                            // decimal separator that is the delimiter becomes a point, so a number
                            // stays one field.
                            char decimalSeparator = DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();
                            NumberFormat nf = NumberFormat.getNumberInstance(
                                    decimalSeparator == delimiter.getValue() ? Locale.ROOT : Locale.getDefault());
                            nf.setMaximumFractionDigits(5);
                            nf.setGroupingUsed(false);
                            stringRow.add(nf.format(number));
                        } else {
                            stringRow.add(exportCell.getValue().toString());
                        }
                    } else {
                        // A null cell or null value stays as a null entry so the columns stay
                        // aligned, and the row still gets a separator for it.
                        stringRow.add(null);
                    }
                }
                writer.writeNext(stringRow.toArray(new String[]{}));
            }
            writer.close();
        } catch (IOException ex) {
            // Passed on, so the export reports the failure.
            throw ex;
        }
    }

    /**
     * Delimiters offered for CSV import and export, each with a display name and the character
     * written or matched.
     */
    public static enum CSV_DELIMITER {

        semicolon("semicolon", ';'),
        comma("comma", ','),
        tab("tab", '\t'),
        pipe("pipe", '|'),
        caret("caret", '^');
        private String name;
        private char value;

        CSV_DELIMITER(String name, char value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public char getValue() {
            return value;
        }
    }

    /**
     * Picks the first delimiter, in declaration order, that occurs more than two times in the row.
     * For "a;b;c;d" that is semicolon with three matches, while "a,b;c" has too few of each and
     * falls back to comma. A null row, as from an empty file, counts zero matches and also yields
     * comma.
     */
    private static CSV_DELIMITER findDelimiter(String row) {

        for (CSV_DELIMITER delimiter : CSV_DELIMITER.values()) {
            if (StringUtils.countMatches(row, String.valueOf(delimiter.getValue())) > 2) { // more than two delimiters in the first row
                return delimiter;
            }
        }

        return CSV_DELIMITER.comma;
    }
}
