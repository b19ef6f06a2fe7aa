package net.sysaza.dataimport.processors;

import java.util.Arrays;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.DataImportMode;
import net.sysaza.dataimport.enums.LogicBlockProcessType;
import net.sysaza.dataimport.exceptions.NwSysDataImportsException;
import net.sysaza.dataimport.exceptions.NwSysDataImportsProcessException;
import net.sysaza.dataimport.mapping.DataImportMapping;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * Processes a row of data from import
 */
public class DataImportRowProcessor {

    private DataImportContext diCtx;
    private DataImportMapping mapping;
    private DataImportTransactionHandler transaction;

    public DataImportRowProcessor(DataImportContext diCtx,
                                  DataImportMapping mapping) {
        this.diCtx = diCtx;
        this.mapping = mapping;
        this.transaction = new DataImportTransactionHandler(diCtx);
    }

    /**
     * Execute transaction on row and process attachments linked in row
     *
     * @param rowToInsert row to insert
     * @throws NwException if error occurs during transaction or attachment processing
     */
    public void execute(Document rowToInsert) throws NwException {
        // The insert or update runs first. Attachments are only handled for inserts, and are
        // linked to the id it returns.
        String id = transaction.execute(rowToInsert);
        if (diCtx.getMode().equals(DataImportMode.INSERT)) {
            // link attachments to inserted parent record
            mapping.linkAttachments(id);
            // Only attachment processing failures trigger a rollback here. Errors from the
            // transaction or from linking are thrown to the caller unchanged.
            try {
                mapping.processAttachments(); // process attachments
            } catch (Exception ex) {
                // The rollback runs before the wrapped error is thrown, so the context and linked
                // attachments are cleaned up before the caller sees the failure.
                performRollback(ex);
                throw new NwSysDataImportsProcessException(ex, true, NwSysDataImportsProcessException.ErrorCode.ATTACHMENT_PROCESS_ERROR);
            }
        }
    }

    /**
     * Process raw data from row into processed row
     *
     * @param rowIn raw data from row
     * @return processed data document
     * @throws NwException if error occurs processing row
     */
    public Document process(DataImportParsedRow rowIn) throws NwException {
        // If parsed row has more elements than mapping exit processing with error
        if (rowIn.size() > mapping.getLength()) {
            // A row with fewer fields than the mapping is allowed; only a row with extra fields
            // fails.
            throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.HEADER_SMALLER_THAN_ROW, String.valueOf(mapping.getLength()), String.valueOf(rowIn.size()));
        }

        // convert parsed row to document so pre-process logic blocks can run on it
        if (LogicBlockProcessor.hasLogicBlocks(diCtx, LogicBlockProcessType.PRE_PROCESS)) {
            // The row is converted only when pre-process blocks exist, so other rows skip the
            // round trip.
            Document preProcessDoc = mapping.convertRowToDoc(rowIn);
            if (LogicBlockProcessor.runLogicBlocks(diCtx, LogicBlockProcessType.PRE_PROCESS, preProcessDoc).isSkip()) {
                // An empty document tells the caller that this row was skipped.
                return new Document(); // if logic block cancels process, return empty doc
            }
            // Edits the blocks made to the document are written back before mapping types are
            // applied.
            rowIn = mapping.updateRowWithDoc(rowIn, preProcessDoc);
        }

        // process raw data into the correct format based on mapping definitions
        DataImportRow rowOut = new DataImportRow();
        mapping.processMappingTypes(rowIn, rowOut);
        addWorkflowInstance(rowOut);
        return rowOut.getRow();
    }

    private void addWorkflowInstance(DataImportRow row) {
        if (diCtx.useWorkflow()) {
            // The workflow instance is added after mapping, so it is set even if the mapping
            // produced a field with this name.
            row.addField("znwWorkflowInstance", diCtx.getWorkflowInstance());
        }
    }

    /**
     * Perform rollback on current transaction.
     * Add error details to the rollback message.
     *
     * @param e error
     * @throws NwException if error occurs during rollback
     */
    public void performRollback(Throwable e) throws NwException {
        String message;
        // isEmpty also covers a null message.
        if (StringUtils.isEmpty(e.getMessage())) { // if message empty just add error class
            message = "Exception has no message. Error: " + e.getClass();
        } else {
            message = "Error: " + e.getClass() + ". Message: " + e.getMessage();
        }
        // The full stack trace is appended, so the rollback message records where the failure
        // happened.
        message += "Stack Trace: " + Arrays.toString(e.getStackTrace());
        diCtx.performRollback(message);
        // clean up linked attachments
        mapping.performRollBack();
    }
}
