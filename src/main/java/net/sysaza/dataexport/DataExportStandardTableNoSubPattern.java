/*
 * Exports one primary table, without sub-tables, to a text output. setupTableInfo registers the
 * table and its writer, and getFetch runs the query. hasNext then walks the result set, loading
 * each record into the shared next holder from the base pattern. close uploads and closes the
 * output, hands its file list to the run manager, and closes the result set.
 */
package net.sysaza.dataexport;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.nate.FetchSpecification;
import net.sysaza.dataaccess.nate.NateService;
import net.sysaza.dataaccess.nate.ResultSet;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

class DataExportStandardTableNoSubPattern extends DataExportQueryPattern {

     private ResultSet primaryFetch;
     private int rowsFetched = 0;

     DataExportStandardTableNoSubPattern(DataExportDriver driver) {
          super(driver);
     }

     @Override
     void setupTableInfo(NwContext nwCtx, DataExportDriver driver, DataExportObject exportObject) throws NwException {
          String definedFileName = exportObject.getExportDefinedFileName();
          String primaryTable = exportObject.getTableSchema();
          // The primary table is also its own source name; generic logic block processing stays on
          // and the sub-table flag is off.
          addPrimaryTableData(Collections.singletonList(
               new TableData(primaryTable, primaryTable, getPrimaryBdm(),
                    new DataExportTxtOut(driver, exportObject, primaryTable, definedFileName)).setIgnoreGenericLBProcessing(
                    false).setSubTableRecord(false)));
     }

     @Override
     void getFetch(String table) throws NwException {
          // In since-last mode the sort becomes nwLastModifiedDate instead of the configured sort.
          Document query = generateQuery();
          List<String> sort =
               DataExportSort.generateSort(getExportObject().getDataExportSort(), getExportObject().isExportSinceLast());
          FetchSpecification standardTableNoSubFetch = new FetchSpecification.Builder().setTable(table)
               .setFilterCriteria(query).setSortOrder(sort).build();
          NateService fetchService = NateService.getService();
          primaryFetch = fetchService.createFetchOperation(getExportDriver().getNwCtx(), standardTableNoSubFetch)
               .execute();
     }

     private Document generateQuery() throws NwException {
          Document query = null;
          DataExportObject exportObject = getExportObject();
          DataExportDriver exportDriver = getExportDriver();
          BdmProcessor primaryBdm = getPrimaryBdm();
          if (exportObject.isExportSinceLast()) {
               // Since-last mode builds its own query; a null from it falls back to the normal
               // filter query.
               query = DataExportModes.exportSinceLast(exportDriver.getNwCtx(), primaryBdm, exportObject);
          }
          if (query == null) {
               query = DataExportFilter.generateQuery(exportDriver.getNwCtx(), primaryBdm, exportObject.getExportFilter(),
                    exportObject.getExportWFObjects(), null, null);
          }
          return query;
     }

     @Override
     boolean hasNext() {
          // Each call advances the result set by one record; rowsFetched counts the primary
          // records read.
          if (primaryFetch.hasNext()) {
               next.setSingleResultItem(primaryFetch.next().getDataDocument());
               // Marks the record as complete for the primary table before returning it.
               next.setCurrentTableRecordIsOver(getFirstPrimaryTableData());
               rowsFetched++;
               return true;
          } else {
               return false;
          }
     }

     void closeFiles()
          throws NwException, IOException {
          TableData primaryTableData = getFirstPrimaryTableData();
          DataExportDriver exportDriver = getExportDriver();
          try {
               // The output is closed even if the upload throws, and the file list reaches the run
               // manager only when the upload succeeds.
               primaryTableData.output.upload(exportDriver.getDataSource());
          } finally {
               primaryTableData.output.close();
          }
          exportDriver.getRunManager().setFileList(primaryTableData.output.getFileList());

     }

     @Override
     public void close() throws NwException, IOException {
          // The result set is closed after closeFiles, even when closeFiles throws;
          // try-with-resources skips a null result set.
          try (ResultSet fetchClose = primaryFetch) {
               closeFiles();
          }
     }

     @Override
     int getRowsFetched() {
          return rowsFetched;
     }
}
