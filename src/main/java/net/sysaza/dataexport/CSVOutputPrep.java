package net.sysaza.dataexport;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * The {@linkplain net.sysaza.dataexport.CSVOutputPrep class} is responsible for preparing Data Item data for output in a CSV {@linkplain java.io.File file}.
 */
class CSVOutputPrep extends FileOutputPrep {
   
    /**
     * Constructor with fields that will be needed for handling and exporting data items.
     *
     * @param driver The Data Export Driver to refer back to for critical fields to prep data.
     * @param nwCtx  Calling user's information.
     */
    CSVOutputPrep(final DataExportDriver driver, final NwContext nwCtx) {

        super(driver, nwCtx);
    }

    /**
     * Slightly different than TXT format the CSV does not need to worry about separator characters as they are
     * handled by their own API that will format values appropriately.
     *
     * @param recordToExport The {@linkplain DataExportResultObject object} that has the current Document.
     * @param rowsFetched    Number of rows fetched for the ExportRun. This is used so that once full
     *                       there is an output and new ExportFileOutput can be created for the newer array of mappings.
     * @throws NwException Thrown if there is any issue with the export process.
     */
    @Override
    void processRecord(final DataExportResultObject recordToExport, final int rowsFetched) throws NwException {

        TableData tableRecordIsOver = recordToExport.getCurrentTableRecordIsOver();
        ExportFileOutput output = tableRecordIsOver.output;
        Document entry = recordToExport.getSingleResultItem();
        String table = tableRecordIsOver.getTable();

        // Process Logic Block if one exists for the table and generic processing is not ignored.
        ExportBlockMapObject block = driver.getLogicBlocks().get(table);
        // The logic block runs before the file name is set and the record is written, so both use
        // the same document after the logic block has handled it.
        if (block != null && !tableRecordIsOver.isIgnoreGenericLBProcessing()) {
            DataExportUtils.callLogicBlock(nwCtx, block.getExportLogicBlocks(), block.getLogicBlockTable(), entry);
        }

        // The file name is set from this record and the row count before process writes it, so the
        // row goes into the file chosen for it.
        output.setFileName(entry, rowsFetched);
        output.process(nwCtx, entry);

        // Records with an nwId are handed to the update handler so they can be updated after the export.
        String entryNwId = entry.getString("nwId");
        // A missing or empty nwId skips the update queue, but the record is still written to the
        // file.
        if (!StringUtils.isEmpty(entryNwId)) {
            driver.getUpdateRecordHandler().addToMappedRecordsToUpdate(entry, tableRecordIsOver);
        }
    }
}
