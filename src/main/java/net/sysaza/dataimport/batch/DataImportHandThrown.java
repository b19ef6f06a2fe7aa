/*
 * A logic block that queues a data import as a regular batch job. It reads nwId from the input
 * record and loads the import definition so the job summary can name it. It then submits a
 * V2_DATA_IMPORT job through the batch operator and returns the same input record with the new
 * JobId added.
 */
package net.sysaza.dataimport.batch;

import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobType;
import net.sysaza.batch.BatchRuntime;
import net.sysaza.dataaccess.logicblocks.executor.LogicBlockBase;
import net.sysaza.dataimport.utils.DataImportDbUtils;
import net.sysaza.logicblocks.lbcaller.LogicBlockInput;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutput;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutputDefault;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;

public class DataImportHandThrown extends LogicBlockBase {
	@Override
	public @NonNull
	LogicBlockOutput execute(LogicBlockInput logicBlockInput) throws NwException {
		Document inDoc = logicBlockInput.getInputRecordData();
		final DataImportBatchJobParameters params = new DataImportBatchJobParameters(inDoc.getString("nwId"));
		// The definition is dereferenced on the next line, so the lookup must return a document
		// for this nwId.
		final Document importDef = DataImportDbUtils.fetchDataImportById(getNwContext(), params.getNwId());
		params.setSummary("Import Name: " + importDef.getString("DataImportName"));
		final BatchJobContext jobContext =
				new BatchJobContext.Builder(getNwContext(), BatchJobType.V2_DATA_IMPORT, params)
						.build();
		final String jobId = BatchRuntime.getServices().getOperator().submit(jobContext);
		// Modifies the input record itself and returns it as the output, rather than building a
		// new record.
		inDoc.put("JobId", jobId);
		return new LogicBlockOutputDefault.Builder()
				.setOutputRecordData(inDoc)
				.setUIHints(getUiHintsList())
				.build();
	}
}
