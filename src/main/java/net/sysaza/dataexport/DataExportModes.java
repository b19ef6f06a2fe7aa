package net.sysaza.dataexport;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * Toolbox used for building the queries that fetch data for a data export according to the
 * mode configured for it.
 */
class DataExportModes {

  /**
   * Prevents instantiation of this class.
   */
  private DataExportModes() {
  }

  /**
   * Construct the query for the SINCE_LAST mode, which is used to limit the rows taken into
   * account to only those that have been modified since the last time the data export was run.
   *
   * @param nwCtx the context under which the data export is run for database requirements
   * @param primaryBdm the Bdm generating the file for access to table information
   * @param exportObject the overall configuration of the export being run
   * @return the query document to retrieve the data that is needed for the export
   * @throws NwException if an error occurs while building the query
   */
  static Document exportSinceLast(NwContext nwCtx, BdmProcessor primaryBdm,
      DataExportObject exportObject) throws NwException {
    // Both stay null when there is no last run date, and the nulls are passed on to generateQuery.
    String addedKey = null;
    String addedValue = null;
    String exportSince = DataExportSinceLastMode.getExportRunLastDate(nwCtx,
        exportObject.getExportName());
    // The oldest date starts as the last run date. updateExportDriver later overwrites it with the
    // last modified date of each primary record it processes.
    exportObject.setOldest(exportSince);

    // isEmpty covers both null and "", so neither adds a date condition.
    if (!StringUtils.isEmpty(exportSince)) {
      // The last run date is paired with the record's last modified date field for the filter
      // builder.
      addedKey = "nwLastModifiedDate";
      addedValue = exportSince;
    }

    return DataExportFilter.generateQuery(nwCtx, primaryBdm, exportObject.getExportFilter(),
        exportObject.getExportWFObjects(), addedKey, addedValue);
  }
}
