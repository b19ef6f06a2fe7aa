/*
 * Defines the lifecycle shared by the CSV, XML and TXT readers and a factory that picks one for an
 * uploaded file. Callers create a parser, optionally configure it, call start, may use count and
 * skipTo, then loop on loadNextRow and read getLoadedRow, and finally close it, which
 * AutoCloseable allows through try-with-resources.
 */
package net.sysaza.dataimport.parsers;

import java.io.File;

import net.sysaza.dataimport.enums.DataImportFileType;
import net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.utilities.NwFile;

import static net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException.ErrorCode.INVALID_DATA_IMPORT_PARSER_TYPE;
import static net.sysaza.dataimport.exceptions.NwSysDataImportsParsingException.ErrorCode.UNKNOWN_DATA_IMPORT_PARSER_TYPE;

public interface DataImportParser extends AutoCloseable {

    static DataImportParser getDataImportParser(NwFile nwFile, DataImportFileType fileType) throws NwSysDataImportsParsingException {

        DataImportParser parser;

        // The resolved type goes through the same switch, so a result of INVALID throws
        // INVALID_DATA_IMPORT_PARSER_TYPE.
        if (fileType == DataImportFileType.BY_EXT) {
            fileType = DataImportFileType.getByExt(nwFile.getExtension());
        }

        // Every parser reads the temporary file held by the NwFile.
        File file = nwFile.getTempFile();

        switch (fileType) {
            case CSV -> parser = new DataImportCSVParser(file);
            case XML -> parser = new DataImportXMLParser(file);
            case TXT -> parser = new DataImportTXTParser(file);
            case INVALID -> throw new NwSysDataImportsParsingException(INVALID_DATA_IMPORT_PARSER_TYPE, fileType.name());
            // Any type without a case here throws UNKNOWN_DATA_IMPORT_PARSER_TYPE.
            default -> throw new NwSysDataImportsParsingException(UNKNOWN_DATA_IMPORT_PARSER_TYPE, fileType.name());
        }

        return parser;
    }

    DataImportFileType type();

    void start() throws NwSysDataImportsParsingException;

    /**
     * Redeclared to narrow the thrown type of close to the parsing exception.
     */
    @Override
    void close() throws NwSysDataImportsParsingException;

    int count() throws NwSysDataImportsParsingException;

    void skipTo(int offset) throws NwSysDataImportsParsingException;

    boolean loadNextRow() throws NwSysDataImportsParsingException;

    void configure(DataImportParserConfig config);

    DataImportParsedRow getLoadedRow();

}
