/*
 * Holds the outcome of one data import run: identity, run numbers, row and file counters, run
 * status, error documents and notification text. Each persisted field is mapped through an
 * NwDataField key. Setters return this so that a driver can fill the object in one chain.
 * DataImportBatchJob later reads the name, message, link and typed notification status to build
 * user notifications.
 */
package net.sysaza.dataimport.batch;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import net.sysaza.batch.BatchJobResults;
import net.sysaza.batch.NotificationStatus;
import net.sysaza.dataimport.enums.DataImportJobStatus;
import net.sysaza.utilities.data.NwDataEnabled;
import net.sysaza.utilities.data.NwDataField;

import org.bson.Document;

@NwDataEnabled
public class DataImportBatchJobResults implements BatchJobResults {

    /**
     * Each NwDataField key is the name under which the value is stored, so renaming a key changes
     * the stored shape, not just the Java field.
     */
    @NwDataField(key = "DataImportName")
    private String name;

    @NwDataField(key = "DataImportLifecycle")
    private String lifecycle;

    @NwDataField(key = "DataImportZone")
    private String zone;

    @NwDataField(key = "DataImportTenant")
    private String tenant;

    @NwDataField(key = "DataImportRunId")
    private String runId;

    /**
     * The int counters default to 0 and stay 0 unless set, so an unset count cannot be told apart
     * from a real zero.
     */
    @NwDataField(key = "DataImportRunNumber")
    private int runNumber;

    @NwDataField(key = "DataImportOriginalRunNumber")
    private int originalRunNumber;

    @NwDataField(key = "DataImportRowsProcessed")
    private int rowsProcessed;

    @NwDataField(key = "DataImportRowsSucceeded")
    private int rowsSucceeded;

    @NwDataField(key = "DataImportRowsFailed")
    private int rowsFailed;

    @NwDataField(key = "DataImportFilesProcessed")
    private int filesProcessed;

    @NwDataField(key = "DataImportFilesSucceeded")
    private int filesSucceeded;

    @NwDataField(key = "DataImportFilesFailed")
    private int filesFailed;

    @NwDataField(key = "DataImportId")
    private String importId;

    @NwDataField(key = "DataImportProcessStatus")
    private DataImportJobStatus runStatus;

    /**
     * Starts as an empty list, but setNotificationErrors can replace it with any list, including
     * null.
     */
    @NwDataField(key = "DataImportErrors")
    private List<Document> notificationErrors = new ArrayList<>();

    @NwDataField(key = "DataImportNotificationMessage")
    private String notificationMessage;

    /**
     * This is the keyed string form of the status; no method in this class writes it, and it is
     * only read by toString.
     */
    @NwDataField(key = "DataImportNotificationStatus")
    private String notificationStatusRaw;

    /**
     * The typed status has no NwDataField key, unlike its neighbours. Only setNotificationStatus
     * sets it, and DataImportBatchJob reads it, treating null as FAILED.
     */
    private NotificationStatus notificationStatus;

    @NwDataField(key = "DataImportNotificationLink")
    private String link;

    /**
     * Each setter returns this, so new DataImportBatchJobResults().setName("n").setRunNumber(2)
     * yields one object with both values set.
     */
    public DataImportBatchJobResults setName(String name) {
        this.name = name;
        return this;
    }

    public DataImportBatchJobResults setLifecycle(String lifecycle) {
        this.lifecycle = lifecycle;
        return this;
    }

    public DataImportBatchJobResults setZone(String zone) {
        this.zone = zone;
        return this;
    }

    public DataImportBatchJobResults setTenant(String tenant) {
        this.tenant = tenant;
        return this;
    }

    public DataImportBatchJobResults setImportId(String importId) {
        this.importId = importId;
        return this;
    }

    public DataImportBatchJobResults setRunId(String runId) {
        this.runId = runId;
        return this;
    }

    /**
     * Kept separate from runNumber; nothing here relates the two values.
     */
    public DataImportBatchJobResults setOriginalRunNumber(int originalRunNumber) {
        this.originalRunNumber = originalRunNumber;
        return this;
    }

    public DataImportBatchJobResults setRunNumber(int runNumber) {
        this.runNumber = runNumber;
        return this;
    }

    /**
     * Sets all three row counters at once, for example (10, 7, 3) gives processed 10, succeeded 7
     * and failed 3. Nothing checks that succeeded plus failed equals the total.
     */
    public DataImportBatchJobResults setRowsProcessed(int total, int succeeded, int failed) {
        this.rowsProcessed = total;
        this.rowsSucceeded = succeeded;
        this.rowsFailed = failed;
        return this;
    }

    /**
     * Same three-part pattern as the row counters, applied to files, also without a consistency
     * check.
     */
    public DataImportBatchJobResults setFilesProcessed(int total, int succeeded, int failed) {
        this.filesProcessed = total;
        this.filesSucceeded = succeeded;
        this.filesFailed = failed;
        return this;
    }

    public DataImportBatchJobResults setRunStatus(DataImportJobStatus runStatus) {
        this.runStatus = runStatus;
        return this;
    }

    /**
     * Stores the caller's list reference as given rather than a copy.
     */
    public DataImportBatchJobResults setNotificationErrors(List<Document> errorDoc) {
        this.notificationErrors = errorDoc;
        return this;
    }

    public DataImportBatchJobResults setNotificationMessage(String message) {
        this.notificationMessage = message;
        return this;
    }

    public DataImportBatchJobResults setNotificationStatus(NotificationStatus notificationStatus) {
        this.notificationStatus = notificationStatus;
        return this;
    }

    public DataImportBatchJobResults setNotificationLink(String link) {
        this.link = link;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getImportId() {
        return importId;
    }

    public String getRunId() {
        return runId;
    }

    public int getRunNumber() {
        return runNumber;
    }

    public int getOriginalRunNumber() {
        return originalRunNumber;
    }

    public DataImportJobStatus getRunStatus() {
        return runStatus;
    }

    public String getLifecycle() {
        return lifecycle;
    }

    public String getZone() {
        return zone;
    }

    public String getTenant() {
        return tenant;
    }

    public List<Document> getNotificationErrors() {
        return notificationErrors;
    }

    public int getRowsProcessed() {
        return rowsProcessed;
    }

    public int getRowsSucceeded() {
        return rowsSucceeded;
    }

    public int getRowsFailed() {
        return rowsFailed;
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

    public String getNotificationMessage() {
        return notificationMessage;
    }

    /**
     * Returns null until setNotificationStatus is called; callers need their own default.
     */
    public NotificationStatus getNotificationStatus() {
        return notificationStatus;
    }

    public String getNotificationLink() {
        return link;
    }

    @Override
    public String toString() {
        // Prints notificationErrors under the label errorDoc and includes the raw status string.
        // originalRunNumber and link are not printed.
        return new StringJoiner(", ", DataImportBatchJobResults.class.getSimpleName() + "[", "]")
                .add("name='" + name + "'")
                .add("lifecycle='" + lifecycle + "'")
                .add("zone='" + zone + "'")
                .add("tenant='" + tenant + "'")
                .add("runId='" + runId + "'")
                .add("runNumber=" + runNumber)
                .add("rowsProcessed=" + rowsProcessed)
                .add("rowsSucceeded=" + rowsSucceeded)
                .add("rowsFailed=" + rowsFailed)
                .add("filesProcessed=" + filesProcessed)
                .add("filesSucceeded=" + filesSucceeded)
                .add("filesFailed=" + filesFailed)
                .add("importId='" + importId + "'")
                .add("runStatus=" + runStatus)
                .add("errorDoc=" + notificationErrors)
                .add("notificationMessage='" + notificationMessage + "'")
                .add("notificationStatusRaw='" + notificationStatusRaw + "'")
                .add("notificationStatus=" + notificationStatus).toString();
    }
}
