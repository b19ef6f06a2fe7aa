/*
 * System library method that starts a data export for the definition whose id is in inDoc's nwId,
 * and returns inDoc with a JobId added. It loads the definition and builds V2_DATA_EXPORT
 * parameters and a job context. It then queues the job with the batch operator, or, when the
 * context property nwDebugMode is true, sends the definition to the debugger batch service
 * instead.
 */
package net.sysaza.dataexport.batch;

import java.util.Collection;
import java.util.Set;

import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobType;
import net.sysaza.batch.BatchRuntime;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod;
import net.sysaza.dataexport.DataExportDbUtils;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

public class DataExportSystemLibraryMethod implements SystemLibraryMethod {

    @Override
    public Collection<SystemLibraryMethod.MethodType> getTypes() {
        return Set.of(SystemLibraryMethod.MethodType.DATA_EXPORT);
    }

    @Override
    public Document execute(SystemLibraryMethod.MethodType type, NwContext nwCtx, Document inDoc) throws NwException {
        DataExportBatchJobParameters params = new DataExportBatchJobParameters(inDoc.getString("nwId"));

        Document exportDef = DataExportDbUtils.getDataExportDocById(nwCtx, params.getNwId());
        String exportName = exportDef.getString("ExportName");

        params.setSummary("Export Name: " + exportName);

        BatchJobContext jobContext = new BatchJobContext.Builder(nwCtx, BatchJobType.V2_DATA_EXPORT, params).build();
        jobContext.setProgress("Submitting Export " + exportName);

        String jobId;
        // If this is running in debug mode, instead queue a debugger batch job
        boolean isDebug = nwCtx.getProperty(Boolean.class, "nwDebugMode", Boolean.FALSE);

        if (isDebug) {
            // In debug mode the prepared jobContext is never submitted. The export definition
            // becomes the debug payload, and JobId receives the debug session id.
            jobId = DataExportDebugTargetHandler.submitDebugBatchRequest(nwCtx, exportDef, exportName);
        }
        else {
            jobId = BatchRuntime.getServices().getOperator().submit(jobContext);
        }
        inDoc.put("JobId", jobId);
        return inDoc;
    }

}
