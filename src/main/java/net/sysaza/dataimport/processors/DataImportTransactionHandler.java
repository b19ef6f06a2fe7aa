package net.sysaza.dataimport.processors;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sysaza.dataaccess.nate.FetchOperation;
import net.sysaza.dataaccess.nate.FetchSpecification;
import net.sysaza.dataaccess.nate.InsertOperation;
import net.sysaza.dataaccess.nate.NateRecord;
import net.sysaza.dataaccess.nate.NateService;
import net.sysaza.dataaccess.nate.ResultSet;
import net.sysaza.dataaccess.nate.UpdateOperation;
import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.LogicBlockProcessType;
import net.sysaza.dataimport.exceptions.NwSysDataImportsException;
import net.sysaza.dataimport.models.DataImportMatchKeyObject;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.ConfigProperties;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

/**
 * Creates a transaction for a given Data Import Context
 * Transaction can be either insert or update
 */
class DataImportTransactionHandler {

    private final DataImportContext diCtx;
    private final NwContext nwCtx;

    DataImportTransactionHandler(DataImportContext diCtx) {
        this.diCtx = diCtx;
        this.nwCtx = diCtx.getNwCtx();
    }

    /**
     * Execute a transaction and return the resulting ID
     *
     * @param importRecord data to import
     * @return nw_Id of inserted or updated record(s), or null if the transaction is skipped or the mode is neither insert nor update
     * @throws NwException if error occurs during transaction
     */
    String execute(Document importRecord) throws NwException {
        // Errors left in the shared context by an earlier row are cleared before this transaction
        // runs.
        nwCtx.getErrorDoc().clear();
        try {
            switch (diCtx.getMode()) {
                case INSERT:
                    return performInsert(importRecord);
                case UPDATE:
                    return performUpdate(importRecord);
                default:
                    // Modes other than INSERT and UPDATE write nothing and return null.
                    return null;
            }
        } catch (NwException ex) {
            throw new NwSysDataImportsException(ex, NwSysDataImportsException.ErrorCode.DATABASE_TRANSACTION_ERROR, diCtx.getMode().name(), ex.getMessage());
        } catch (Exception ex) {
            // The thrown error keeps only the original message. The exception itself and the row
            // data go to the log.
            NwException nwException = new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.DATABASE_TRANSACTION_ERROR_UNKNOWN, diCtx.getMode().name(), ex.getMessage());
            NwServerLogger.info(() -> "Unknown Data Import Transaction Error. *** Data *** " + importRecord.toString() + " *** Data *** ", ex);
            throw nwException;
        }
    }

    /**
     * Perform insert transaction
     *
     * @param recordToInsert row to insert
     * @return nwId of inserted record, or null if skipped by a logic block
     * @throws NwException if error occurs during insert
     */
    private String performInsert(Document recordToInsert) throws NwException {
        // This tags the caller's document in place; the tags stay on it even if a logic block
        // later skips the insert.
        recordToInsert.append("nwDataImportId", diCtx.getTemplateId());
        if (ConfigProperties.getIsTest()) {
            // Test runs tag inserted records. Updates filter on the same two fields, so a test run
            // only matches its own records.
            recordToInsert.append("DataImportTestRunId", ConfigProperties.getTestId());
            recordToInsert.append("DataImportTestId", diCtx.getTemplateName());
        }

        // allows for logic block to edit row data or cancel transaction
        if (LogicBlockProcessor.runLogicBlocks(diCtx, LogicBlockProcessType.POST_PROCESS, recordToInsert).isSkip()) {
            // A skip returns null and nothing is inserted.
            return null;
        }

        // if inserted record should be historical record add flag znwHistorical
        boolean nwCtxOriginalHistoricalImportValue = nwCtx.getProperty(Boolean.class, "SkipznwHistoricalRestrictedField",
                false);

        // The previous flag value is read before the try and restored in finally, so the change
        // lasts only for this insert, even if it throws.
        try {
            // The flag follows the import's historical setting for the duration of the insert.
            nwCtx.setProperty("SkipznwHistoricalRestrictedField", diCtx.isHistoricalImport());

            if (diCtx.isHistoricalImport()) {
                recordToInsert.put("znwHistorical", true);
            }

            InsertOperation insert = NateService.getService().createInsertOperation(nwCtx,
                    new NateRecord.Builder().table(diCtx.getDestinationTable()).dataDocument(recordToInsert).build());

            return insert.execute().getNwId();
        } finally {
            nwCtx.setProperty("SkipznwHistoricalRestrictedField", nwCtxOriginalHistoricalImportValue);
        }
    }

    /**
     * Perform update transaction
     * Match key must be unique unless bulk updates are allowed
     *
     * @param importedData row to update
     * @return nwId of updated record(s), exits with error if no record to update is found or update match is not unique
     * @throws NwException if error occurs during import
     */
    private String performUpdate(Document importedData) throws NwException {
        importedData.append("nwDataImportId", diCtx.getTemplateId());
        importedData.remove("nwLastModifiedDate"); // ensure no override of system field

        // construct key value query
        Document fetchQueryDoc = new Document();
        List<DataImportMatchKeyObject> matchKeys = diCtx.getUpdateMatchKeys();
        // A non-empty match key list takes precedence. The single match key is used only when the
        // list is null or empty.
        if (matchKeys != null && !matchKeys.isEmpty()) { // using match keys property of Data Import Template
            for (DataImportMatchKeyObject matchKey : matchKeys) {
                String key = matchKey.getMatchKey();
                Object matchValue = importedData.get(key);
                // A key missing from the row puts a null value into the filter.
                fetchQueryDoc.put(key, matchValue);
            }
        } else {
            String matchKey = diCtx.getUpdateMatchKey();
            // As above, a missing key gives a null match value.
            Object matchValue = importedData.get(matchKey);
            fetchQueryDoc.put(matchKey, matchValue);
        }
        if (ConfigProperties.getIsTest()) {
            // In test mode, matches are limited to records created by this test run.
            fetchQueryDoc.append("DataImportTestRunId", ConfigProperties.getTestId());
            fetchQueryDoc.append("DataImportTestId", diCtx.getTemplateName());
        }

        // fetch one or multiple records
        FetchSpecification fetchSpec = new FetchSpecification.Builder()
                .setTable(diCtx.getDestinationTable())
                .setFilterCriteria(fetchQueryDoc)
                .build();
        FetchOperation fetch = NateService.getService().createFetchOperation(nwCtx, fetchSpec);
        // The result set is closed once the updates finish, including when one of them throws.
        try (ResultSet result = fetch.execute()) {
            if (diCtx.allowBulkUpdates()) { // allow for bulk update
                return updateBulk(result, fetchQueryDoc, importedData);
            } else { // require unique match for updated records
                return updateSingle(result, fetchQueryDoc, importedData);
            }
        }
    }

    /**
     * Update a single record given a {@link NateRecord} and {@link ResultSet}
     * If no records match key query or update match is not unique, the import will exit with error
     *
     * @param result       {@link ResultSet} with matching records
     * @param query        query used
     * @param importedData imported row to update
     * @return nw_id of updated record, or null if the update is skipped by a logic block
     * @throws NwException if error occurs during update
     */
    private String updateSingle(ResultSet result, Document query, Document importedData) throws NwException {
        if (result.hasNext()) {
            NateRecord fetchedRecord = result.next();
            // A second match fails before anything is merged or written, so a non-unique key
            // updates nothing.
            if (result.hasNext()) {
                throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.MATCHING_RECORD_FOR_UPDATE_NOT_UNIQUE, query.toString());
            }
            // Imported values overwrite fetched fields with the same name. Fields absent from the
            // row keep their stored values.
            mergeImportData(fetchedRecord, importedData);
            return updateSingleRecord(fetchedRecord);
        } else {
            throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.MATCHING_RECORD_FOR_UPDATE_NOT_FOUND, query.toString());
        }
    }

    /**
     * Updated a set of records given a {@link NateRecord} and {@link ResultSet}
     * If any matching records are found they will be downloaded and updated
     * If ResultSet is empty an error is thrown
     *
     * @param result       {@link ResultSet} with matching record(s)
     * @param query        key query specified by import used
     * @param importedData imported row to update
     * @return nw_id of updated record(s), exits with error if no records match ResultSet is empty
     * @throws NwException if error occurs during update
     */
    private String updateBulk(ResultSet result, Document query, Document importedData) throws NwException {
        Set<String> ids = new HashSet<>();
        while (result.hasNext()) {
            NateRecord fetchedRecord = result.next();
            mergeImportData(fetchedRecord, importedData);
            String updatedId = updateSingleRecord(fetchedRecord);
            // A record skipped by a logic block adds null. The set is then not empty, so skipping
            // every match does not raise the not-found error.
            ids.add(updatedId);
        }
        if (ids.isEmpty()) {
            throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.MATCHING_RECORD_FOR_UPDATE_NOT_FOUND, query.toJson());
        }
        // The result is the set's string form, e.g. "[id1, id2]", in no fixed order.
        return ids.toString();
    }

    /**
     * Merge import row into {@link NateRecord} data document
     *
     * @param record       {@link NateRecord} to update
     * @param importedData imported row to merge
     */
    private static void mergeImportData(NateRecord record, Document importedData){
        Document doc = record.getDataDocument();
        // The same imported document is merged into every matched record.
        doc.putAll(importedData);
        record.setDataDocument(doc);
    }

    /**
     * Updates a {@link NateRecord} by performing a {@link UpdateOperation}
     * Runs post process logic blocks before update
     *
     * @param updateRecord {@link NateRecord} to update
     * @return nw_id of updated record or null if update is skipped
     * @throws NwException if error occurs during update
     */
    private String updateSingleRecord(NateRecord updateRecord) throws NwException {
        Document record = updateRecord.getDataDocument();
        // Post-process blocks see the whole merged record, not only the imported fields.
        if (LogicBlockProcessor.runLogicBlocks(diCtx, LogicBlockProcessType.POST_PROCESS, record).isSkip()) {
            return null;
        }
        // The document is written back so that changes made by the blocks are in the record that
        // gets updated.
        updateRecord.setDataDocument(record);

        UpdateOperation updateOperation = NateService.getService().createUpdateOperation(diCtx.getNwCtx(), updateRecord);
        return updateOperation.execute().getNwId();
    }

}
