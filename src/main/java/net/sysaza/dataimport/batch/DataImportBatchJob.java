/*
 * Runs a data import as a serial batch job and exposes its outcome to the batch notification
 * handling. execute creates a DataImportDriver over the user context and this job, runs the
 * import, sets SUCCESS or FAILED on the job context, and stores the driver's results in a finally
 * block. The notification getters read those stored results back from the job context and cast
 * them to DataImportBatchJobResults. When no results are stored, they fall back to FAILED or an
 * empty string.
 */
package net.sysaza.dataimport.batch;

import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobStatus;
import net.sysaza.batch.NotificationStatus;
import net.sysaza.batch.SerialBatchJob;
import net.sysaza.dataimport.DataImportDriver;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.exceptions.NwException;

import org.checkerframework.checker.nullness.qual.NonNull;

@SuppressWarnings("serial")
public class DataImportBatchJob extends SerialBatchJob {

	DataImportBatchJob(@NonNull final BatchJobContext jobContext) {
	    super(jobContext);
	}

	@Override
	public void execute(@NonNull final NwContext nwUserContext) {
		NwServerLogger.trace(() -> "Launching Data Import");

		// The driver receives this job, so it can report against the running batch job; the debug
		// path passes null instead.
		final DataImportDriver importDriver = new DataImportDriver(nwUserContext, this);
		final BatchJobContext jobContext = getJobContext();
		try {
			importDriver.executeImport();
			jobContext.setStatus(BatchJobStatus.SUCCESS);
		} catch (final NwException e) {
			jobContext.setStatus(BatchJobStatus.FAILED);
		} finally {
			/*
			Set the results with notification flag and message that can be extracted by notification handler
			 */
			jobContext.setJobResults(importDriver.getResults());
		}
	}

	@Override
	public @NonNull
	NotificationStatus getNotificationStatus() {
		// The cast assumes the stored results came from this job's execute, which stores
		// DataImportBatchJobResults.
		final DataImportBatchJobResults jobResults = (DataImportBatchJobResults) getJobContext().getJobResults();
		final NotificationStatus notificationStatus =  jobResults == null ? null : jobResults.getNotificationStatus();

		// A missing results object or a null status both map to FAILED, which keeps the @NonNull
		// contract.
		return notificationStatus == null ? NotificationStatus.FAILED : notificationStatus;
	}

	@Override
	public @NonNull
	String getNotificationMessage(NwContext nwContext) {

		final DataImportBatchJobResults jobResults = (DataImportBatchJobResults) getJobContext().getJobResults();

		return jobResults == null ? "" : jobResults.getName();
	}

	@Override
	public @NonNull
	String getNotificationDetails(@NonNull final NwContext nwContext) {

		final DataImportBatchJobResults jobResults = (DataImportBatchJobResults) getJobContext().getJobResults();

		return jobResults == null ? "" : jobResults.getNotificationMessage();
	}

	public String getNotificationLink(@NonNull final NwContext nwContext) {
		DataImportBatchJobResults jobResults = (DataImportBatchJobResults) getJobContext().getJobResults();
		return jobResults == null ? "" : jobResults.getNotificationLink();
	}
}
