/*
 * Runs a tenant migration end to end. A TenantMigrations record is stored, and
 * TENANT_MIGRATION_EXECUTE is called with its nwId. The JobId the method returns is then looked up
 * in the batch runtime's operator to read the job's final status and notification. The three CSV
 * rows differ only in the target zone.
 */
package net.sysaza.tenantmigrations.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.sysaza.NwDbTestRecords;
import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobStatus;
import net.sysaza.batch.BatchRuntime;
import net.sysaza.batch.NotificationStatus;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod.MethodType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.Workspace;

import org.bson.Document;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class TenantMigrationBatchJobTest {

    /**
     * The method submits the migration job; it runs through its factory and reports status and notification (no
     * target zone: the target's context cannot be built).
     */
    @ParameterizedTest
    @CsvSource({"zone2, SUCCESS, Tenant Migration succeeded.",
            "zone1, FAILED, The zones to migrate from and to must differ.",
            ", FAILED, No zone was given for a context"})
    void submittedMigrationReportsItsStatus(final String toZone, final BatchJobStatus status, final String detail)
            throws Exception {
        final NwContext ctx = NwContext.open(Workspace.inMemory());
        // ToZone comes from the CSV row; the empty first cell of the last row arrives as null.
        NwDbTestRecords.insert(ctx, BdmType.TENANT, "TenantMigrations", new Document("nwId", "tm1")
                .append("TenantMigrationName", "Move").append("FromZone", "zone1").append("ToZone", toZone)
                .append("FromLifecycle", "Production").append("ToLifecycle", "Production"));

        // The asserts below read a final status straight away, so the job has finished by the time
        // execute returns.
        final Document out = new TenantMigrationSystemLibraryMethod()
                .execute(MethodType.TENANT_MIGRATION_EXECUTE, ctx, new Document("nwId", "tm1"));

        final BatchJobContext job = BatchRuntime.getServices().getOperator().getJob(out.getString("JobId"));
        assertEquals(status, job.getStatus());
        // The notification status mirrors the job status by name, SUCCESS to SUCCESS and FAILED to
        // FAILED.
        assertEquals(NotificationStatus.valueOf(status.name()), job.getNotificationStatus());
        // The notification message is the record's TenantMigrationName.
        assertEquals("Move", job.getNotificationMessage());
        // Only a substring of the details is checked; on failure the whole details text is shown
        // as the assertion message.
        assertTrue(job.getNotificationDetails().contains(detail), job.getNotificationDetails());
    }
}
