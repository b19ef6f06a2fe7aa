package net.sysaza.dataexport;

import java.io.IOException;
import java.util.Collections;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.nate.FetchSpecification;
import net.sysaza.dataaccess.nate.NateService;
import net.sysaza.dataaccess.nate.ResultSet;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

/**
 * Exports the detail table records of a parent record, without any sub-table processes included in its logic.
 */
class DataExportDetailTableNoSubPattern extends DataExportQueryPattern {

    private BdmProcessor parentBdm;
    private Document currentParentRecord;
    private String parentTable;
    private ResultSet detailFetch;
    private TableData detailTableData;
    private DataExportMappingSetup exportMappings;

    /**
     * Constructor with the important field.
     *
     * @param driver The current Export Driver instance.
     */
    DataExportDetailTableNoSubPattern(final DataExportDriver driver) {

        super(driver);
    }

    /**
     * Configures file output to send data through based upon this pattern.
     */
    @Override
    void setupTableInfo(final NwContext nwCtx, final DataExportDriver driver, final DataExportObject exportObject)
                        throws NwException {

        // setParentBdm, setParentTable and setExportMappings must all be called before this
        // method. The detail table comes from the parent BDM.
        String detailTable = parentBdm.getDetailSchema();
        BdmProcessor detailBdm = DataExportUtils.getBdm(driver.getNwCtx(), detailTable);

        // The detail file is named after the defined file name and the detail table.
        String fileName = exportObject.getExportDefinedFileName() + "_" + detailTable;
        // Example: a defined file name "Orders" with detail table "OrderLines" gives
        // "Orders_OrderLines".
        DataExportCSVOut csvOut = new DataExportCSVOut(driver, exportObject, detailTable, fileName);
        // A single-table list means the joined-mapping sort is never applied to the detail output.
        csvOut.createHeaderMap(exportMappings, Collections.singletonList(detailTable));
        detailTableData = new TableData(parentTable, detailTable, detailBdm, csvOut)
                .setIgnoreGenericLBProcessing(false).setSubTableRecord(false).setDetailTableRecord(true);
    }

    /**
     * Prepares the Detail pattern for processing the data for that pattern.
     *
     * @param table Used to know which Detail table's detail records need to be fetched.
     * @throws NwException Thrown if there is an issue with fetching the data.
     */
    @Override
    void getFetch(String table) throws NwException {

        // The previous fetch is closed first, so at most one result set is open at a time.
        if (detailFetch != null) {
            detailFetch.close();
            detailFetch = null;
        }

        // Fetch the detail records belonging to the current parent record.
        Document query = new Document("nwHeaderId", currentParentRecord.getString("nwId"));
        // Only detail records whose nwHeaderId equals the current parent's nwId are fetched.
        // setCurrentParentRecord must therefore be called before this.
        FetchSpecification detailFetchSpec = new FetchSpecification.Builder()
                .setTable(table).setFilterCriteria(query).build();
        NateService fetchService = NateService.getService();
        detailFetch = fetchService.createFetchOperation(getExportDriver().getNwCtx(), detailFetchSpec).execute();
    }

    /**
     * Process next record if one exists for output to a file.
     *
     * @return True if another record(Document) has already been set.
     * @throws NwException Thrown if there is an error retrieving a Document with criteria.
     */
    @Override
    boolean hasNext() throws NwException {

        // The fetch is opened lazily. Because exhaustion resets it to null, the next call after
        // setting a new parent record opens a fresh fetch for that parent.
        if (detailFetch == null) {
            getFetch(detailTableData.getTable());
        }

        if (detailFetch.hasNext()) {
            // The same next object is overwritten for every record, so its previous contents are
            // not kept.
            next.setSingleResultItem(detailFetch.next().getDataDocument());
            next.setCurrentTableRecordIsOver(detailTableData);
            return true;
        } else {
            detailFetch.close();
            detailFetch = null;
            return false;
        }
    }

    /**
     * This method is not used by this class but must be included.
     */
    @Override
    int getRowsFetched() {

        // This pattern does not track rows fetched, so -1 is returned.
        return -1;
    }

    /**
     * Uploads and closes the detail output file and passes its file list to the run manager.
     *
     * @throws NwException If any issue occurs a NwException is thrown to caller to handle.
     * @throws IOException Thrown if there is an issue with uploading the file.
     */
    void closeFiles() throws NwException, IOException {

        // detailTableData stays null if setupTableInfo never ran; then there is nothing to upload.
        if (detailTableData != null) {
            DataExportDriver exportDriver = getExportDriver();
            // The output is closed even when the upload fails. Only a successful upload reaches
            // the file list hand-off below.
            try {
                // Complete the file and upload it.
                detailTableData.getDataExportOutput().upload(exportDriver.getDataSource());
            } finally {
                // Close the output once it has been uploaded, or has failed to.
                detailTableData.getDataExportOutput().close();
            }

            exportDriver.getRunManager().setFileList(detailTableData.output.getFileList());
        }
    }

    /**
     * Close the Fetch, if it is still open, and any files that have not yet been closed out.
     *
     * @throws IOException  Thrown if there is some issue with closing the connections.
     * @throws NwException Thrown if any issue was thrown by a NwException and not handled to the caller.
     */
    @Override
    public void close() throws NwException, IOException {

        // The fetch is closed after closeFiles, even if closeFiles throws. A null fetch is skipped
        // by try-with-resources.
        try (ResultSet fetchClose = detailFetch) {
            closeFiles();
        }
    }

    //
    // Setters - Providing the field details needed to perform this task to keep it as Std Pattern code.
    //

    /**
     * Provides the details of the Parent table name.
     *
     * @param parentTable Schema Name.
     */
    void setParentTable(final String parentTable) {

        this.parentTable = parentTable;
    }

    /**
     * Provides the mapping of field names and how they are to be exported.
     *
     * @param exportMappings Mapping setup for mapping out the fields.
     */
    void setExportMappings(final DataExportMappingSetup exportMappings) {

        this.exportMappings = exportMappings;
    }

    /**
     * The parent Bdm Processor.
     *
     * @param parentBdm Bdm Processor.
     */
    void setParentBdm(final BdmProcessor parentBdm) {

        this.parentBdm = parentBdm;
    }

    /**
     * A document Containing the parent data record.
     *
     * @param currentParentRecord Parent Document.
     */
    void setCurrentParentRecord(final Document currentParentRecord) {

        this.currentParentRecord = currentParentRecord;
    }
}
