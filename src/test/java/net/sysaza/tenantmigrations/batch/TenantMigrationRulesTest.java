/*
 * Builds an in-memory workspace and migrates zone1 DEV to zone2 TEST. Zone1 holds a DEV and a PROD
 * application, a DEV table schema and a workflow detail; one DEV application belongs to another
 * tenant, and zone2 already holds a PROD application. Each migration stores a new TenantMigrations
 * record and submits it through TENANT_MIGRATION_EXECUTE. Outcomes are read straight from zone2's
 * schema with RecordStore. data() rebuilds everything before each test, so runs inside one test
 * share state and separate tests do not.
 */
package net.sysaza.tenantmigrations.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.sysaza.NwDbTestRecords;
import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobStatus;
import net.sysaza.batch.BatchJobType;
import net.sysaza.batch.BatchRuntime;
import net.sysaza.batch.NotificationStatus;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod.MethodType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.NwUserContextBuilder;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.nwdb.jdbc.RecordStore;
import net.sysaza.tenantmigrations.TenantMigrationException;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rules of a tenant migration from zone1 (DEV) to zone2 (TEST): draft mode, update-or-insert, stop, missing record. */
class TenantMigrationRulesTest {
    /**
     * Opened on a new in-memory workspace in data(), so each test starts from the same records.
     */
    private NwContext ctx;
    /**
     * Counter behind the nwIds tm1, tm2 and so on, so that every submitted migration record in a
     * test is new.
     */
    private int migrations;

    @BeforeEach
    void data() throws Exception {
        ctx = NwContext.open(Workspace.inMemory());
        // Lists Applications, TableSchemas and WorkflowDetail under the SparseTables lookup, which
        // are the three tables the migration record counts cover.
        NwDbTestRecords.insert(ctx, BdmType.TENANTCORE, "ListLookups", sparse("Applications"), sparse("TableSchemas"),
                sparse("WorkflowDetail"));
        // app-dev matches the DEV source lifecycle and app-prod does not, so only app-dev ever
        // shows up in zone2.
        NwDbTestRecords.insert(ctx, BdmType.TENANTCORE, "Applications", app("app-dev", "DEV"), app("app-prod", "PROD"));
        // After a real run, a table named Orders exists in zone2's TENANT schema; a draft run
        // leaves none.
        NwDbTestRecords.insert(ctx, BdmType.TENANTCORE, "TableSchemas", new Document("nwId", "ts")
                .append("TableSchema", "Orders").append("TableSchemaType", "Standard").append("Lifecycle", "DEV"));
        // WorkflowDetail has no Lifecycle field; it is still copied, and zone2() prints it as
        // "wfd/null".
        NwDbTestRecords.insert(ctx, BdmType.TENANTCOREADMIN, "WorkflowDetail",
                new Document("nwId", "wfd").append("WorkflowName", "Flow").append("WorkflowState", "Open"));
        // A DEV application of tenant2 in the same zone; zone2() reads every tenant and still
        // never finds t2-app, so other tenants are not copied.
        NwDbTestRecords.insert(new NwUserContextBuilder(ctx.getUser()).setTenant("tenant2").build(),
                BdmType.TENANTCORE, "Applications", app("t2-app", "DEV"));
        // A record that already exists in the target zone; every zone2 Applications check expects
        // it unchanged as z2-app-prod/PROD.
        NwDbTestRecords.insert(new NwUserContextBuilder(ctx.getUser()).setZone("zone2").build(),
                BdmType.TENANTCORE, "Applications", app("z2-app-prod", "PROD"));
    }

    @Test
    void draftModeKeepsTheTargetUnchanged() throws Exception {
        // The draft run counts 3 record successes (app-dev, ts, wfd) yet writes nothing, so zone2
        // keeps only its own application, no workflow detail and no Orders table.
        final BatchJobContext job = migrate(true);
        assertEquals(BatchJobStatus.SUCCESS, job.getStatus());
        assertTrue(job.getNotificationDetails().contains("Amount of record successes: 3"), job.getNotificationDetails());
        assertEquals(List.of("z2-app-prod/PROD"), zone2(BdmType.TENANTCORE, "Applications"));
        assertEquals(List.of(), zone2(BdmType.TENANTCOREADMIN, "WorkflowDetail"));
        assertFalse(RecordStore.tableExists(ctx.jdbc(), RecordStore.schema("zone2", BdmType.TENANT), "Orders"));
    }

    /** The tenant's DEV records arrive in TEST under their nwIds; a second run updates them: no duplicates, no failure. */
    @Test
    void migrationUpdatesOrInsertsUnderTheSameNwIds() throws Exception {
        // The two passes submit tm1 and then tm2. The second pass finds the records written by the
        // first and updates them, so the lists have the same length after both passes.
        for (int run = 0; run < 2; run++) {
            final BatchJobContext job = migrate(false);
            // The details are passed as the failure message, so a failed run shows why it failed.
            assertEquals(NotificationStatus.SUCCESS, job.getNotificationStatus(), job.getNotificationDetails());
            assertTrue(job.getNotificationDetails().contains("Amount of record successes: 3"));
            assertEquals(List.of("app-dev/TEST", "z2-app-prod/PROD"), zone2(BdmType.TENANTCORE, "Applications"));
            assertEquals(List.of("ts/TEST"), zone2(BdmType.TENANTCORE, "TableSchemas"));
            assertEquals(List.of("wfd/null"), zone2(BdmType.TENANTCOREADMIN, "WorkflowDetail"));
            assertTrue(RecordStore.tableExists(ctx.jdbc(), RecordStore.schema("zone2", BdmType.TENANT), "Orders"));
        }
    }

    /** A stop asked for after the first table ends the job STOPPED with a warning, not as a success. */
    @Test
    void stopRequestedDuringTheRunIsReportedAsStopped() throws Exception {
        // The job is built directly here rather than through the method, so that checkJobContext
        // can be overridden.
        NwDbTestRecords.insert(ctx, BdmType.TENANT, "TenantMigrations", migration("tm", false));
        final BatchJobContext jobContext = new BatchJobContext.Builder(ctx, BatchJobType.V2_TENANT_MIGRATION,
                new TenantMigrationBatchJobParameters("tm")).build();
        final TenantMigrationBatchJob job = new TenantMigrationBatchJob(jobContext) {
            private int checks;

            @Override
            public boolean checkJobContext() {
                // The first call returns true (1 < 2); every later call returns false, which the
                // job reads as a stop request.
                return ++checks < 2;
            }
        };
        // Runs the job in this thread, so its status and notification can be read as soon as
        // execute returns.
        job.execute(ctx);
        assertEquals(BatchJobStatus.STOPPED, jobContext.getStatus());
        assertEquals(NotificationStatus.WARNING, job.getNotificationStatus());
        assertTrue(job.getNotificationDetails(ctx).startsWith("Tenant Migration was terminated by a user."));
    }

    /** An unknown nwId, or none, is refused; no record is copied. */
    @Test
    void missingMigrationRecordIsAnError() throws Exception {
        NwDbTestRecords.insert(ctx, BdmType.TENANT, "TenantMigrations", migration("tm", false));
        // An nwId with no record and an input with no nwId at all both fail with
        // TENANT_MIGRATION_MISSING.
        for (final Document input : List.of(new Document("nwId", "none"), new Document())) {
            assertEquals(TenantMigrationException.ErrorCode.TENANT_MIGRATION_MISSING, assertThrows(NwException.class,
                    () -> new TenantMigrationSystemLibraryMethod().execute(MethodType.TENANT_MIGRATION_EXECUTE, ctx,
                            input)).getErrorCode());
        }
        // zone2 still holds only its own application, so neither refused call copied anything.
        assertEquals(List.of("z2-app-prod/PROD"), zone2(BdmType.TENANTCORE, "Applications"));
    }

    /** Submits a new migration record through the method, as the start does; the job it ran. */
    private BatchJobContext migrate(final boolean draft) throws NwException {
        // Pre-increment makes the first id tm1, which differs from the plain "tm" used by the
        // other tests.
        final String nwId = "tm" + (++migrations);
        NwDbTestRecords.insert(ctx, BdmType.TENANT, "TenantMigrations", migration(nwId, draft));
        final Document out = new TenantMigrationSystemLibraryMethod().execute(MethodType.TENANT_MIGRATION_EXECUTE, ctx,
                new Document("nwId", nwId));
        // The JobId in the method's output is the key under which the operator keeps the job.
        return BatchRuntime.getServices().getOperator().getJob(out.getString("JobId"));
    }

    private static Document migration(final String nwId, final boolean draft) {
        return new Document("nwId", nwId).append("TenantMigrationName", "Move").append("FromZone", "zone1")
                .append("ToZone", "zone2").append("FromLifecycle", "DEV").append("ToLifecycle", "TEST")
                .append("TenantMigrationDraftMode", draft);
    }

    /** nwId/Lifecycle of the zone2 records of every tenant. */
    private List<String> zone2(final BdmType type, final String table) throws NwException {
        // A null tenant reads the rows of every tenant. A missing Lifecycle prints as null in the
        // concatenation, and the sort makes the comparison independent of row order.
        return RecordStore.select(ctx.jdbc(), RecordStore.schema("zone2", type), table, null).stream()
                .map(r -> r.get("nwId") + "/" + r.get("Lifecycle")).sorted().toList();
    }

    private static Document sparse(final String table) {
        // A ListLookups row that names one table under the SparseTables lookup.
        return new Document("LookupName", "SparseTables").append("Key", table);
    }

    private static Document app(final String nwId, final String lifecycle) {
        // Every application shares the name OrdersApp, so only nwId and Lifecycle tell them apart.
        return new Document("nwId", nwId).append("ApplicationName", "OrdersApp").append("Lifecycle", lifecycle);
    }
}
