/*
 * Records one export run as a document in the DataExportRuns tenant table and keeps that document
 * current as the export proceeds. insertRunRecord must come first because it writes the initial
 * fields and stores the generated id in runId, and every later updateRun filters on that id.
 * runDoc is a single document shared across calls, so each update writes all the fields gathered
 * so far plus the new ones. On success, updateRunExportDetails writes the file list passed in
 * through setFileList. On failure, updateRunWithError writes the error and also copies progress
 * into the batch job context when there is one.
 */
package net.sysaza.dataexport;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sysaza.batch.BatchJob;
import net.sysaza.batch.BatchJobContext;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.NwInsert;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.datasource.DataSourceTypes;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.nwdbimpl.NwDbUpdateStatementLowLevelBuilder;
import net.sysaza.utilities.NwDateUtils;
import net.sysaza.utilities.data.NwDataUtils;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

class DataExportRunManager {

     private final NwContext nwCtx;
     private final DataExportObject exportObject;
     /**
      * Milliseconds since the epoch at construction time; it stays fixed for the life of the
      * manager.
      */
     private final long exportRunId;
     private BatchJobContext jobContext;
     private Document runDoc;
     private String runId;
     /**
      * Starts as UNINITIALIZED; updateRunWithError moves it to FAILED unless it is already
      * TERMINATED.
      */
     private DataExportStatus status;
     private String failure;
     /**
      * Maps each output file name to its row count; a LinkedHashMap keeps files in the order they
      * were added, and that becomes the order of ExportDetails.
      */
     private LinkedHashMap<String, Integer> fileList;

     /**
      * Table name and BDM type handed to the update builder so that it targets DataExportRuns in
      * the tenant store.
      */
     private static final Map.Entry<String, BdmType> EXPORT_RUN_MANAGER_MAP =
          Map.entry("DataExportRuns", BdmType.TENANT);

     DataExportRunManager(NwContext nwCtx, DataExportObject exportObject, BatchJob batchJob) {
          this.nwCtx = nwCtx;
          this.exportObject = exportObject;
          this.exportRunId = new Date().getTime();
          this.runDoc = new Document();
          this.status = DataExportStatus.UNINITIALIZED;
          this.fileList = new LinkedHashMap<>();
          // Without a batch job the job context stays null, and the progress helpers then return a
          // placeholder or do nothing.
          if (batchJob != null) {
               this.jobContext = batchJob.getJobContext();
          }
     }

     void updateRun() throws NwSysDataExportException {
          // Uses its own uncached connection and commits it here, separately from the commit on
          // nwCtx that the callers make.
          try (NwDbConnection runConnect = NwDbConnection.getUncachedConnection(nwCtx, BdmType.TENANT)) {
               // Refreshes the last-record timestamp from the export object on every update, so
               // the stored value follows the latest getOldest result.
               runDoc.put("ExportLastRecordDateTime", exportObject.getOldest());
               new NwDbUpdateStatementLowLevelBuilder(nwCtx, EXPORT_RUN_MANAGER_MAP, runDoc).setNwIdFilterCriteria(
                    runId).build().execute(runConnect);
               runConnect.commit();
          } catch (NwException ex) {
               throw new NwSysDataExportException(ex, NwSysDataExportException.ErrorCode.RUN_UPDATE_FAILURE);
          }
     }

     void updateRunExportDetails() throws NwSysDataExportException {
          List<Document> finalData = new ArrayList<>();
          // Builds one ExportDetails entry per file; every entry carries the same ExportOutput
          // value taken from the export object.
          for (Map.Entry<String, Integer> entry : fileList.entrySet()) {
               Document exportData = new Document();
               exportData.put("ExportFileName", entry.getKey());
               exportData.put("ExportRows", entry.getValue());
               exportData.put("ExportOutput", exportObject.getExportOutput());
               finalData.add(exportData);
          }
          Document runInfo = new Document();
          runInfo.put("Status", "Export Succeeded.");
          runDoc.put("DataExportRunInfo", runInfo);
          runDoc.put("ExportDetails", finalData);
          // The run record is updated before nwCtx is committed; a failure in either step surfaces
          // with a different error code.
          updateRun();
          try {
               nwCtx.commit();
          } catch (NwException ex) {
               throw new NwSysDataExportException(ex, NwSysDataExportException.ErrorCode.RUN_COMMIT_FAILURE, runId);
          }
     }

     void updateRunWithError(Throwable e, List<TableData> primaryTableData, String processingRecord
    ) throws NwSysDataExportException {
          String progress;
          // Sums exported rows over all primary tables: two tables with 120 and 30 rows give
          // "Export Failed: 150 Rows Exported.", or "Export Terminated: ..." when the status is
          // TERMINATED. With no table data the message reports that no rows were exported,
          // whatever the status.
          if (primaryTableData != null && !primaryTableData.isEmpty()) {
               int exportedRows = 0;
               for (TableData aTableData : primaryTableData) {
                    exportedRows += aTableData.output.getExportRows();
               }
               if (status == DataExportStatus.TERMINATED) {
                    progress = "Export Terminated: " + exportedRows + " Rows Exported.";
               } else {
                    progress = "Export Failed: " + exportedRows + " Rows Exported.";
               }
          } else {
               progress = "Export Failed: No Rows Exported";
          }
          Document runInfo = new Document();
          runInfo.put("Status", "Export Failed.");
          // The current job progress is read before setJobProgress below overwrites it, so the
          // record keeps the state from before the error.
          runInfo.put("Final Pre Error Job State", getJobProgress());
          // NwException messages are translated into the context locale; other throwables use
          // their raw message.
          if (e instanceof NwException) {
               runInfo.put("Error", ((NwException) e).getTranslatedMessage(nwCtx.getLocale()));
          } else {
               runInfo.put("Error", e.getMessage());
          }
          runInfo.put("Record being processed", processingRecord);
          runInfo.put("Amount of Records exported ", progress);
          setJobProgress(progress);
          runDoc.put("DataExportRunInfo", runInfo);
          updateRun();
          try {
               nwCtx.commit();
          } catch (NwException ex) {
               throw new NwSysDataExportException(ex, NwSysDataExportException.ErrorCode.RUN_COMMIT_FAILURE, runId);
          }
          // Set only after the update and the commit succeed; if either throws, failure and status
          // keep their previous values.
          failure = e.getMessage();
          if (status != DataExportStatus.TERMINATED) {
               status = DataExportStatus.FAILED;
          }
     }

     void insertRunRecord() throws NwException {
          runDoc.put("ExportName", exportObject.getExportName());
          runDoc.put("ExportRunDate", NwDateUtils.toISODateTime(new Date()));
          runDoc.put("TableSchema", exportObject.getTableSchema());
          // Stores the display name of the data source type rather than its code.
          runDoc.put("ExportOutput", DataSourceTypes.get(exportObject.getDataSourceType()).getDisplay());
          runDoc.put("ExportFormat", exportObject.getExportFormat());
          // Saves a snapshot of the whole export definition with the run.
          runDoc.put("ExportSave", NwDataUtils.objectToDocument(exportObject));
          // Written as null at insert; updateRun fills it in later.
          runDoc.put("ExportLastRecordDateTime", null);
          NwInsert insert = new NwInsert(nwCtx, "DataExportRuns", runDoc);
          insert.insert();
          // Must be captured before any updateRun call, because the update filters on this id.
          this.runId = insert.getInsertedId();
          try {
               nwCtx.commit();
          } catch (NwException ex) {
               throw new NwSysDataExportException(ex, NwSysDataExportException.ErrorCode.RUN_COMMIT_FAILURE, runId);
          }
     }

     String getRunId() {
          return runId;
     }

     String getFailure() {
          return failure;
     }

     long getExportRunId() {
          return exportRunId;
     }

     void setFileList(LinkedHashMap<String, Integer> newFileList) {
          // Merges into the existing map instead of replacing it; a file name seen again
          // overwrites its earlier row count.
          fileList.putAll(newFileList);
     }

     private String getJobProgress() {
          return jobContext != null ? jobContext.getProgress() : "No Job Context";
     }

     private void setJobProgress(String progress) {
          if (jobContext != null) {
               jobContext.setProgress(progress);
          }
     }


}
