/*
 * Runs a data export as a serial batch job and hands its outcome to the notification layer.
 * execute builds a DataExportDriver over the given context and this job, runs the export, stores
 * the driver's results into the job context in a finally block, and then rethrows any failure. The
 * three notification getters read those stored results back, so before execute has stored them
 * they fall back to FAILED and empty strings.
 */
package net.sysaza.dataexport.batch;

import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobStatus;
import net.sysaza.batch.NotificationStatus;
import net.sysaza.batch.SerialBatchJob;
import net.sysaza.dataexport.DataExportDriver;
import net.sysaza.dataexport.DataExportStatus;
import net.sysaza.dataexport.DataExportUtils;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.exceptions.NwException;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * {@link BatchJob} implementation for the "Data Export" batch job type.
 */
public class DataExportBatchJob extends SerialBatchJob {

    /**
     * Instantiates a batch job object.
     *
     * @param context the batch job context
     */
    public DataExportBatchJob(@NonNull BatchJobContext context) {
        super(context);
    }


    /**
     * Runs the data export and stores its results in the job context.
     *
     * @param context the processing context
     */
    public void execute(@NonNull NwContext context) throws NwException {
        NwServerLogger.trace(() -> "Launching Data Export");
        DataExportDriver driver = new DataExportDriver(context, this);
        BatchJobContext jobContext = getJobContext();
        NwException exceptionThrown = null;
        try {
            driver.executeExport();
            // Reached only if executeExport returns without throwing.
            jobContext.setStatus(BatchJobStatus.SUCCESS);
        }
        catch (NwException ex) {
            exceptionThrown = ex;
            // The failure is recorded on the export object before the finally block builds the
            // results from the driver.
            driver.getExportObject().setErrorThrown(exceptionThrown);
            // Only a driver in TERMINATED state maps to STOPPED; on any other failure this method
            // does not change the job status.
            if (driver.getStatus() == DataExportStatus.TERMINATED) {
                jobContext.setStatus(BatchJobStatus.STOPPED);
            }
        }
        finally {
            // Runs after both success and failure, so the notification getters find results either
            // way.
            jobContext.setJobResults(DataExportUtils.getResults(driver));
        }

        // The exception is rethrown only after the results are stored, so the caller still sees
        // the failure.
        if (exceptionThrown != null) {
            throw exceptionThrown;
        }
    }


    @Override
    public @NonNull NotificationStatus getNotificationStatus() {
        DataExportBatchJobResults jobResults = (DataExportBatchJobResults) getJobContext().getJobResults();
        // Missing results and a null status both end up as FAILED, which keeps the @NonNull
        // return.
        NotificationStatus status = jobResults == null ? null : jobResults.getNotificationStatus();
        return status == null ? NotificationStatus.FAILED : status;
    }

    @Override
    public @NonNull String getNotificationMessage(NwContext context) {
        DataExportBatchJobResults jobResults = (DataExportBatchJobResults) getJobContext().getJobResults();
        // Empty string when no results have been stored yet.
        return jobResults == null ? "" : jobResults.getName();
    }

    @Override
    public @NonNull String getNotificationDetails(@NonNull NwContext context) {
        DataExportBatchJobResults jobResults = (DataExportBatchJobResults) getJobContext().getJobResults();
        return jobResults == null ? "" : jobResults.getNotification();
    }
}
