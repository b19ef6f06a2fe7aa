/*
 * Logic block that submits a data export batch job for the export definition whose id is in the
 * input record's nwId. It loads that definition to get its ExportName and builds V2_DATA_EXPORT
 * parameters with a summary. It then submits the job to the batch operator and returns the input
 * record with the new JobId added. Unlike the system library method, it has no debug-mode branch.
 */
package net.sysaza.dataexport.batch;

import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobType;
import net.sysaza.batch.BatchRuntime;
import net.sysaza.dataaccess.logicblocks.executor.LogicBlockBase;
import net.sysaza.dataexport.DataExportDbUtils;
import net.sysaza.logicblocks.lbcaller.LogicBlockInput;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutput;
import net.sysaza.logicblocks.lbcaller.LogicBlockOutputDefault;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;

public class DataExportHandThrown extends LogicBlockBase {

    @Override
    public @NonNull LogicBlockOutput execute(LogicBlockInput logicBlockInput) throws NwException {
        Document inDoc = logicBlockInput.getInputRecordData();

        DataExportBatchJobParameters params = new DataExportBatchJobParameters(inDoc.getString("nwId"));

        Document exportDef = DataExportDbUtils.getDataExportDocById(getNwContext(), params.getNwId());
        String exportName = exportDef.getString("ExportName");

        params.setSummary("Export Name: " + exportName);

        BatchJobContext jobContext = new BatchJobContext.Builder(getNwContext(), BatchJobType.V2_DATA_EXPORT, params)
                .build();
        jobContext.setProgress("Submitting Export " + exportName);

        String jobId = BatchRuntime.getServices().getOperator().submit(jobContext);

        // The input document is changed in place and returned as the output record, so the caller
        // gets its original fields plus JobId.
        inDoc.put("JobId", jobId);

        return new LogicBlockOutputDefault.Builder().setOutputRecordData(inDoc).setUIHints(getUiHintsList()).build();
    }

}
