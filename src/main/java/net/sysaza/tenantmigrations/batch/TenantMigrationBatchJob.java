/*
 * Runs a tenant migration as a serial batch job and reports its outcome through the job context.
 * execute builds a TenantMigration, runs it, and stores its results on the context in a finally
 * block. The three notification getters later read those stored results back. When no results are
 * stored, they fall back to a FAILED status or empty text.
 */
package net.sysaza.tenantmigrations.batch;

import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobStatus;
import net.sysaza.batch.NotificationStatus;
import net.sysaza.batch.SerialBatchJob;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.tenantmigrations.TenantMigration;
import net.sysaza.tenantmigrations.TenantMigrationStatus;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.exceptions.NwException;

import org.checkerframework.checker.nullness.qual.NonNull;

public class TenantMigrationBatchJob extends SerialBatchJob {
    public TenantMigrationBatchJob(@NonNull BatchJobContext jobContext) {
        super(jobContext);
    }

    @Override
    public void execute(@NonNull NwContext nwUserContext) throws NwException {

        NwServerLogger.trace(() -> "Launching Tenant migration");

        BatchJobContext jobContext = getJobContext();

        TenantMigration tenantJob = new TenantMigration(this, nwUserContext);
        try {
            tenantJob.executeMigration(nwUserContext);
            // A TERMINATED migration leaves the job status untouched, so only other outcomes
            // without an exception mark the job SUCCESS.
            if (tenantJob.getMigrationStatus() != TenantMigrationStatus.TERMINATED) {
                jobContext.setStatus(BatchJobStatus.SUCCESS);
            }
        } catch (NwException ex) {
            jobContext.setStatus(BatchJobStatus.FAILED);
            tenantJob.setMigrationStatus(TenantMigrationStatus.FAILURE);
            tenantJob.setThrownException(ex);
        } finally {
            // Runs on success and failure alike, so the stored results reflect any status set
            // above.
            jobContext.setJobResults(tenantJob.getResults());
        }
    }

    @NonNull
    @Override
    public NotificationStatus getNotificationStatus() {
        // Casts the stored results. A missing result or a missing status both yield FAILED.
        TenantMigrationBatchJobResults jobResults = (TenantMigrationBatchJobResults) getJobContext().getJobResults();
        var notificationStatus = jobResults == null ? null : jobResults.getNotificationStatus();
        return notificationStatus == null ? NotificationStatus.FAILED : notificationStatus;
    }

    @NonNull
    @Override
    public String getNotificationMessage(NwContext nwContext) {
        TenantMigrationBatchJobResults jobResults = (TenantMigrationBatchJobResults) getJobContext().getJobResults();
        return jobResults == null ? "" : jobResults.getName();
    }

    @NonNull
    @Override
    public String getNotificationDetails(@NonNull NwContext nwContext) {
        TenantMigrationBatchJobResults jobResults = (TenantMigrationBatchJobResults) getJobContext().getJobResults();
        return jobResults == null ? "" : jobResults.getNotification();
    }
}
