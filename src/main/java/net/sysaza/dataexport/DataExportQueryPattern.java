package net.sysaza.dataexport;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import net.sysaza.batch.BatchJobStatus;
import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * Base class of the query patterns, which fetch the rows a data export writes out, possibly
 * fetching data of one level for every record of the level above it.
 *
 * <ul>
 *   <li>each pattern controls its own fetches and exposes the current row through the
 *   DataExportResultObject next</li>
 *   <li>next holds the most recently fetched record and the table it was fetched from</li>
 * </ul>
 */

abstract class DataExportQueryPattern implements AutoCloseable {

  /**
   * These are fixed for the life of the pattern.
   */
  private final DataExportDriver exportDriver;
  private final DataExportObject exportObject;
  private BdmProcessor primaryBdm;
  /**
   * Subclasses assign and fill this directly. One object is reused for every row, so a row handed
   * out is overwritten by the next hasNext call.
   */
  DataExportResultObject next;
  private final List<TableData> primaryTableData;

  /**
   * Initialize the information required for future data extract to be used by this pattern.
   *
   * <ul>
   * <li>information is taken from the driver that will instantiate this pattern</li>
   * </ul>
   *
   * @param driver the driver from the same export run, which will handle the data this pattern is
   *     called to extract
   */
  DataExportQueryPattern(DataExportDriver driver) {
    // The Bdm is read once here. Later changes on the driver are not seen.
    primaryBdm = driver.getPrimaryBdm();
    exportObject = driver.getExportObject();
    exportDriver = driver;
    // next starts with an empty document and a null table until the first row is fetched.
    next = new DataExportResultObject();
    primaryTableData = new LinkedList<>();
  }

  /**
   * Set up the table information this pattern needs before it starts fetching.
   *
   * @param nwCtx the context under which this run operates under
   * @param driver the overall driver which holds all the information specific to this data export
   * @param exportObject the overall configuration of this data export
   * @throws NwException if it encounters errors using the information to retrieve additional
   *     data it needs to fulfill its function
   */
  abstract void setupTableInfo(NwContext nwCtx, DataExportDriver driver,
      DataExportObject exportObject)  throws NwException;

  /**
   * Create a contextually correct ResultSet for this particular query pattern and some of it's
   * configurations.
   *
   * @param table the table that is targeted by the query, necessary for detail table fetches as
   *     they must bind to their parent
   * @throws NwException if it encounters an error generating the wanted fetch operation
   */
  abstract void getFetch(String table) throws NwException;

  /**
   * Check the fetch(es) controlled by this handler to see if they hold additional lines of data
   * for the current position of export.
   *
   * @return true if this pattern has more rows to retrieve for further export, false if it has
   *     reached it's full output set
   * @throws NwException if it encounters an error processing the fetch
   */
  abstract boolean hasNext() throws NwException;

  /**
   * Retrieve the amount of rows that have been exported for this particular pattern, is populated
   * on the fly as the method gets called.
   *
   * @return the amount of rows fetched to date, or -1 if the pattern doesn't monitor total rows
   */
  abstract int getRowsFetched();

  /**
   * Close the fetches and resources controlled by this pattern.
   */
  @Override
  public abstract void close() throws NwException, IOException;

  /**
   * Update the information kept in the export driver with the most recently retrieved record.
   * <p>
   * Sets the record being processed, every tenth row checks the batch job and reports the
   * progress, and for records of the primary table stores their last modified date as the oldest
   * relevant date of the export.
   *
   * @param currentRecord the recently retrieved record, which must be mapped with the driver
   * @param table the table the record was retrieved from
   * @param rowsFetched the progression status of this instance
   * @throws NwSysDataExportException if the last modified date has to be stored but the export
   *     object is null
   */
  void updateExportDriver(DataExportResultObject currentRecord, String table, int rowsFetched)
      throws NwSysDataExportException {
    // currentRecord must have its table set, because it is read below without a null check.
    Document currentRecordDocument = currentRecord.getSingleResultItem();

    exportDriver.setProcessingRecord(String.format("Table: %s Id: %s", table,
        currentRecordDocument.getString("nwId")));

    // This fires on 0, 10, 20 and so on. It is skipped entirely when the export has no batch job.
    if (rowsFetched % 10 == 0 && exportDriver.getJob() != null) {
      // When the job context check fails, the job is told to stop and the export is marked
      // terminated. Progress is still reported afterwards.
      if (!exportDriver.getJob().checkJobContext()) {
        exportDriver.getJob().getJobContext().setStatus(BatchJobStatus.STOPPING);
        exportDriver.setStatus(DataExportStatus.TERMINATED);
      }
      exportDriver.getJob().getJobContext().setProgress("Processed Records: " + rowsFetched + ".");
    }

    TableData currentTableData = currentRecord.getCurrentTableRecordIsOver();
    // Only primary table rows update the oldest date, and never once the export is terminated.
    if (exportDriver.getStatus() != DataExportStatus.TERMINATED
        && !currentTableData.isSubTableRecord()
        && !currentTableData.isDetailTableRecord()) {
      String lastModifiedDate =
          currentRecordDocument.getString("nwLastModifiedDate");

      // A record without a last modified date leaves the oldest date unchanged.
      if (!StringUtils.isEmpty(lastModifiedDate)) {
        // The null check is only reached when there is a date to store.
        if (exportObject == null) {
          throw new NwSysDataExportException(
              NwSysDataExportException.ErrorCode.DATA_EXPORT_OBJECT_WAS_NULL, new String[0]);
        }
        exportObject.setOldest(lastModifiedDate);
      }
    }
  }

  /**
   * Standardized getter for field next.
   *
   * @return next data to export
   */
  DataExportResultObject getNext() {
    return next;
  }

  /**
   * Getter for field primaryTableData.
   *
   * @return the table data of the primary tables
   */
  List<TableData> getPrimaryTableData() {
    return primaryTableData;
  }

  /**
   * Simple getter for the first entry of the field primaryTableData.
   *
   * @return the first object primaryTableData holds
   */
  TableData getFirstPrimaryTableData() {
    // This throws IndexOutOfBoundsException while no primary table data has been added.
    return primaryTableData.get(0);
  }

  /**
   * Getter standardized for exportDriver.
   *
   * @return the overall driver that the data export has set up for the model it drives.
   */
  DataExportDriver getExportDriver() {
    return exportDriver;
  }

  /**
   * Getter standardized for exportObject.
   *
   * @return the configuration that has been set by the user for the current data export run
   */
  DataExportObject getExportObject() {
    return exportObject;
  }

  /**
   * Getter for primaryBdm.
   *
   * @return the Bdm that this export handler exports the data of
   */
  BdmProcessor getPrimaryBdm() {
    return primaryBdm;
  }

  /**
   * Collectively adds all of the provided list of table data to the field primaryTableData.
   *
   * @param primaryTableData the list of table data to add
   */
  void addPrimaryTableData(List<TableData> primaryTableData) {
    // This appends to the list, so repeated calls keep earlier entries and any duplicates.
    this.primaryTableData.addAll(primaryTableData);
  }
}
