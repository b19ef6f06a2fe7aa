/*
 * Finds the ExportLastRecordDateTime of the most recent recorded run of a named export and exposes
 * it as a system library method. getExportRunLastDate queries DataExportRuns directly. execute
 * calls it and copies a non-empty result into the input document, leaving the rest of the document
 * unchanged.
 */
package net.sysaza.dataexport;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwDbQueryResultSet;
import net.sysaza.nwdb.nwdbimpl.NwDbQueryStatementLowLevelBuilder;
import net.sysaza.nwdb.nwdbimpl.NwDbTableTypeEntry;
import net.sysaza.nwdb.nwdbimpl.Paging;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

public class DataExportSinceLastMode implements SystemLibraryMethod {

     private static final NwDbTableTypeEntry EXPORT_RUNS_ENTRY =
          new NwDbTableTypeEntry("DataExportRuns", BdmType.TENANT);

     /**
      * The leading minus sorts descending, the same marker DataExportSort uses, so with one-row
      * paging the largest timestamp comes first.
      */
     private static final List<String> LAST_EXPORTED_SORT = Collections.singletonList("-ExportLastRecordDateTime");
     /**
      * Declares both filter fields as text, so the timestamp is compared as a string.
      */
     private static final Map<String, NwDataFieldType> LAST_EXPORTED_FILTER =
          Map.of("ExportName", NwDataFieldType.TEXT, "ExportLastRecordDateTime", NwDataFieldType.TEXT);

     static String getExportRunLastDate(NwContext nwCtx, String dataExportName) throws NwException {
          // Applies the export name and the $notempty criterion on ExportLastRecordDateTime;
          // returns null when no run matches.
          try (NwDbConnection conn = NwDbConnection.getConnection(nwCtx,
               BdmType.TENANT); NwDbQueryResultSet result = new NwDbQueryStatementLowLevelBuilder(nwCtx,
               EXPORT_RUNS_ENTRY).setFilterCriteria(
               new Document("ExportName", dataExportName).append("ExportLastRecordDateTime",
                    new Document("$notempty", null))).setSortOrder(LAST_EXPORTED_SORT)
               .setFieldTypeMap(LAST_EXPORTED_FILTER).setPaging(Paging.LIMIT_ONE_OFFSET_ZERO).build().execute(conn)) {
               if (result.hasNext()) {
                    Document exportRunDocument = result.next();
                    return exportRunDocument.getString("ExportLastRecordDateTime");
               } else {
                    return null;
               }
          }
     }

     public Collection<MethodType> getTypes() {
          // Only GET_DATA_EXPORT_RUN is served.
          return Set.of(MethodType.GET_DATA_EXPORT_RUN);
     }

     public Document execute(MethodType type, NwContext nwCtx, Document inDoc) throws NwException {
          String dataExportName = inDoc.getString("ExportName");
          try {
               String exportLastRecordDateTime = getExportRunLastDate(nwCtx, dataExportName);
               // A null or empty result leaves any ExportLastRecordDateTime already in the input
               // document untouched.
               if (StringUtils.isNotEmpty(exportLastRecordDateTime)) {
                    inDoc.put("ExportLastRecordDateTime", exportLastRecordDateTime);
               }
          } catch (NwException ex) {
               // A query failure is logged at debug level only, and the input document is returned
               // as it was received.
               NwServerLogger.debug(() -> "Data Export Run Query failed with the following exception: ", ex);
          }
          return inDoc;
     }

}
