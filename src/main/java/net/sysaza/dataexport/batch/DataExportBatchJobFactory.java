/*
 * Plugs the data export job type into the batch framework. It claims only V2_DATA_EXPORT, names
 * the parameter and result classes used for that type, and wraps a job context in a
 * DataExportBatchJob.
 */
package net.sysaza.dataexport.batch;

import java.util.EnumSet;
import java.util.Set;

import net.sysaza.batch.BatchJob;
import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobFactory;
import net.sysaza.batch.BatchJobParameters;
import net.sysaza.batch.BatchJobResults;
import net.sysaza.batch.BatchJobType;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * {@link BatchJobFactory} implementation for the "Data Export" batch job type.
 */
public class DataExportBatchJobFactory implements BatchJobFactory {

    @Override
    public Set<BatchJobType> getTypes() {
        return EnumSet.of(BatchJobType.V2_DATA_EXPORT);
    }

    @Override
    public @NonNull Class<? extends BatchJobParameters> getParametersClass() {
        return DataExportBatchJobParameters.class;
    }

    /* (non-Javadoc)
     * @see net.sysaza.batch.BatchJobFactory#getResultsClass()
     */
    @Override
    public Class<? extends BatchJobResults> getResultsClass() {
        return DataExportBatchJobResults.class;
    }

    @Override
    public @NonNull BatchJob getJobInstance(@NonNull BatchJobContext context) {
        // Each call creates a new job bound to the context it is given.
        return new DataExportBatchJob(context);
    }
}
