/*
 * Starts a tenant migration from a system library call of type TENANT_MIGRATION_EXECUTE. It reads
 * the migration nwId from the input document and looks up the record to get its name for the job
 * summary and progress text. It then submits a V2_TENANT_MIGRATION batch job and returns the input
 * document with the job id added under JobId.
 */
package net.sysaza.tenantmigrations.batch;

import java.util.Collection;
import java.util.Set;

import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobType;
import net.sysaza.batch.BatchRuntime;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

public class TenantMigrationSystemLibraryMethod implements SystemLibraryMethod {

    @Override
    public Collection<MethodType> getTypes() {
        return Set.of(MethodType.TENANT_MIGRATION_EXECUTE);
    }

    @Override
    public Document execute(MethodType type, NwContext nwCtx, Document inDoc) throws NwException {
        String migrationNwId = inDoc.getString("nwId");

        TenantMigrationBatchJobParameters params = new TenantMigrationBatchJobParameters(migrationNwId);

        // Throws before any job is built when no record has this nwId.
        Document tenantMigration = TenantMigrationQuery.queryTenantMigrationRecord(nwCtx, migrationNwId);

        String tenantMigrationName = tenantMigration.getString("TenantMigrationName");
        params.setSummary("Tenant Migration Name: " + tenantMigrationName);

        BatchJobContext jobContext = new BatchJobContext.Builder(nwCtx, BatchJobType.V2_TENANT_MIGRATION, params)
                .build();
        jobContext.setProgress("Submitting Tenant Migration " + tenantMigrationName);

        String jobId = BatchRuntime.getServices().getOperator().submit(jobContext);
        // The caller's document is changed in place and returned, not copied.
        inDoc.put("JobId", jobId);

        return inDoc;
    }

}
