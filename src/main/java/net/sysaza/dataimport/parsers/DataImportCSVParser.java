/*
 * Reads a CSV file one record at a time with the univocity parser and exposes each record as a
 * DataImportParsedRow keyed by zero-based column position. start opens the file as UTF-8 and must
 * come before loadNextRow or skipTo, which throw DID_NOT_START while the parser is null.
 * getLoadedRow returns whatever the last loadNextRow built. count reads the file through its own
 * stream, so calling it does not move the parse position; configure ignores its argument.
 */
package net.sysaza.dataimport.parsers;

import com.univocity.parsers.csv.CsvParser;
import com.univocity.parsers.csv.CsvParserSettings;
import com.univocity.parsers.csv.UnescapedQuoteHandling;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.StandardCharsets;

import net.sysaza.dataimport.enums.DataImportFileType;
import net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.utils.DataImportMappingUtils;
import net.sysaza.utilities.NwUtilities;

import static net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException.ErrorCode.DID_NOT_START;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException.ErrorCode.FAILED_TO_CLOSE;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException.ErrorCode.FAILED_TO_COUNT_ROWS;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException.ErrorCode.FAILED_TO_LOAD_NEXT_ROW;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException.ErrorCode.FAILED_TO_START;

public class DataImportCSVParser implements DataImportParser {

    /**
     * Null before start and after close; the row methods use it as their started check.
     */
    private CsvParser parser;
    private DataImportParsedRow row;

    private File file;

    public DataImportCSVParser(File file) {
        this.file = file;
    }

    public DataImportFileType type() {
        return DataImportFileType.CSV;
    }

    public void configure(DataImportParserConfig config) {
        // Do nothing
    }

    public void start() throws NwSysDataImportsParsingException {
        try {
            this.parser = new CsvParser(getSettings());
            parser.beginParsing(new FileInputStream(this.file), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure, including a missing file, is wrapped as FAILED_TO_START with the file
            // type name.
            throw new NwSysDataImportsParsingException(ex, true, FAILED_TO_START, type().name());
        }
    }

    /**
     * Load the next row in the file.
     *
     * @return <code>true</code> if a row was loaded
     * @throws NwSysDataImportsParsingException exception
     */
    public boolean loadNextRow() throws NwSysDataImportsParsingException {

        if (this.parser == null) {
            throw new NwSysDataImportsParsingException(DID_NOT_START);
        }

        // Created before parsing so that, after the last record, getLoadedRow returns an empty row
        // rather than the previous one.
        this.row = new DataImportParsedRow();

        try {

            String[] parsedRow = parser.parseNext();
            if (parsedRow == null) return false;

            for (int i = 0; i < parsedRow.length; i ++) {

                // A record "x,y" is stored as key "0" with cleaned x and key "1" with cleaned y.
                String index = Integer.toString(i);
                row.put(index, DataImportMappingUtils.cleanString(parsedRow[i]));

            }

            return true;
        }
        catch (Exception ex) {
            throw new NwSysDataImportsParsingException(ex, true, FAILED_TO_LOAD_NEXT_ROW, type().name());
        }

    }


    public DataImportParsedRow getLoadedRow() {
        return this.row;
    }

    public void skipTo(int offset) throws NwSysDataImportsParsingException {

        if (this.parser == null) {
            throw new NwSysDataImportsParsingException(DID_NOT_START);
        }

        // Skips input lines from the current position, counted as lines rather than as parsed
        // records.
        parser.getContext().skipLines(offset);
    }

    public int count() throws NwSysDataImportsParsingException {

        // A stream separate from the active parser; this InputStreamReader decodes with the
        // platform default charset.
        try (FileInputStream countingStream = new FileInputStream(this.file);
             LineNumberReader lnr = new LineNumberReader(new InputStreamReader(countingStream))) {

            // Reading to the end makes LineNumberReader count every line terminator in the file.
            lnr.skip(Long.MAX_VALUE);

            // When isJava17 is false, one is added, so a file "a\nb" with one terminator counts as
            // 2; the total counts lines, including any header line.
            if (!NwUtilities.isJava17()) {
                return lnr.getLineNumber() + 1;
            }

            return lnr.getLineNumber();

        }
        catch (IOException ex) {
            throw new NwSysDataImportsParsingException(ex, true, FAILED_TO_COUNT_ROWS, type().name());
        }

    }

    public void close() throws NwSysDataImportsParsingException {
        try {
            // The null check lets close run more than once.
            if (this.parser != null) this.parser.stopParsing();
            this.parser = null;
        }
        catch (Exception ex) {
            throw new NwSysDataImportsParsingException(ex, true, FAILED_TO_CLOSE, type().name());
        }
    }


    /**
     * Get CSV parsing settings
     *
     * @return settings
     */
    private static CsvParserSettings getSettings() {
        CsvParserSettings settings = new CsvParserSettings();
        // A column longer than 32767 characters makes parsing fail, which loadNextRow reports as
        // FAILED_TO_LOAD_NEXT_ROW.
        settings.setMaxCharsPerColumn(32767);
        // Lets files ending lines with either \n or \r\n parse without further settings.
        settings.setLineSeparatorDetectionEnabled(true);
        // An unescaped quote inside a quoted value is kept as content, and the value continues
        // until a closing quote.
        settings.setUnescapedQuoteHandling(UnescapedQuoteHandling.STOP_AT_CLOSING_QUOTE);
        // Keeps parsed content out of error messages.
        settings.setErrorContentLength(0);
        return settings;
    }


}
