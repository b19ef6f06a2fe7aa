/*
 * A system library method that handles two method types. For DATA_IMPORT, it loads the import
 * definition named by nwId and either queues a debug run or submits a V2_DATA_IMPORT batch job. In
 * both cases it writes the resulting id into the input document as JobId. For
 * DATA_IMPORT_PREVIEW_FILE_ARCHIVE, it delegates to FileArchiveProcessor.previewName.
 */
package net.sysaza.dataimport.batch;

import java.util.Collection;
import java.util.Set;

import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobType;
import net.sysaza.batch.BatchRuntime;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod;
import net.sysaza.dataimport.processors.FileArchiveProcessor;
import net.sysaza.dataimport.utils.DataImportDbUtils;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

public class DataImportSystemLibraryMethod implements SystemLibraryMethod {

	@Override
	public Collection<MethodType> getTypes() {
		return Set.of(MethodType.DATA_IMPORT, MethodType.DATA_IMPORT_PREVIEW_FILE_ARCHIVE);
	}

	@Override
	public Document execute(final MethodType type, final NwContext nwCtx, final Document inDoc) throws NwException {
		switch (type) {
			case DATA_IMPORT:
				final DataImportBatchJobParameters params = new DataImportBatchJobParameters(inDoc.getString("nwId"));
				final Document importDef = DataImportDbUtils.fetchDataImportById(nwCtx, params.getNwId());
				params.setSummary("Import Name: " + importDef.getString("DataImportName"));
				final BatchJobContext jobContext =
						new BatchJobContext.Builder(nwCtx, BatchJobType.V2_DATA_IMPORT, params)
								.build();
				// The nwDebugMode property defaults to false. When it is true, the import
				// definition itself is sent as the debug payload, and JobId then holds a debug
				// session id rather than a batch job id.
				if (nwCtx.getProperty(Boolean.class, "nwDebugMode", Boolean.FALSE)) {
					String jobId = DataImportDebugTargetHandler.submitDebugBatchRequest(nwCtx, importDef, importDef.getString("DataImportName"));
					inDoc.put("JobId", jobId);
				} else {
					final String jobId = BatchRuntime.getServices().getOperator().submit(jobContext);
					inDoc.put("JobId", jobId);
				}
				return inDoc;
			// The returned document is whatever previewName produces, not necessarily the input
			// document.
			case DATA_IMPORT_PREVIEW_FILE_ARCHIVE:
				return FileArchiveProcessor.previewName(inDoc);
			// Any other method type returns the input unchanged.
			default:
				return inDoc;
		}
	}
}
