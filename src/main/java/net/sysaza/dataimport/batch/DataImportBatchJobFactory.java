/*
 * Connects the data import to the batch framework. It claims the V2_DATA_IMPORT job type and names
 * the parameter and result classes the framework uses for that type. For each supplied job
 * context, it creates a new DataImportBatchJob.
 */
package net.sysaza.dataimport.batch;

import java.util.EnumSet;
import java.util.Set;

import net.sysaza.batch.BatchJob;
import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobFactory;
import net.sysaza.batch.BatchJobParameters;
import net.sysaza.batch.BatchJobResults;
import net.sysaza.batch.BatchJobType;

import org.checkerframework.checker.nullness.qual.NonNull;

public class DataImportBatchJobFactory implements BatchJobFactory {

	public Set<BatchJobType> getTypes() {
		return EnumSet.of(BatchJobType.V2_DATA_IMPORT);
	}

	public @NonNull Class<? extends BatchJobParameters> getParametersClass() {
		return DataImportBatchJobParameters.class;
	}

	public Class<? extends BatchJobResults> getResultsClass() {
		return DataImportBatchJobResults.class;
	}

	public @NonNull
	BatchJob getJobInstance(@NonNull final BatchJobContext jobContext) {
		// A new job is created for every context; the job holds no state beyond that context.
		return new DataImportBatchJob(jobContext);
	}
}
