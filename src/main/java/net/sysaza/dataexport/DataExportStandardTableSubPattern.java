/*
 * Exports a primary table together with its sub-tables to CSV. setupTableInfo builds the column
 * mappings, creates the CSV writer with headers for the primary table, and configures a
 * DataExportSubTablePattern with the same mappings and the primary table as its parent. hasNext
 * interleaves the two sources, returning sub-table rows after each primary record before reading
 * the next one. close uploads and closes the output, registers its file list, and closes both the
 * result set and the sub-table pattern.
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

class DataExportStandardTableSubPattern extends DataExportQueryPattern {

     private final DataExportSubTablePattern subTablePattern;
     private ResultSet primaryFetch;
     /**
      * Holds off the sub-table check until a first parent record has been handed to
      * subTablePattern.
      */
     private boolean hasFirstRow = false;
     /**
      * Counts primary records only; sub-table rows are not added.
      */
     private int rowsFetched = 0;

     DataExportStandardTableSubPattern(DataExportDriver driver) {
          super(driver);
          subTablePattern = new DataExportSubTablePattern(driver);
     }

     @Override
     void setupTableInfo(NwContext nwCtx, DataExportDriver driver, DataExportObject exportObject) throws NwException {
          BdmProcessor primaryBdm = getPrimaryBdm();
          DataExportMappingSetup mappings = DataExportSetup.setupMappings(getExportDriver().getNwCtx(), exportObject,
               primaryBdm, driver.getLogicBlocks());
          String definedFileName = exportObject.getExportDefinedFileName();
          String primaryTable = exportObject.getTableSchema();
          DataExportCSVOut csvOut = new DataExportCSVOut(driver, exportObject, primaryTable, definedFileName);
          // Headers are built only for the primary table here; the sub-table pattern receives the
          // same mappings below.
          csvOut.createHeaderMap(mappings, Collections.singletonList(primaryTable));
          addPrimaryTableData(Collections.singletonList(
               new TableData(primaryTable, primaryTable, primaryBdm, csvOut).setIgnoreGenericLBProcessing(
                    false).setSubTableRecord(false)));
          // Mappings, parent table and parent BDM must be set on the sub-table pattern before its
          // own setupTableInfo runs.
          subTablePattern.setExportMappings(mappings);
          subTablePattern.setParentTable(driver.getExportObject().getTableSchema());
          subTablePattern.setParentBdm(primaryBdm);
          subTablePattern.setupTableInfo(nwCtx, driver, exportObject);
     }

     private Document generateQuery() throws NwException {
          DataExportDriver exportDriver = getExportDriver();
          DataExportObject exportObject = getExportObject();
          BdmProcessor primaryBdm = getPrimaryBdm();
          Document query = null;
          // Since-last mode supplies its own query; when it is off or returns null, the normal
          // filter query is used.
          if (exportObject.isExportSinceLast()) {
               query = DataExportModes.exportSinceLast(exportDriver.getNwCtx(), primaryBdm, exportObject);
          }
          if (query == null) {
               query = DataExportFilter.generateQuery(exportDriver.getNwCtx(), primaryBdm, exportObject.getExportFilter(),
                    exportObject.getExportWFObjects(), null, null);
          }
          return query;
     }

     @Override
     void getFetch(String table) throws NwException {
          DataExportObject exportObject = getExportObject();
          DataExportDriver exportDriver = getExportDriver();
          Document query = generateQuery();
          // In since-last mode the sort is nwLastModifiedDate, whatever sort is configured.
          List<String> sort = DataExportSort.generateSort(exportObject.getDataExportSort(), exportObject.isExportSinceLast());
          FetchSpecification standardTableFetch =
               new FetchSpecification.Builder().setTable(table).setFilterCriteria(query).setSortOrder(sort).build();
          NateService fetchService = NateService.getService();
          primaryFetch = fetchService.createFetchOperation(exportDriver.getNwCtx(), standardTableFetch).execute();
     }

     @Override
     boolean hasNext() {
          // While subTablePattern reports more rows, its row replaces next, and only after that is
          // the next primary record read. If the pattern yields c1 and c2 for parent P1, the order
          // is P1, c1, c2, then P2.
          if (hasFirstRow && subTablePattern.hasNext()) {
               next = subTablePattern.getNext();
               return true;
          } else if (primaryFetch.hasNext()) {
               hasFirstRow = true;
               Document exportedRecord = primaryFetch.next().getDataDocument();
               next.setSingleResultItem(exportedRecord);
               next.setCurrentTableRecordIsOver(getFirstPrimaryTableData());
               // Passes the new parent record to subTablePattern before the next hasNext call
               // consults it.
               subTablePattern.setCurrentParentRecord(exportedRecord);
               rowsFetched++;
               return true;
          } else {
               return false;
          }
     }

     void closeFiles()
          throws NwException, IOException {
          TableData primaryTableData = getFirstPrimaryTableData();
          // Returns without uploading when no primary table data was registered.
          if (primaryTableData == null) {
               return;
          }
          DataExportDriver exportDriver = getExportDriver();
          try {
               // The output is closed even if the upload throws; the file list is registered only
               // after a successful upload.
               primaryTableData.output.upload(exportDriver.getDataSource());
          } finally {
               primaryTableData.output.close();
          }
          exportDriver.getRunManager().setFileList(primaryTableData.output.getFileList());
     }


     @Override
     public void close() throws NwException, IOException {
          // After closeFiles, even when it throws, resources close in reverse order:
          // subTablePattern first, then the result set.
          try (ResultSet fetchClose = primaryFetch; DataExportSubTablePattern subTableClose = subTablePattern) {
               closeFiles();
          }
     }

     @Override
     int getRowsFetched() {
          return rowsFetched;
     }
}
