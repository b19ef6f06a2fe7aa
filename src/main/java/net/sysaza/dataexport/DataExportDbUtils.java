package net.sysaza.dataexport;

import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.CANT_FIND_LOGIC_BLOCK;
import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.FAILED_FIND_LOGIC_BLOCK;
import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.ID_FETCH_FAILED;
import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.INVALID_EXPORT_JOB;
import static net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode.NAME_FETCH_FAILED;
import static net.sysaza.dataexport.DataExportConstants.EXPORT_NAME;
import static net.sysaza.dataexport.DataExportConstants.NW_DATA_EXPORT_DEF;
import static net.sysaza.utilities.data.NwDataFieldType.TEXT;

import java.util.Map;

import net.sysaza.dataaccess.MetadataQuery;
import net.sysaza.dataaccess.nate.FetchSpecification;
import net.sysaza.dataaccess.nate.NateRecord;
import net.sysaza.dataaccess.nate.NateService;
import net.sysaza.dataaccess.utilities.OMMap;
import net.sysaza.dataaccess.utilities.OMObject;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Export Utility Methods that use the database in some way. Allows re-use of the code in other modules.
 */
public class DataExportDbUtils {

    /**
     * Field map to pull only the Lifecycle and LogicBlock field values.
     */
    private static final Map<String, NwDataFieldType> LB_FIELD_MAP = Map.of("LogicBlock", TEXT,
                                                                            "Lifecycle", TEXT);

    /**
     * Prevents this class from being instantiated as it is a helper module for the Export Process.
     *
     * @throws AssertionError Thrown whenever an instance is created.
     */
    private DataExportDbUtils() {
        // Throwing here blocks instances even when the private constructor is reached through
        // reflection.
        throw new AssertionError("Class can not be instantiated.");
    }

    /**
     * Retrieves the specified export record by its export name.
     *
     * @param nwUserCtx  User that initiated the Export Data job for authorization.
     * @param exportName The unique value of the export the user is looking to review.
     * @return The Data Export Definition database record.
     * @throws NwException Thrown If there is an issue retrieving the Data Export Definition data.
     */
    public static Document getDataExportDocByName(final NwContext nwUserCtx,
                                                  final String exportName)
                                                  throws NwException {

        // Only the first matching definition is used. The export name is expected to identify a
        // single record.
        FetchSpecification nameFetch = new FetchSpecification.Builder().setTable(NW_DATA_EXPORT_DEF)
                .setFilterCriteria(new Document(EXPORT_NAME, exportName)).build();
        NateService fetchService = NateService.getService();

        // When no record matches, NAME_FETCH_FAILED is thrown with the name. Fetch errors pass to
        // the caller unwrapped.
        return fetchService.createFetchOperation(nwUserCtx, nameFetch).findFirst()
                .map(NateRecord::getDataDocument).orElseThrow(
                        () -> new NwSysDataExportException(NAME_FETCH_FAILED, new String[]{exportName}));
    }

    /**
     * Retrieves the specified export record.
     *
     * @param nwUserCtx The {@link NwContext} context describing the caller's identity and authorization.
     * @param exportId  The nwId of the export the user is looking to review.
     * @return The Data Export Definition database record.
     * @throws NwSysDataExportException Thrown If there is an issue retrieving the Data Export Definition data.
     */
    public static Document getDataExportDocById(final NwContext nwUserCtx,
                                                final String exportId)
                                                throws NwSysDataExportException {

        FetchSpecification idFetch = new FetchSpecification.Builder()
                .setTable(NW_DATA_EXPORT_DEF)
                .setFilterCriteria(new Document("nwId", exportId))
                .build();
        NateService fetchService = NateService.getService();

        // Fetch errors are wrapped as ID_FETCH_FAILED with the id, so callers only see
        // NwSysDataExportException.
        try {
            return fetchService.createFetchOperation(nwUserCtx, idFetch).findFirst()
                    .map(NateRecord::getDataDocument)
                    .orElseThrow(
                            () -> new NwSysDataExportException(INVALID_EXPORT_JOB, new String[]{exportId}));
        } catch (NwException ex) {
            throw new NwSysDataExportException(ex, ID_FETCH_FAILED, new String[]{exportId});
        }
    }

    /**
     * Fetches the Logic Block by its name.
     *
     * @param nwCtx  User session information.
     * @param lbName The name of the Logic Block being fetched.
     * @return The Logic Block object that was returned.
     * @throws NwSysDataExportException If No LB object can be located.
     */
    @NonNull
    static Document fetchLogicBlockByName(final NwContext nwCtx,
                                          final String lbName)
                                          throws NwSysDataExportException {

        // The query is closed on every path, including the not-found throw below.
        try (MetadataQuery lbFetch = new MetadataQuery()) {

            OMObject lbObject = OMMap.getOMObject("LogicBlocks");
            // The lookup uses the caller's lifecycle and loads only the LogicBlock and Lifecycle
            // fields listed in LB_FIELD_MAP.
            lbFetch.loadSingleData(nwCtx, nwCtx.getLifecycle(), "LogicBlocks", lbObject.getKey(),
                                   lbName, lbObject.getBdmType(), LB_FIELD_MAP);
            if (lbFetch.hasNext()) {
                return lbFetch.getNextDocument();
            }
        } catch (NwException ex) {
            throw new NwSysDataExportException(ex, true, FAILED_FIND_LOGIC_BLOCK, new String[]{lbName});
        }
        // This line is reached only when nothing was found, which keeps the @NonNull return true.
        throw new NwSysDataExportException(CANT_FIND_LOGIC_BLOCK, new String[]{lbName});
    }
}
