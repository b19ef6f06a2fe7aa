/*
 * Splits a text file into lines read byte by byte, storing each line as a row with the single key
 * NEXT_LINE_INDEX holding its UTF-8 decoded text. A line ends at \n, \r\n or a lone \r, and the
 * break itself is never stored. start opens the buffered stream that loadNextRow and skipTo share.
 * readNextRow walks the same lines without keeping their content, and skipTo and count rely on it.
 * count runs a second parser over the file, so this one's position is untouched.
 */
package net.sysaza.dataimport.parsers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.sysaza.dataimport.enums.DataImportFileType;
import net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException;
import net.sysaza.dataimport.processors.DataImportParsedRow;

import static net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException.ErrorCode.DID_NOT_START;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException.ErrorCode.FAILED_TO_CLOSE;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException.ErrorCode.FAILED_TO_LOAD_NEXT_ROW;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException.ErrorCode.FAILED_TO_READ_NEXT_CHAR;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException.ErrorCode.FAILED_TO_START;

public class DataImportTXTParser implements DataImportParser {

    /**
     * Public so callers can read the line text from the loaded row.
     */
    public static final String NEXT_LINE_INDEX = "_NextLine";
    private static final int NEW_LINE = 10;
    private static final int RETURN = 13;
    private final File file;

    private BufferedInputStream input;

    private DataImportParsedRow nextParsedRow;

    /**
     * Last byte read, reset to 0 before each line; it stays 0 when no byte was read for that line.
     */
    private char nextChar;

    public DataImportTXTParser(File file) {
        this.file = file;
    }

    public DataImportFileType type() {
        return DataImportFileType.TXT;
    }

    public void configure(DataImportParserConfig config) {
        // Do nothing
    }

    public void start() throws NwSysDataImportsParsingException {
        try {
            this.input = new BufferedInputStream(new FileInputStream(this.file));
        }
        catch (IOException ex) {
            throw new NwSysDataImportsParsingException(ex, true, FAILED_TO_START, type().name());
        }
    }

    public boolean loadNextRow() throws NwSysDataImportsParsingException {

        if (this.input == null) {
            throw new NwSysDataImportsParsingException(DID_NOT_START);
        }

        // Bytes are collected first and decoded once per line, so multi-byte UTF-8 characters are
        // never split.
        ByteArrayOutputStream nextRow = new ByteArrayOutputStream();

        nextChar = 0;

        try {
            while (this.loadNextChar() && isNotNewLine(nextChar)) {
                nextRow.write(nextChar);
            }
        }
        catch (IOException ex) {
            throw new NwSysDataImportsParsingException(ex, true, FAILED_TO_LOAD_NEXT_ROW, type().name());
        }

        nextParsedRow = new DataImportParsedRow().append(NEXT_LINE_INDEX, nextRow.toString(StandardCharsets.UTF_8));

        // For "a\n\nb", successive calls give "a", "" and "b" with true, then false with an empty
        // row.
        return nextRow.size() > 0 || nextChar != 0; // an empty line ends in its line break
    }


    public DataImportParsedRow getLoadedRow() {
        return this.nextParsedRow;
    }

    public void skipTo(int offset) throws NwSysDataImportsParsingException {

        if (this.input == null) {
            throw new NwSysDataImportsParsingException(DID_NOT_START);
        }

        // With the cursor starting at 1, offset 3 consumes three lines, and any offset of 1 or
        // less still consumes one; the loop stops early at end of input.
        for (int cursor = 1; this.readNextRow() && cursor < offset; cursor ++) ;
    }

    public int count() throws NwSysDataImportsParsingException {

        int cursor = 0;

        // A separate parser on the same file, closed by try-with-resources.
        try (DataImportTXTParser parser = new DataImportTXTParser(file)) {
            parser.start();
            while (parser.readNextRow()) {
                cursor ++;
            }
        }

        return cursor;
    }

    public void close() throws NwSysDataImportsParsingException {
        try {
            if (this.input != null) {
                this.input.close();
            }
        }
        catch (IOException ex) {
            throw new NwSysDataImportsParsingException(ex, true, FAILED_TO_CLOSE, type().name());
        }
    }

	/*
		Private Methods
	 */

    /**
     * Similar to {@link #loadNextRow()} but does not store the row content in memory.
     *
     * @return <code>true</code> if the next row can be read
     * @throws NwSysDataImportsParsingException exception
     */
    private boolean readNextRow() throws NwSysDataImportsParsingException {

        nextChar = 0;

        boolean validRow = false;

        try {
            while (this.loadNextChar() && isNotNewLine(nextChar)) {
                validRow = true;
            }
        }
        catch (IOException ex) {
            throw new NwSysDataImportsParsingException(ex, true, FAILED_TO_READ_NEXT_CHAR, type().name());
        }

        return validRow || nextChar != 0; // an empty line ends in its line break
    }


    private boolean loadNextChar() throws IOException {
        // An available count of zero is taken as end of input.
        if (input.available() == 0) {
            return false;
        }
        // After the available check, read returns a byte value from 0 to 255, and the cast keeps
        // that value.
        this.nextChar = (char) input.read();
        return true;
    }

    private boolean isNotNewLine(char c) throws IOException {

        if (c == NEW_LINE) return false;

        if (c == RETURN) { // single return
            // Peeks one byte: \r\n is consumed as a single break, while after a lone \r the peeked
            // byte is pushed back for the next line.
            this.input.mark(1);
            char next = (char) this.input.read();
            if (next == NEW_LINE) return false;
            this.input.reset();
            return false;
        }

        return true;
    }

}
