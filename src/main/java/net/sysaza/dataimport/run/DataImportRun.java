/*
 * Tracks the state of one data import run across its files: row and file totals, status, messages,
 * the error report and the current file's error CSV. Each file goes through startNewFile, then
 * per-row stageCurrentRow and incrementCurrentRowStatus, then updateCurrentFile and finally
 * closeCurrentFile. closeCurrentFile adds the file's counts to the run totals and uploads its
 * error CSV. configure must run before rows are counted or documents are built, because it
 * supplies the context and header detail those methods use. The start, update and finish documents
 * are snapshots of this state for the run record.
 */
package net.sysaza.dataimport.run;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.sysaza.dataimport.DataImportContext;
import net.sysaza.dataimport.enums.DataImportJobStatus;
import net.sysaza.dataimport.exceptions.NwSysDataImportsException;
import net.sysaza.dataimport.processors.FileArchiveProcessor;
import net.sysaza.dataimport.utils.DataImportHeaderDetail;
import net.sysaza.datasource.DataSource;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.NwDateUtils;
import net.sysaza.utilities.NwFile;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

public class DataImportRun {

    private DataImportContext diCtx;
    private Locale locale;

    private DataImportErrorFile errorFile;
    private DataImportErrorReport errorReport;

    /**
     * Starts as SUCCESS and changes only through updateStatus.
     */
    private DataImportJobStatus runStatus = DataImportJobStatus.SUCCESS;
    /**
     * This placeholder has no NwFile until startNewFile, so getCurrentFileName must not be called
     * before then.
     */
    private DataImportFile currentFile = new DataImportFile();
    private DataImportHeaderDetail headerDetail;
    private FileArchiveProcessor archiveProcessor;

    private int runNumber;
    private int originalRunNumber;
    /**
     * rowsProcessed grows per row, but rowsFailed and rowsSucceeded grow only when a file closes.
     * Mid-file progress therefore shows processed rows ahead of the success and failure totals.
     */
    private int rowsProcessed = 0;
    private int rowsFailed = 0;
    private int rowsSucceeded = 0;
    private int filesProcessed = 0;
    private int filesSucceeded = 0;
    private int filesFailed = 0;

    private final List<String> messages = new ArrayList<>();
    private String runId;
    private final Date timeStarted = new Date();

    private boolean valid = true;

    public DataImportRun(Locale locale) {
        this.locale = locale;
        this.errorReport = new DataImportErrorReport(locale);
    }

    public void configure(DataImportContext diCtx, DataImportHeaderDetail headerDetail) throws NwException {
        this.diCtx = diCtx;
        this.archiveProcessor = new FileArchiveProcessor(diCtx.getFileArchiveRules());
        this.headerDetail = headerDetail;
    }

    public String getRunId(){
        return runId;
    }

    public int getRunNumber() {
        return runNumber;
    }

    public int getOriginalRunNumber(){
        return originalRunNumber;
    }

    public DataImportJobStatus getRunStatus() {
        return runStatus;
    }

    public String getProgress() {
        return "Rows: "+getTotalRowsProcessed()+
                " | Success: "+getTotalRowsImported()+
                " | Failed "+getTotalRowsFailed();
    }

    public int getTotalRowsProcessed() {
        return rowsProcessed;
    }

    public int getTotalRowsFailed() {
        return rowsFailed;
    }

    public int getTotalRowsImported() {
        return rowsSucceeded;
    }

    public String getCurrentFileName() {
        return currentFile.getNwFile().getName();
    }

    public int getCurrentFileRow() {
        return currentFile.getCurrentRow();
    }

    public int getCurrentFileRowsFailed() {
        return currentFile.getRowsFailed();
    }

    public DataImportJobStatus getCurrentFileStatus() {
        return currentFile.getFileStatus();
    }

    public int getFilesProcessed() {
        return filesProcessed;
    }

    public int getFilesSucceeded() {
        return filesSucceeded;
    }

    public int getFilesFailed() {
        return filesFailed;
    }

    public DataImportErrorReport getErrorReport() {
        return errorReport;
    }

    public boolean isNoLongerValid() {
        return !valid;
    }

    public void invalidate() {
        valid = false;
    }

    /**
     * Requires configure first; records the template id, name and raw document together with zone
     * and mode.
     */
    public Document getStartDoc() {
        return new Document()
                .append("DataImportProcessStatus", runStatus.getValue())
                .append("DataImportId", diCtx.getTemplateId())
                .append("DataImportName", diCtx.getTemplateName())
                .append("DataImportRunTable", diCtx.getDestinationTable())
                .append("DataImportProcessDateTimeStarted", NwDateUtils.toISODateTime(timeStarted))
                .append("DataImportZoneRunIn", diCtx.getNwCtx().getZone())
                .append("DataImportMode", diCtx.getMode().name())
                .append("DataImportRawData", diCtx.getTemplateDoc());
    }

    public Document getUpdateDoc() {
        return new Document()
                .append("DataImportProcessStatus", runStatus.getValue())
                .append("DataImportProcessNumProcessedFailures", getTotalRowsFailed())
                .append("DataImportProcessNumProcessedSuccessful", getTotalRowsImported())
                .append("DataImportProcessNumProcessedTotal", getTotalRowsProcessed());
    }

    public Document getFinishDoc() {
        Date timeFinished = new Date();
        // Elapsed milliseconds between the construction of this run and this call.
        long timeToComplete = TimeUnit.MILLISECONDS.toMillis(timeFinished.getTime() - timeStarted.getTime());
        return new Document()
                .append("DataImportProcessStatus", runStatus.getValue())
                .append("DataImportProcessNumProcessedSuccessful", getTotalRowsImported())
                .append("DataImportProcessNumProcessedFailures", getTotalRowsFailed())
                .append("DataImportProcessNumProcessedTotal", getTotalRowsProcessed())
                .append("DataImportProcessDateTimeFinished", NwDateUtils.toISODateTime(timeFinished))
                .append("DataImportProcessTimeToComplete", timeToComplete)
                .append("DataImportRawErrors", errorReport.getReport())
                .append("DataImportRunMessages", new Document("Messages", messages));
    }

    public void addError(Exception error) throws NwException {
        errorReport.addError(error);
        // Every error is also written to the current file's CSV with a severity prefix, using the
        // same translated text as the report.
        writeToFile("ERROR: "+getTranslatedMessage(error));
    }

    public void addWarning(Exception warning) throws NwException {
        errorReport.addWarning(warning);
        writeToFile("WARNING: "+getTranslatedMessage(warning));
    }

    public void addRowError(Exception rowError) throws NwException {
        errorReport.addErrorToPage(rowError);
        writeToFile("ROW ERROR: "+getTranslatedMessage(rowError));
    }

    /**
     * Shared by the three add methods, so CSV lines use the same locale as the report entries.
     */
    public String getTranslatedMessage(Exception exception) {
        if(exception instanceof NwException) {
            return ((NwException) exception).getTranslatedMessage(locale);
        } else {
            return exception.getMessage();
        }
    }

    private void writeToFile(String message) throws NwException {
        // Before the first startNewFile there is no error file, so messages go only to the report.
        if(errorFile != null) {
            errorFile.write(message);
        }
    }

    public void addMessage(String message) {
        messages.add(message);
    }

    public void stageCurrentRow(){
        currentFile.stageNextRow();
    }

    public void incrementCurrentRowStatus(boolean failed) {
        currentFile.incrementRowStatus(failed);
        rowsProcessed++;
        // Each counted row also passes 1 to headerDetail.increment, which rollbackHdRows later
        // offsets.
        headerDetail.increment(1);
    }

    public void updateStatus(DataImportJobStatus status) {
        this.runStatus = status;
    }

    public void setOriginalRunNumber(int runNumber) {
        this.originalRunNumber = runNumber;
    }

    /**
     * The run number handler also calls this to give a later file a new run number while keeping
     * the same run id.
     */
    public void setRunData(String runId, int runNumber) {
        this.runId = runId;
        this.runNumber = runNumber;
    }

    public void startNewFile(NwFile file, DataImportErrorFile errorFile) throws NwException {
        this.currentFile = new DataImportFile(file);
        this.errorFile = errorFile;
        // newFile closes and deletes the previous temp CSV, so closeCurrentFile must already have
        // uploaded it before the next file starts.
        errorFile.newFile(file.getName());
        errorReport.startNewPage(file.getName());
    }

    public void closeCurrentFile(NwContext nwCtx, DataSource dataSource) {
        rowsFailed += currentFile.getRowsFailed();
        rowsSucceeded += currentFile.getRowsImported();
        DataImportJobStatus status = currentFile.getFileStatus();

        // Any status other than FAILED counts the file as succeeded.
        if (status == DataImportJobStatus.FAILED) {
            filesFailed += 1;
        } else {
            filesSucceeded += 1;
        }

        filesProcessed += 1;

        errorReport.closePage();
        try {
            // An upload failure becomes a warning instead of propagating, so the counts above stay
            // recorded.
            errorFile.uploadFileOfErrors(nwCtx, this, dataSource);
        } catch(Exception ex) {
            errorReport.addWarning(new NwSysDataImportsException(ex, true,
                    NwSysDataImportsException.ErrorCode.FAILED_TO_UPLOAD_ERROR_REPORT));
        }
    }
    
    public void failCurrentFile() {
        currentFile.fail();
    }

    public void failAllFiles() {
        // Affects only the totals of files already closed; for example, 3 succeeded and 1 failed
        // file become 4 failed. The open file's counts are added later, when it closes.
        rowsFailed += rowsSucceeded;
        rowsSucceeded = 0;
        filesFailed += filesSucceeded;
        filesSucceeded = 0;
    }

    public void rollbackHdRows() {
        // Moves getCurrentHDRow rows of the current file from imported to failed, then resets the
        // header detail. For example, a value of 4 adds 4 to failed and subtracts 4 from imported.
        headerDetail.increment(-1);
        currentFile.incrementRowStatus(true, headerDetail.getCurrentHDRow());
        currentFile.incrementRowStatus(false, -headerDetail.getCurrentHDRow());
        headerDetail.reset();
    }
    
    public void updateCurrentFile(DataSource dataSource, DataImportJobStatus status, boolean archive) throws NwException {
        currentFile.setFileStatus(status);
        // Archiving is skipped in test mode, but the status is set either way.
        if (!diCtx.isTestMode()) {
            archiveProcessor.update(dataSource, currentFile, archive);
        }
    }
}
