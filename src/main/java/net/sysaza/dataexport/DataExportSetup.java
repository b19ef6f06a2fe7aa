/*
 * Static helpers that prepare an export before any rows are read. setupMappings folds image and
 * attachment definitions into the column list and builds the column mappings. setupDataSource
 * resolves and configures the output target for a given run id.
 * setupLogicBlockExportClassVariables fills the driver's logic block map and resolves the table of
 * each text formatting logic block.
 */
package net.sysaza.dataexport;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.datasource.DataSource;
import net.sysaza.datasource.DataSourceFactory;
import net.sysaza.datasource.DataSourceTypes;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

class DataExportSetup {

     private DataExportSetup() {
     }

     static DataExportMappingSetup setupMappings(NwContext nwCtx, DataExportObject exportObject,
          BdmProcessor primaryBdm, Map<String, ExportBlockMapObject> logicBlocks) throws NwException {
          List<DataExportColumnObject> exportColumnMap = exportObject.getExportColumn();
          List<DataExportColumnObject> exportAttachMap = exportObject.getExportAttachment();
          // Attachments are numbered from 90000 and images from 80000, one apart in list order;
          // two attachments get 90000 and 90001.
          double columnSeq = 90000;
          for (DataExportColumnObject attachMap : exportAttachMap) {
               attachMap.setNwDataSpecialMappingType("Attachment");
               // An attachment's source data item is set to its export reference id.
               attachMap.setSourceDataItem(attachMap.getExportReferenceId());
               attachMap.setExportColSeq(columnSeq);
               columnSeq++;
          }
          List<DataExportColumnObject> exportImageMap = exportObject.getExportImage();
          columnSeq = 80000;
          for (DataExportColumnObject imageMap : exportImageMap) {
               imageMap.setNwDataSpecialMappingType("Image");
               imageMap.setExportColSeq(columnSeq);
               columnSeq++;
          }
          // Images are appended before attachments, after the entries already in the column list.
          exportColumnMap.addAll(exportImageMap);
          exportColumnMap.addAll(exportAttachMap);
          return new DataExportMappingSetup(nwCtx, exportColumnMap, primaryBdm, logicBlocks,
               exportObject.getToSystem());
     }

     static DataSource setupDataSource(DataExportDriver exportDriver, String runId) throws NwException {
          DataExportObject exportObject = exportDriver.getExportObject();
          String type = exportObject.getDataSourceType();
          // A null data source type defaults to S3.
          if (type == null) {
               type = DataSourceTypes.S3.toString();
          }
          String dataSourceConfig = DataSourceFactory.getDataSourceConfigValue(exportDriver.getNwCtx(),
               "DataExportDefinition", exportObject.getExportName(), exportObject.getDataSourceConfig());
          // The run id is passed as AttachmentGroupId, with DataExportRuns as the table schema.
          Document dataSourceParams =
               new Document().append("DataSourceType", type).append("DataSourceConfig", dataSourceConfig)
                    .append("TableSchema", "DataExportRuns").append("AttachmentGroupId", runId);
          DataSource dataSource = DataSourceFactory.getDataSource(exportDriver.getNwCtx(), dataSourceParams);
          // The defined directory is applied only when exporting to a directory and the source is
          // not S3; for S3 the root is left as it is.
          if (exportObject.isExportToDirectory() && !dataSource.getType().equals(DataSourceTypes.S3)) {
               String definedDirectory = exportObject.getExportDefinedDirectory();
               if (StringUtils.isEmpty(definedDirectory)) {
                    throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.EXPORT_DIRECTORY);
               }
               if (!dataSource.objectExists(definedDirectory)) {
                    dataSource.makeDirectory(definedDirectory);
               }
               // Appends the directory and a separator to the current root, so a root of
               // "/exports/" and a directory of "daily" become "/exports/daily/" on a system whose
               // separator is a slash.
               dataSource.setRoot(dataSource.getRoot() + definedDirectory + File.separatorChar);
          }
          return dataSource;

     }

     static void setupLogicBlockExportClassVariables(NwContext nwCtx, DataExportDriver exportDriver,
          DataExportObject exportObject) throws NwSysDataExportException {
          List<ExportBlockMapObject> logicBlockList = exportObject.getExportBlockMap();
          Map<String, ExportBlockMapObject> logicBlocks = exportDriver.getLogicBlocks();
          if (logicBlockList != null) {
               for (ExportBlockMapObject entry : logicBlockList) {
                    // Entries with an empty table schema or empty logic blocks are skipped without
                    // error.
                    if (!StringUtils.isAnyEmpty(entry.getExportTableSchema(), entry.getExportLogicBlocks())) {
                         // Allows at most one entry per table schema; a second entry for the same
                         // schema throws with that schema name.
                         if (logicBlocks.containsKey(entry.getExportTableSchema())) {
                              throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.EMPTY_LB,
                                   entry.getExportTableSchema());
                         }
                         logicBlocks.put(entry.getExportTableSchema(), entry);
                    }
               }
          }
          List<ExportLogicBlockTextObject> textLbs = exportObject.getExportLogicBlockTextObjects();
          // Looks up each text logic block by name and records the table schema of the block
          // found.
          for (ExportLogicBlockTextObject textLb : textLbs) {
               Document lb = DataExportDbUtils.fetchLogicBlockByName(nwCtx, textLb.getFormattingLogicBlock());
               textLb.setLbTable(lb.getString("TableSchema"));
          }
     }


}
