package net.sysaza.dataimport;

import java.util.Map;

import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobStatus;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.NwInsert;
import net.sysaza.dataaccess.autofields.AutomaticNumberPattern;
import net.sysaza.dataimport.batch.DataImportBatchJob;
import net.sysaza.dataimport.batch.DataImportBatchJobResults;
import net.sysaza.dataimport.enums.DataImportFileType;
import net.sysaza.dataimport.enums.DataImportJobStatus;
import net.sysaza.dataimport.enums.DataImportJobStatusFormatted;
import net.sysaza.dataimport.enums.DataImportMode;
import net.sysaza.dataimport.enums.LogicBlockProcessType;
import net.sysaza.dataimport.exceptions.DataImportErrorCode;
import net.sysaza.dataimport.exceptions.NwSysDataImportsException;
import net.sysaza.dataimport.exceptions.NwSysDataImportsProcessException;
import net.sysaza.dataimport.mapping.DataImportMapping;
import net.sysaza.dataimport.mapping.ParsedHeaderRowFactory;
import net.sysaza.dataimport.parsers.DataImportParser;
import net.sysaza.dataimport.parsers.DataImportParserConfig;
import net.sysaza.dataimport.processors.DataImportParsedRow;
import net.sysaza.dataimport.processors.DataImportRowProcessor;
import net.sysaza.dataimport.processors.LogicBlockProcessor;
import net.sysaza.dataimport.run.DataImportErrorFile;
import net.sysaza.dataimport.run.DataImportRun;
import net.sysaza.dataimport.run.DataImportRunNumberHandler;
import net.sysaza.dataimport.utils.DataImportDbUtils;
import net.sysaza.dataimport.utils.DataImportFileLoader;
import net.sysaza.dataimport.utils.DataImportHeaderDetail;
import net.sysaza.datasource.DataSource;
import net.sysaza.datasource.DataSourceFactory;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.NwUserContextBuilder;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.nwdbimpl.NwDbUpdateStatementLowLevelBuilder;
import net.sysaza.utilities.DrillLinkBuilder;
import net.sysaza.utilities.NwFile;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The entry point into the Data Import framework: runs one import definition (a DataImportTemplates record).
 * <p>
 * Sets up the {@link DataImportContext} and the {@link DataImportRun} (run record in DataImportRuns), loads every
 * matching file of the definition's data source, maps and writes each row through the
 * {@link DataImportRowProcessor}, commits or rolls back by the definition's transaction scopes, archives each file
 * and finishes the run record. {@link #getResults()} hands the outcome to the batch job.
 * </p>
 * <p>
 * Run record updates go through their own connection, so that the rollback of import rows does not undo them and
 * an update of the run does not commit pending import rows.
 * </p>
 */
public class DataImportDriver {

    /**
     * The key names the run table and the value is the BDM type used for its own connection.
     */
    private static final Map.Entry<String, BdmType> RUN_TABLE = Map.entry("DataImportRuns", BdmType.TENANT);
    private static final String RUN_NUMBER = "DataImportRunNumber";
    /** The run record is updated every so many rows */
    private static final int RUN_UPDATE_INTERVAL = 100;

    private final NwContext nwCtx;
    private final BatchJobContext jobContext;
    private final String importLifecycle;
    private final String importZone;
    private final String importTenant;

    /**
     * Holds the job parameters, or the definition document when useTemplate was called.
     */
    private Document jobDetails;
    private boolean useTemplate = false;

    private DataImportContext diCtx;
    private DataImportRun run;
    private DataImportHeaderDetail headerDetail;
    private DataSource dataSource;
    /**
     * Kept for getResults, which uses it when the run never got a context or run record.
     */
    private NwException failure;
    /** Last error that failed a file */
    private NwException fileError;
    /** Rows of the current file that were empty or cancelled by a logic block */
    private int fileRowsSkipped;

    /**
     * @param nwCtx    context the import runs in (its transaction holds the imported rows)
     * @param batchJob job that runs the import, or null (debug path, with {@link #useTemplate(Document)})
     */
    public DataImportDriver(@NonNull final NwContext nwCtx, @Nullable final DataImportBatchJob batchJob) {
        this.nwCtx = nwCtx;
        // Without a batch job, status and progress are not reported anywhere.
        this.jobContext = batchJob == null ? null : batchJob.getJobContext();
        this.importLifecycle = nwCtx.getLifecycle();
        this.importZone = nwCtx.getZone();
        this.importTenant = nwCtx.getTenant();
        if (jobContext != null) {
            try {
                // The constructor cannot throw NwException, so a bad parameter set is rethrown
                // unchecked.
                this.jobDetails = NwDataUtils.objectToDocument(jobContext.getParameters());
            } catch (NwException ex) {
                throw new IllegalArgumentException(ex.getTranslatedMessage(nwCtx.getLocale()), ex);
            }
        }
    }

    /**
     * Runs the given definition document instead of reading the definition by the job's nwId.
     *
     * @param templateDoc the import definition
     * @return this
     */
    public DataImportDriver useTemplate(final Document templateDoc) {
        this.useTemplate = true;
        this.jobDetails = templateDoc;
        return this;
    }

    /**
     * Runs the import.
     *
     * @throws NwException if the import could not run or its run failed
     */
    public void executeImport() throws NwException {
        setProgress("Setting up import...");
        if (jobContext != null) {
            jobContext.setStatus(BatchJobStatus.PROCESSING);
        }
        try {
            setUp();
            importFiles();
            finishRun();
        } catch (NwException ex) {
            failRun(ex);
            throw ex;
        } catch (RuntimeException ex) {
            // Unexpected exceptions are logged and wrapped, so the run record and the caller
            // always see an NwException.
            NwServerLogger.error(() -> "Data Import failed unexpectedly", ex);
            final NwException unexpected = new NwSysDataImportsException(ex, true,
                    NwSysDataImportsException.ErrorCode.UNKNOWN_DATA_IMPORT_EXCEPTION);
            failRun(unexpected);
            throw unexpected;
        } finally {
            // Closing here also deletes the downloaded temp files, even when the run failed.
            closeDataSource();
        }
        // A run can end FAILED without an exception: a stop under ALL_OR_NOTHING or every file
        // failing. Under ALL_OR_NOTHING the error of the failing file is thrown itself; otherwise
        // ALL_FILES_FAILED is thrown.
        if (run.getRunStatus() == DataImportJobStatus.FAILED) {
            throw fileError != null && diCtx.isAllOrNothing() ? fileError
                    : new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.ALL_FILES_FAILED);
        }
    }

    /**
     * Builds the context from the definition, validates it and creates the run record.
     */
    private void setUp() throws NwException {
        try {
            // Fails before any run exists, so failRun records nothing in DataImportRuns.
            diCtx = new DataImportContext(nwCtx).useTemplate(useTemplate).setDetails(jobDetails);
        } catch (RuntimeException ex) {
            throw new NwSysDataImportsException(ex, true, NwSysDataImportsException.ErrorCode.INVALID_IMPORT_CONFIG_UNKNOWN);
        }
        run = new DataImportRun(diCtx.getLocale());
        diCtx.setImportRun(run);

        // A configuration error is kept in the run record, so the record is created first
        NwException configError = null;
        try {
            diCtx.validate();
            // Only INSERT and UPDATE are run; any other mode is a configuration error kept in the
            // run record.
            if (diCtx.getMode() != DataImportMode.INSERT && diCtx.getMode() != DataImportMode.UPDATE) {
                throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.UNSUPPORTED_EXECUTION_MODE,
                        String.valueOf(diCtx.getMode()));
            }
            headerDetail = new DataImportHeaderDetail(diCtx);
        } catch (NwException ex) {
            configError = ex;
        } catch (RuntimeException ex) {
            configError = new NwSysDataImportsException(ex, true, NwSysDataImportsException.ErrorCode.INVALID_IMPORT_CONFIG_UNKNOWN);
        }
        // headerDetail is still null here when validation failed before it was built.
        run.configure(diCtx, headerDetail);
        run.updateStatus(DataImportJobStatus.PROCESSING);
        // Commits nwCtx, which holds no import rows yet at this point.
        insertRunRecord();
        if (configError != null) {
            throw configError;
        }
    }

    private void insertRunRecord() throws NwException {
        try {
            final Document startDoc = run.getStartDoc();
            // The run number is taken before the insert so that the new record already carries it.
            final int runNumber = AutomaticNumberPattern.load(nwCtx, RUN_TABLE.getKey(), RUN_NUMBER)
                    .getDefinition(startDoc).incrementAndGet(nwCtx);
            startDoc.put(RUN_NUMBER, runNumber);
            final NwInsert insert = new NwInsert(nwCtx, RUN_TABLE.getKey(), startDoc);
            insert.insert();
            run.setRunData(insert.getInsertedId(), runNumber);
            // Later files may take new run numbers; the first one is kept as the original.
            run.setOriginalRunNumber(runNumber);
            nwCtx.commit();
        } catch (NwException ex) {
            // The run id stays unset, so updateRunRecord skips every later write.
            throw new NwSysDataImportsProcessException(ex, true,
                    NwSysDataImportsProcessException.ErrorCode.FAILED_TO_INITIALIZE_RUN);
        }
    }

    /**
     * Imports every file of the data source. Under ALL_OR_NOTHING the first failed file ends the run.
     */
    private void importFiles() throws NwException {
        setProgress("Loading files...");
        dataSource = DataSourceFactory.getDataSource(nwCtx, diCtx.getTemplateAttachmentConfig());
        final DataImportFileLoader loader = DataImportFileLoader.buildDefault(diCtx, dataSource);
        // An empty data source fails the whole run instead of finishing with zero files.
        if (loader.isEmpty()) {
            throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.NO_FILES_TO_IMPORT);
        }
        boolean stop = false;
        while (!stop && loader.hasNext()) {
            stop = importFile(loader.getNext());
        }
        if (stop) {
            run.failAllFiles(); // every file was rolled back
            // Setting FAILED here keeps finishRun from replacing it with a status derived from
            // file counts.
            run.updateStatus(DataImportJobStatus.FAILED);
        }
    }

    /**
     * Imports one file, then commits or rolls back by the scope, archives the file and closes it in the run.
     *
     * @return true if the whole run must stop (ALL_OR_NOTHING)
     */
    private boolean importFile(final NwFile file) throws NwException {
        // A new run number for the 2nd+ file, before the mapping freezes it; taken in a transaction of its own, so
        // that a rollback of the file's rows does not hand it out again
        try (NwContext numberCtx = new NwUserContextBuilder(nwCtx.getUser()).setLifecycle(nwCtx.getLifecycle()).build()) {
            DataImportRunNumberHandler.handleRunNumber(numberCtx, run);
            numberCtx.commit();
        }
        boolean stop = false;
        // Reset for each file, because rowsImported below subtracts it from the file's row count.
        fileRowsSkipped = 0;
        try (DataImportErrorFile errorFile = new DataImportErrorFile()) {
            run.startNewFile(file, errorFile);
            setProgress("Importing " + file.getName() + "...");
            DataImportMapping mapping = null;
            try {
                run.updateCurrentFile(dataSource, DataImportJobStatus.PROCESSING, false);
                mapping = importRows(file);
                // For example, 10 rows with 2 empty and 3 failed gives 5 imported, so WITH_ERRORS.
                // With 2 empty and 8 failed it gives 0, so FAILED.
                final int rowsImported = run.getCurrentFileRow() - fileRowsSkipped - run.getCurrentFileRowsFailed();
                run.updateCurrentFile(dataSource, run.getCurrentFileRowsFailed() == 0 ? DataImportJobStatus.SUCCESS
                        : rowsImported > 0 ? DataImportJobStatus.WITH_ERRORS : DataImportJobStatus.FAILED, true);
                // Under ALL_OR_NOTHING the rows stay pending until the commit in finishRun.
                if (!diCtx.isAllOrNothing()) {
                    commit();
                }
            } catch (NwException | RuntimeException ex) {
                fileError = ex instanceof NwException ? (NwException) ex
                        : new NwSysDataImportsException(ex, true, NwSysDataImportsException.ErrorCode.UNKNOWN_DATA_IMPORT_EXCEPTION);
                run.addError(fileError);
                // Under ALL_OR_NOTHING this rollback also undoes every earlier file, which is why
                // the run stops.
                diCtx.performRollback("Data Import file " + file.getName() + " failed: " + ex.getMessage());
                run.failCurrentFile();
                run.updateCurrentFile(dataSource, DataImportJobStatus.FAILED, true);
                stop = diCtx.isAllOrNothing();
            } finally {
                // The run's error file is uploaded and committed in a context of its own, so that it does not commit
                // rows still pending under ALL_OR_NOTHING
                try (NwContext uploadCtx = new NwUserContextBuilder(nwCtx.getUser()).setLifecycle(nwCtx.getLifecycle()).build()) {
                    run.closeCurrentFile(uploadCtx, dataSource);
                }
                // Runs in finally, so the file's final counts and status reach the run record on
                // success and on failure.
                updateRunRecord(run.getUpdateDoc());
            }
            // A failed file has no mapping, so its POST_FILE logic blocks never run.
            if (mapping != null && !stop) {
                stop = runPostFileLogicBlocks(mapping);
            }
        }
        return stop;
    }

    /**
     * Runs the POST_FILE logic blocks on the file's final mapping (run number and status, file name and status).
     * The file is already done: a failure here is an error of the run, not of the file; under ALL_OR_NOTHING its
     * rollback undoes every file so far, so the whole run must stop.
     *
     * @return true if the whole run must stop (ALL_OR_NOTHING)
     */
    private boolean runPostFileLogicBlocks(final DataImportMapping mapping) throws NwException {
        if (!LogicBlockProcessor.hasLogicBlocks(diCtx, LogicBlockProcessType.POST_FILE)) {
            return false;
        }
        try {
            LogicBlockProcessor.runLogicBlocks(diCtx, LogicBlockProcessType.POST_FILE, mapping.buildFinalMappingDoc());
            if (!diCtx.isAllOrNothing()) {
                commit();
            }
        } catch (NwException ex) {
            fileError = ex;
            run.addError(ex);
            diCtx.performRollback("Data Import POST_FILE logic block failed: " + ex.getMessage());
            return diCtx.isAllOrNothing();
        }
        return false;
    }

    /**
     * Parses the file and imports its rows.
     *
     * @return the file's mapping
     */
    private DataImportMapping importRows(final NwFile file) throws NwException {
        try (DataImportParser parser = DataImportParser.getDataImportParser(file, diCtx.getFileType())) {
            parser.configure(new DataImportParserConfig().setXmlTag(diCtx.getRowTag()));
            final DataImportParsedRow headerRow = ParsedHeaderRowFactory.getParsedHeaderRow(diCtx, parser);
            ParsedHeaderRowFactory.validate(diCtx, headerRow, file.getName());

            // Only a CSV header row was read: start again at the first row otherwise
            if (parser.type() != DataImportFileType.CSV || !diCtx.firstRowIsHeader()) {
                parser.close();
                parser.start();
            }
            // An offset of 0 reads from the first data row; a negative offset fails the file.
            if (diCtx.useOffset()) {
                final int offset = diCtx.getOffSet();
                if (offset < 0) {
                    throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.INVALID_OFFSET,
                            String.valueOf(offset));
                }
                if (offset > 0) {
                    parser.skipTo(offset);
                }
            }

            final DataImportMapping mapping = new DataImportMapping(diCtx);
            mapping.build(headerRow);
            final DataImportRowProcessor rowProcessor = new DataImportRowProcessor(diCtx, mapping);
            boolean skipGroup = false;
            while (parser.loadNextRow()) {
                // Checked on every row, so an invalidated run stops in the middle of a file.
                if (run.isNoLongerValid()) {
                    throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.IMPORT_WAS_INVALIDATED);
                }
                // Staged before the empty check, so the EMPTY_ROW warning and the interval below
                // count empty rows too.
                run.stageCurrentRow();
                final DataImportParsedRow row = parser.getLoadedRow();
                if (row.isEmpty()) {
                    fileRowsSkipped++;
                    run.addWarning(new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.EMPTY_ROW,
                            String.valueOf(run.getCurrentFileRow())));
                    continue;
                }
                skipGroup = importRow(rowProcessor, row, skipGroup);
                setProgress(run.getProgress());
                // With 250 rows the record is written at rows 100 and 200. An empty row on a
                // multiple of 100 skips that write.
                if (run.getCurrentFileRow() % RUN_UPDATE_INTERVAL == 0) {
                    updateRunRecord(run.getUpdateDoc());
                }
            }
            return mapping;
        }
    }

    /**
     * Maps and writes one row. A failed row is rolled back (with its header/detail group when all details must
     * succeed) and recorded; under an all-or-nothing scope it ends the file.
     *
     * @return true while the rest of a failed header/detail group is to be skipped
     */
    private boolean importRow(final DataImportRowProcessor rowProcessor, final DataImportParsedRow row,
                              final boolean skipGroup) throws NwException {
        Document doc = null;
        try {
            doc = rowProcessor.process(row);
            // The incoming skipGroup is returned unchanged, so a cancelled row neither ends nor
            // starts the skipping of a group.
            if (doc.isEmpty()) {
                fileRowsSkipped++; // cancelled by a PRE_PROCESS logic block
                return skipGroup;
            }
            // A new header row ends the skipping of a failed group, because no exception is thrown
            // on this branch.
            if (headerDetail.newHeaderDetail(doc)) {
                commit(); // the previous header/detail group is complete
            } else if (skipGroup) {
                // The remaining details of a failed group are counted as failed rows, not as
                // skipped rows.
                throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.ALL_DETAILS_MUST_SUCCEED);
            }
            rowProcessor.execute(doc);
            run.incrementCurrentRowStatus(false);
            // Rows are committed one at a time only when both rows and details may fail
            // independently.
            if (diCtx.someRowsCanFail() && headerDetail.someDetailsCanFail()) {
                commit();
            }
            return false;
        } catch (NwException | RuntimeException ex) {
            // A null doc means processing failed before any write, so the error is a cast error.
            // Otherwise the write itself failed.
            final NwException rowError = ex instanceof NwException ? (NwException) ex
                    : new NwSysDataImportsException(ex, true, doc == null
                    ? NwSysDataImportsException.ErrorCode.COULD_NOT_CAST_VALUE_UNKNOWN
                    : NwSysDataImportsException.ErrorCode.ROW_INSERT_FAILED, String.valueOf(ex.getMessage()));
            run.incrementCurrentRowStatus(true);
            if (headerDetail.allDetailsMustSucceed()) {
                // The rows already written for the group are undone before the error is recorded.
                run.rollbackHdRows();
            }
            run.addRowError(rowError);
            rowProcessor.performRollback(rowError);
            // Fatal errors end the file under every scope, not only under the all-or-nothing
            // scopes.
            if (DataImportErrorCode.isFatal(rowError)) {
                throw rowError;
            }
            // These exceptions reach importFile, which fails and rolls back the file.
            if (diCtx.isAllOrNothing()) {
                throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.ALL_ROWS_IN_ALL_FILES_MUST_SUCCEED);
            }
            if (diCtx.isAllOrNothingByFile()) {
                throw new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.ALL_ROWS_IN_FILE_MUST_SUCCEED);
            }
            // When true, the rest of the group's details fail until the next header row.
            return headerDetail.allDetailsMustSucceed();
        }
    }

    /**
     * Sets the run's final status and writes the finished run record.
     */
    private void finishRun() throws NwException {
        // Skipped when importFiles already failed the run.
        if (run.getRunStatus() != DataImportJobStatus.FAILED) {
            if (run.getFilesFailed() == run.getFilesProcessed()) {
                run.addError(new NwSysDataImportsException(NwSysDataImportsException.ErrorCode.ALL_FILES_FAILED));
                run.updateStatus(DataImportJobStatus.FAILED);
            } else if (run.getFilesFailed() > 0 || run.getTotalRowsFailed() > 0) {
                run.updateStatus(DataImportJobStatus.WITH_ERRORS);
            } else {
                run.updateStatus(DataImportJobStatus.SUCCESS);
            }
        }
        // Under ALL_OR_NOTHING the rows of every file are committed only here.
        commit();
        updateRunRecord(run.getFinishDoc());
        setProgress("Import completed. " + run.getProgress());
    }

    /**
     * Rolls back what is pending and records the failure in the run record (if one was created).
     */
    private void failRun(final NwException ex) {
        failure = ex;
        setProgress("Import failed.");
        try {
            // Failures while recording are only logged, so the caller still receives the original
            // exception.
            nwCtx.rollback("Data Import failed: " + ex.getMessage());
            if (run != null) {
                run.addError(ex);
                run.updateStatus(DataImportJobStatus.FAILED);
                updateRunRecord(run.getFinishDoc());
            }
        } catch (NwException | RuntimeException closeEx) {
            NwServerLogger.error(() -> "Data Import could not record its failure", closeEx);
        }
    }

    private void closeDataSource() {
        if (dataSource == null) {
            return;
        }
        try {
            dataSource.close();
        } catch (NwException | RuntimeException ex) {
            NwServerLogger.warning(() -> "Data Import could not close its data source", new NwSysDataImportsException(ex, true,
                    NwSysDataImportsException.ErrorCode.FAILED_TO_SHUTDOWN_IMPORT));
        }
    }

    /**
     * Writes fields into the run record through a connection of its own.
     */
    private void updateRunRecord(final Document update) throws NwException {
        // There is no run id when the insert of the run record failed.
        if (run.getRunId() == null) {
            return;
        }
        // Runs on an uncached connection with its own commit. Import rows pending in nwCtx are
        // neither committed nor rolled back with it.
        try (NwDbConnection connection = NwDbConnection.getUncachedConnection(nwCtx, RUN_TABLE.getValue())) {
            // Patch mode writes only the fields in the update document.
            new NwDbUpdateStatementLowLevelBuilder(nwCtx, RUN_TABLE, update)
                    .setNwIdFilterCriteria(run.getRunId())
                    .setPatchMode(true)
                    .build()
                    .execute(connection);
            connection.commit();
        } catch (NwException ex) {
            throw new NwSysDataImportsProcessException(ex, true, NwSysDataImportsProcessException.ErrorCode.FAILED_TO_UPDATE_RUN);
        }
    }

    private void commit() throws NwException {
        DataImportDbUtils.commit(nwCtx, diCtx.isDraftMode());
    }

    private void setProgress(final String progress) {
        if (jobContext != null) {
            jobContext.setProgress(progress);
        }
    }

    /**
     * @return the outcome of the import for the batch job and its notification
     */
    public DataImportBatchJobResults getResults() {
        final DataImportBatchJobResults results = new DataImportBatchJobResults()
                .setLifecycle(importLifecycle)
                .setZone(importZone)
                .setTenant(importTenant);
        // Setup failed before the context or the run existed, so the result is built from the raw
        // job details with FAILED status.
        if (diCtx == null || run == null) {
            final String name = jobDetails == null ? null : jobDetails.get("DataImportName", String.class);
            return results.setName(name == null ? "Data Import" : name)
                    .setImportId(jobDetails == null ? null : jobDetails.get("nwId", String.class))
                    .setRunStatus(DataImportJobStatus.FAILED)
                    .setNotificationStatus(DataImportJobStatus.FAILED.toNotificationStatus())
                    .setNotificationMessage("Status: <strong>" + DataImportJobStatusFormatted.FAILED + "</strong><br>"
                            + (failure == null ? "" : failure.getTranslatedMessage(nwCtx.getLocale())));
        }
        final DataImportJobStatus status = run.getRunStatus();
        final StringBuilder message = new StringBuilder()
                .append("Status: <strong>").append(DataImportJobStatusFormatted.get(status)).append("</strong><br>")
                .append(run.getProgress()).append("<br>")
                .append("Files: ").append(run.getFilesProcessed())
                .append(" | Success: ").append(run.getFilesSucceeded())
                .append(" | Failed ").append(run.getFilesFailed());
        run.getErrorReport().getErrors().forEach(error ->
                message.append("<br>").append(error.get("ErrorDescription", "")));
        // A link is added only when the run record exists.
        if (run.getRunId() != null) {
            results.setNotificationLink(new DrillLinkBuilder(RUN_TABLE.getKey(), DrillLinkBuilder.DrillLinkFormType.detail,
                    importLifecycle, importZone).setParam("nwId", run.getRunId())
                    .toLink(nwCtx.getZoneData().getClientURL()));
        }
        return results.setName(diCtx.getTemplateName())
                .setImportId(diCtx.getTemplateId())
                .setRunId(run.getRunId())
                .setRunNumber(run.getRunNumber())
                .setOriginalRunNumber(run.getOriginalRunNumber())
                .setRowsProcessed(run.getTotalRowsProcessed(), run.getTotalRowsImported(), run.getTotalRowsFailed())
                .setFilesProcessed(run.getFilesProcessed(), run.getFilesSucceeded(), run.getFilesFailed())
                .setRunStatus(status)
                .setNotificationErrors(run.getErrorReport().getErrors())
                .setNotificationStatus(status.toNotificationStatus())
                .setNotificationMessage(message.toString());
    }
}
