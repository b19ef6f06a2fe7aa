package net.sysaza.dataexport;

import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.INVALID_ESCAPE;
import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.IO_INIT;
import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.IO_WRITE;
import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.MAPPINGS_TO_A_TABLE_EMPTY;
import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.NO_FIELDS;
import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.NO_TABLES_PROVIDED;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.datasource.DataSource;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.NwFile;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.QuoteMode;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * <span style="font-size: 16px; ">Helper class to aid in the building of the CSV file to be exported out during the
 * Data Export process.</span>
 */
class DataExportCSVOut extends ExportFileOutput {

    /**
     * The Job ID which will be used in the temp file naming prefix.
     */
    private final long jobId;

    /**
     * Directory to store the files in on upload.
     */
    private String directory;

    /**
     * BufferedWriter uses the generated temp file up and until it is uploaded.
     */
    private BufferedWriter writer = null;

    /**
     * The Apache Library CSV Printer for processing and outputting of the data.
     */
    private CSVPrinter csvPrinter = null;

    /**
     * List of String values that makes up the header.
     */
    private final List<String> headerNames = new LinkedList<>();

    /**
     * The List of mappings that defines the processing for this type of file output.
     */
    private final List<DataExportMappingInfo> mapInfoList = new LinkedList<>();

    /**
     * True when a header could not be created.
     */
    private boolean missingHeader = false;

    /**
     * Constructor with the important fields that will be used by this class.
     *
     * @param driver        Driver for the Data Export.
     * @param exportObject  The record from DataExportDefinitions with that configuration.
     * @param table         Table that is being exported from.
     * @param fileNameIn    The name of the file; the table name is used when empty.
     */
    DataExportCSVOut(final DataExportDriver driver,
                     final DataExportObject exportObject,
                     final String table,
                     final String fileNameIn) {

        // The inherited driver, export object and file name are assigned here directly. The run id
        // from the run manager becomes part of the temp file prefix.
        this.exportDriver = driver;
        this.exportObject = exportObject;
        this.jobId = driver.getRunManager().getExportRunId();
        this.fileName = fileNameIn;
        this.directory = exportObject.getExportDefinedDirectory();
        // A null or empty file name falls back to the table name.
        if (StringUtils.isEmpty(fileName)) {
            fileName = table;
        }
    }

    /**
     * Creates a Linked List of Mappings through which the Format of how to map the data to the header name and its
     * position in the file.
     *
     * @param mappings  Map of the {@code DataExportMapping} objects per table. The key being the table object
     *                  that the mapping should output on.
     * @param allTables The name of the tables included in the mapping that should be exported.
     * @throws NwSysDataExportException Thrown if there is any issue with the export process.
     */
    void createHeaderMap(final DataExportMappingSetup mappings,
                         final List<String> allTables)
                         throws NwSysDataExportException {

        // An empty mapping setup is reported first as NO_FIELDS. Only after that is a null or
        // empty table list reported as NO_TABLES_PROVIDED.
        if (!mappings.hasMappings()) {
            throw new NwSysDataExportException(NO_FIELDS, new String[0]);
        } else if (allTables == null || allTables.isEmpty()) {
            throw new NwSysDataExportException(NO_TABLES_PROVIDED, new String[0]);
        }

        // Collect the mappings of all included tables into one list so joins can be sorted together.
        for (String tableToInclude : allTables) {

            LinkedList<DataExportMappingInfo> singularTableMapInfo = mappings.getMappings().get(tableToInclude);
            // Tables with no mappings are skipped silently. Mappings are appended in the order the
            // tables are listed.
            if (singularTableMapInfo != null) {
                mapInfoList.addAll(singularTableMapInfo);
            }
        }

        // If the map info list is empty then there was no mapping made for any included table.
        if (mapInfoList.isEmpty()) {
            // No exception is thrown and no writer is created. Later, process writes nothing and
            // storeFile skips the upload.
            missingHeader = true;
            return;
        } else if (allTables.size() > 1) {
            // For joins need to sort the list so that it makes more sense in the output.
            mapInfoList.sort(new DataExportJoinedMappingsSort());
        }

        if (mapInfoList.isEmpty()) {
            throw new NwSysDataExportException(MAPPINGS_TO_A_TABLE_EMPTY, new String[0]);
        }

        // Header names are added in mapInfoList order. process builds values in that same order,
        // so column n of the header matches value n of each row.
        for (DataExportMappingInfo mapInfo : mapInfoList) {
            addHeaderName(mappings, mapInfo);
        }
        // The writer is only created once every header name is known, because the header is passed
        // to the CSV format when the writer is built.
        createWriter();
    }

    /**
     * The mapping defines how to map the data AFTER it has been retrieved from the database. This gives a means to
     * handle the data from FETCHED and the expected Output.
     *
     * Today it considers if an element is combined and a join for purpose of adding combined details to the ExportMap.
     *
     * @param mappingSetup       Map of the {@code DataExportMapping} objects per table. The key being the table object
     *                           that the mapping should output on.
     * @param currentMapping     The {@code DataExportMappingInfo} object that is currently being mapped to for output.
     */
    private void addHeaderName(final DataExportMappingSetup mappingSetup, final DataExportMappingInfo currentMapping) {

        if (currentMapping.isCombined() && mappingSetup.isAreMappingsAutoGenerated() &&
                (exportDriver.getPrimaryBdm().isJoin() || exportDriver.getExportObject().isDataExportFileOutputStyle())) {
            // It's a combined mapping so need to add the table in front on the column mapping. Therefore the exported
            // header will be <TableName>_<ColumnName> on the output header.
            headerNames.add(currentMapping.getExportTable() + "_" + currentMapping.getExportColumn());
        } else {
            headerNames.add(currentMapping.getExportColumn());
        }
    }

    /**
     * The writer will be used to create the temp file that will write data to until each individual is in place.
     *
     * @throws NwSysDataExportException Thrown if there is any issue with the export process.
     */
    @Override
    protected void createWriter() throws NwSysDataExportException {

        // Use the configured text qualifier, falling back to a double quote.
        DataExportTextQualifierMode textQualifiers = exportObject.getDataExportTextQualifiers();
        String fullTextQualifier = exportObject.getTextQualifierChar();
        // Only the first character is used, so a configured value of "''" quotes with a single '.
        // A null or empty value quotes with '"'.
        char textQualifier = StringUtils.isEmpty(fullTextQualifier) ? '"' : fullTextQualifier.charAt(0);

        CSVFormat.Builder csvFormatBuilder = CSVFormat.Builder.create()
                .setQuote(textQualifier);

        // Any mode other than DEFAULT quotes every value.
        if (textQualifiers != DataExportTextQualifierMode.DEFAULT) {
            // DEFAULT leaves the library's quote mode unchanged.
            csvFormatBuilder.setQuoteMode(QuoteMode.ALL);
        }

        try {
            // The prefix is the file name and run id, for example "Orders_42", followed by a
            // generated part and ".csv".
            tempFile = File.createTempFile(fileName + "_" + jobId, ".csv");
            writer = new BufferedWriter(new FileWriter(tempFile));

            String escape = exportObject.getExportEscape();
            if (StringUtils.isNotEmpty(escape)) {
                // The escape must be exactly one character. Longer values fail with
                // INVALID_ESCAPE. Because that happens inside the try, the temp file is removed. A
                // null or empty escape means no escape character.
                if (escape.length() > 1) {
                    throw new NwSysDataExportException(INVALID_ESCAPE, new String[]{escape});
                }
                csvFormatBuilder.setEscape(escape.charAt(0));
            }

            // Add the header names if should not be suppressed.
            if (!exportObject.isSuppressHeaderRow()) {
                // With the header suppressed, the file begins directly with data rows.
                csvFormatBuilder.setHeader(headerNames.toArray(new String[0]));
            }

            csvPrinter = new CSVPrinter(writer, csvFormatBuilder.build());
        } catch (IOException | NwSysDataExportException ex) {
            // The file cannot be written: release it
            IOUtils.closeQuietly(writer);
            FileUtils.deleteQuietly(tempFile);
            throw ex instanceof NwSysDataExportException nwEx ? nwEx
                    : new NwSysDataExportException(ex, true, IO_INIT, new String[0]);
        }
    }

    /**
     * Process the data into the CSV format with the header as was setup.  Takes the values and then determines
     * how they should be handled as the format of the data to process depends on the setup for the Exporting
     * parameters.
     *
     * @param nwCtx        User session info for the User who initiated the job.
     * @param exportRecord The Document object found when a user fetched data to export.
     * @throws NwException Thrown if there is any issue with the export process.
     */
    @Override
    void process(final NwContext nwCtx, final Document exportRecord) throws NwException {

        // Without a header no printer exists. Returning here also keeps the row out of the counts.
        if (missingHeader) {
            return;
        }

        List<Object> valuesList = new ArrayList<>();
        // A new lookup map per record, shared by every mapping of that record.
        Map<String, Document> tableLookups = new HashMap<>();
        // The counters rise before any values are built, so a row is counted even if building or
        // printing it throws.
        rowsCurrentlyExported++;
        totalSize++;

        // Builds the output values for each mapping.
        MappingInterpreter interpreter = new MappingInterpreter(exportDriver, exportObject);

        for (DataExportMappingInfo entry : mapInfoList) {
            interpreter.createValuesList(nwCtx, valuesList, entry, tableLookups, exportRecord);
        }

        try {
            csvPrinter.printRecord(valuesList.toArray());
            // Flushing after every record pushes the row to the temp file before the size check
            // runs.
            csvPrinter.flush();
        } catch (IOException ex) {
            throw new NwSysDataExportException(ex, true, IO_WRITE, new String[0]);
        }

        // Check whether the file has reached its size limit.
        checkSize(exportDriver.getDataSource());
    }

    /**
     * Store the file once all data has been exported.
     *
     * @param dataSource The DataSource implementation currently in use.
     * @throws NwSysDataExportException If there is an error with the file storage processing.
     */
    @Override
    void storeFile(@NonNull final DataSource dataSource) throws NwSysDataExportException {

        Objects.requireNonNull(dataSource, "A data source must be provided for a file upload to occur.");

        // On either skip path the printer is closed quietly. That close accepts null, which is the
        // state when no header was built.
        if ((rowsCurrentlyExported == 0 && exportObject.isSkipUploadOnNoRecords()) || missingHeader) {
            // Should skip exporting it since there are no records that would be sent through here.
            IOUtils.closeQuietly(csvPrinter);
            return;
        }

        try {
            // The flush comes before tempFile.length() is read, so buffered rows are counted in
            // the size.
            if (csvPrinter != null) {
                csvPrinter.flush();
            }

            // Fall back to the export name when no directory is defined.
            if (StringUtils.isEmpty(directory)) {
                // The fallback is stored in the field, so later files of this output reuse it.
                directory = exportObject.getExportName();
            }

            String fileNameOut = DataExportNameModule.getExportName(exportObject, fileName, fileNumber);
            // The file length is narrowed to int, in line with MAX_FILE_SIZE also being an int.
            filesToExport.add(
                new NwFile.NwFileBuilder()
                    .setName(fileNameOut)
                    .setFile(tempFile)
                    .setSize((int) tempFile.length())
                    .build());
            
            // The row count is recorded under the final output name.
            fileList.put(fileNameOut, rowsCurrentlyExported);

            writer.close();
            if (csvPrinter != null) {
                csvPrinter.close();
            }

            // The reset means the next file counts rows from zero, and a null tempFile marks that
            // no file is open.
            rowsCurrentlyExported = 0;
            tempFile = null;
        } catch (IOException ex) {
            throw new NwSysDataExportException(ex, true, IO_WRITE, new String[0]);
        }
    }
}
