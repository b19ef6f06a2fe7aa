/*
 * Connects tenant migration to the batch framework. It claims only the V2_TENANT_MIGRATION job
 * type and names the parameter and result classes for that type. For each job context it receives,
 * it builds a new TenantMigrationBatchJob.
 */
package net.sysaza.tenantmigrations.batch;

import java.util.EnumSet;
import java.util.Set;

import net.sysaza.batch.BatchJob;
import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobFactory;
import net.sysaza.batch.BatchJobParameters;
import net.sysaza.batch.BatchJobResults;
import net.sysaza.batch.BatchJobType;

import org.checkerframework.checker.nullness.qual.NonNull;

public class TenantMigrationBatchJobFactory implements BatchJobFactory {

    @Override
    public Set<BatchJobType> getTypes() {
        return EnumSet.of(BatchJobType.V2_TENANT_MIGRATION);
    }

    @NonNull
    @Override
    public Class<? extends BatchJobParameters> getParametersClass() {
        return TenantMigrationBatchJobParameters.class;
    }

    @Override
    public Class<? extends BatchJobResults> getResultsClass() {
        return TenantMigrationBatchJobResults.class;
    }

    @NonNull
    @Override
    public BatchJob getJobInstance(@NonNull BatchJobContext jobContext) {
        return new TenantMigrationBatchJob(jobContext);
    }
}
