package net.sysaza.dataexport;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.nate.FetchSpecification;
import net.sysaza.dataaccess.nate.NateService;
import net.sysaza.dataaccess.nate.ResultSet;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * Fetches data from a join table in an Export file.
 *
 * To fetch data from a join table, in addition to fetching the data from
 * multiple tables, we also need to go over the data for the join table
 * twice. Once for the sub table data and once for the rest of the table.
 *
 * So for the first pass, we go ahead and fetch the data for all the Sub tables
 * associated with the given join tables. Then the second pass does the actual
 * exporting for the join table.
 */
public class DataExportJoinPattern extends DataExportQueryPattern {
    /**
     * The primary join table, i.e. the first in the list of join tables
     */
    private String primaryJoinTable = "";

    /**
     * List of join tables that are not the primary join table
     */
    private final LinkedList<String> secondaryJoinTables = new LinkedList<>();

    /**
     * Fetched set of data for the primary join table
     */
    private ResultSet primaryFetch;

    /**
     * This flag tells us, if we have fetched the first row. Sub table rows
     * are only processed once this is set
     */
    private boolean hasFirstRow = false;
    /**
     * Counts only primary join table rows. Sub table rows emitted in between are never added here.
     */
    private int rowsFetched = 0;

    /**
     * Map for various sub table records. All the sub tables [using simple table
     * fetch] that need to be joined with the Primary join table in the
     * export
     */
    private final Map<String, DataExportSubTablePattern> subTablePatterns = new LinkedHashMap<>();

    /**
     * This the iterator for the sub table map. Iterator is reinitialized for
     * every next first pass.
     *
     * If iterator is null, create the iterator. Process the first value in the
     * map. If the map has no more items, mark the iterator as null. So that,
     * again next() call can re-create the iterator
     */
    private Iterator<DataExportSubTablePattern> subTablePatternIterator = null;
    private DataExportSubTablePattern currentSubTableToProcess = null;

    /**
     *
     * @param driver
     * @param joinTables
     */
    DataExportJoinPattern(final DataExportDriver driver, final List<String> joinTables) {
        super(driver);

        // There is one sub table pattern per join table, kept in insertion order, which is the
        // order hasNext walks them. A repeated table name keeps one entry with the last pattern.
        for (String tableName : joinTables) {
            subTablePatterns.put(tableName, new DataExportSubTablePattern(driver));
        }
    }

    /**
     * This function is used to set up the Sub Table/ Table specific fields
     * and maps.
     *
     * @param nwCtx
     * @param driver
     * @param exportObject
     * @throws NwException
     */
    @Override
    void setupTableInfo(final NwContext nwCtx, final DataExportDriver driver, final DataExportObject exportObject) throws NwException {
        final BdmProcessor primaryBdm = getPrimaryBdm();
        final DataExportDriver exportDriver = getExportDriver();

        /**
         * Setup the Mappings
         */
        final DataExportMappingSetup mappings = DataExportSetup.setupMappings(exportDriver.getNwCtx(), exportObject, primaryBdm, driver.getLogicBlocks());

        // Each name here must also have been passed to the constructor, or the map lookup below
        // yields null.
        for (String joinedTable : primaryBdm.getJoinTables()) {
            /**
             * Load the info for the Sub table pattern of each join table
             */
            final BdmProcessor joinTableProcessor = DataExportUtils.getBdm(exportDriver.getNwCtx(), joinedTable);
            DataExportSubTablePattern currentSubTableToInit = subTablePatterns.get(joinedTable);

            // StringUtils.equals is null-safe, so a null primary join table sends every table down
            // the secondary branch.
            if (!StringUtils.equals(primaryBdm.getPrimaryJoinTable(), joinedTable)) {
                /**
                 * Keep the list of additional non-first-in-list join tables,
                 * but do not process now.
                 */
                secondaryJoinTables.add(joinedTable);
                currentSubTableToInit.setJoinTableSubTable(true);
            } else {
                /**
                 * This is the primary join table or the first on the list
                 * of the join tables
                 */
                this.primaryJoinTable = joinedTable;
            }

            currentSubTableToInit.setExportMappings(mappings);
            currentSubTableToInit.setParentTable(joinedTable);
            currentSubTableToInit.setParentBdm(joinTableProcessor);
            currentSubTableToInit.setupTableInfo(nwCtx, driver, exportObject);
        }

        /**
         * Initialize the export data file for the primary table
         */
        final String primaryTable = exportObject.getTableSchema();
        // The file name is the defined export name, an underscore, then the table schema, e.g.
        // "Orders" and "ORD" give "Orders_ORD".
        final String fileName = exportObject.getExportDefinedFileName() + '_' + primaryTable;

        DataExportCSVOut csvOut = new DataExportCSVOut(driver, exportObject, primaryTable, fileName);

        /**
         * Create the Header records in the output, for the columns
         */
        secondaryJoinTables.addFirst(primaryJoinTable);
        csvOut.createHeaderMap(mappings, secondaryJoinTables);

        /**
         * Add primary Table
         */
        addPrimaryTableData(Collections.singletonList(new TableData(primaryTable, primaryTable, driver.getPrimaryBdm(), csvOut)
                                                      .setIgnoreGenericLBProcessing(false).setSubTableRecord(false)));
    }

    /**
     * Generate Query for doing a fetch on the database
     *
     * @return the complete filter query, if needed
     * @throws NwException
     */
    private Document generateQuery() throws NwException {
        final DataExportDriver exportDriver = getExportDriver();
        final DataExportObject exportObject = getExportObject();
        final BdmProcessor primaryBdm = getPrimaryBdm();
        Document query = null;

        // A since-last query takes precedence. Only when it yields null is the regular filter
        // query built.
        if (exportObject.isExportSinceLast()) {
            query = DataExportModes.exportSinceLast(exportDriver.getNwCtx(), primaryBdm, exportObject);
        }

        if (query == null) {
            query = DataExportFilter.generateQuery(exportDriver.getNwCtx(),
                    primaryBdm, exportObject.getExportFilter(), exportObject.getExportWFObjects(), null, null);
        }

        return query;
    }

    /**
     * Fetch the data
     */
    @Override
    void getFetch(final String table) throws NwException {
        DataExportObject exportObject = getExportObject();
        final Document query = generateQuery();
        final List<String> sort = DataExportSort.generateSort(exportObject.getDataExportSort(), exportObject.isExportSinceLast());

        final FetchSpecification joinFetch = new FetchSpecification.Builder().setTable(table)
                                                                             .setFilterCriteria(query)
                                                                             .setSortOrder(sort)
                                                                             .build();

        final NateService fetchService = NateService.getService();

        // hasNext reads this result set without a null check, so getFetch must run before the
        // first hasNext.
        primaryFetch = fetchService.createFetchOperation(getExportDriver().getNwCtx(), joinFetch).execute();
    }

    /**
     * This is the main method that handles two phase processing for joins.
     * First phase take care of processing for the Sub tables and second phase
     * for the join table data itself.
     */
    @Override
    boolean hasNext() {
        // A null iterator means a fresh walk over the sub tables, which restarts after every
        // primary row.
        if (subTablePatternIterator == null) {
            /**
             * We need to initialize the Sub table fetch for sub table patterns.
             */
            subTablePatternIterator = subTablePatterns.values().iterator();
        }

        // No sub table rows are produced before the first primary row, because the sub tables have
        // no parent record until then. Once set, this flag stays true.
        if (hasFirstRow) {
            /**
             * Finish the rows of the current sub table before moving on to
             * the next sub table.
             */
            if ((currentSubTableToProcess != null) && currentSubTableToProcess.hasNext()) {
                // This emits all rows of one sub table before the next one starts. Together the
                // sub tables emit every child row of the last primary record before the next
                // primary row is fetched.
                next = currentSubTableToProcess.getNext();
                return true;
            } else if (subTablePatternIterator.hasNext()) {
                currentSubTableToProcess = subTablePatternIterator.next();
                // The recursion depth is bounded by the number of sub tables, since each level
                // advances the iterator.
                return hasNext(); /* Recursion */
            } else {
                /**
                 * This mean we have reached the end of the list for the
                 * Iterator.
                 */
                subTablePatternIterator = null;
                currentSubTableToProcess = null;
            }
        }

        /**
         * This is second pass i.e., join table fetch
         */
        if (primaryFetch.hasNext()) {
            hasFirstRow = true;

            final Document exportedRecord = primaryFetch.next().getDataDocument();

            next.setSingleResultItem(exportedRecord);

            /**
             * Associate the fetched record with the primary table output
             */
            next.setCurrentTableRecordIsOver(getFirstPrimaryTableData());

            /**
             * Pass the current parent record to each sub table pattern
             */
            for (DataExportSubTablePattern subTablePattern : subTablePatterns.values()) {
                // Every sub table gets the new parent before the following calls drain its rows.
                subTablePattern.setCurrentParentRecord(exportedRecord);
            }

            rowsFetched++;
            return true;
        }

        // False only once the primary fetch is exhausted and the last record's sub table rows are
        // drained.
        return false;
    }

    /**
     * Get the total number of rows that were fetched in the join data set
     *
     * @return
     */
    @Override
    int getRowsFetched() {
        return rowsFetched;
    }

    /**
     * Data export actually ends here. Here we wrap up the primary output file,
     * upload it to the data source, close it and record the generated file
     * list on the run manager
     *
     * @throws NwException
     * @throws IOException
     */
    void closeFiles() throws NwException, IOException {
        final TableData primaryTableData = getFirstPrimaryTableData();
        final DataExportDriver exportDriver = getExportDriver();

        /**
         * Upload and close the Primary output file
         */
        try {
            // The output is closed even if the upload throws. The file list is then not recorded,
            // because the line after the finally is skipped.
            primaryTableData.output.upload(exportDriver.getDataSource());
        } finally {
            primaryTableData.output.close();
        }
        exportDriver.getRunManager().setFileList(primaryTableData.output.getFileList());
    }

    /**
     * Close the query for Join Table fetch along with query for sub table fetch
     *
     * @throws NwException
     * @throws IOException
     */
    @Override
    public void close() throws NwException, IOException {
        // The primary result set closes last, after the sub tables and files, even if closeFiles
        // throws. A null result set is skipped by try-with-resources.
        try (ResultSet fetchClose = primaryFetch) {
            /**
             * Close the Sub table patterns
             */
            for (DataExportSubTablePattern subTable : subTablePatterns.values()) {
                try {
                    subTable.close();
                } catch (NwException ex) {
                    NwServerLogger.debug(() -> "Failed to close a Sub table file for data export", ex);
                }
            }

            closeFiles();
        }
    }
}
