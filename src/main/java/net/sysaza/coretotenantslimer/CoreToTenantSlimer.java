package net.sysaza.coretotenantslimer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.sysaza.coretotenantslimer.configs.AttachmentsCrossRefConfig;
import net.sysaza.coretotenantslimer.configs.CoreToTenantSlimerData;
import net.sysaza.coretotenantslimer.configs.DataExportRunsConfig;
import net.sysaza.coretotenantslimer.configs.DataImportRunsConfig;
import net.sysaza.coretotenantslimer.configs.GlobalSearchesConfig;
import net.sysaza.coretotenantslimer.configs.SlimerConfig;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwSysDBException;
import net.sysaza.nwdb.jdbc.NwDbJDBCConnection;
import net.sysaza.nwdb.jdbc.NwDbJDBCDataDefinition;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

/**
 * This method performs the slimming of an entity from the Core to the Tenant.
 * <p>
 * The tables that this method applies itself to are currently coded to be
 * static.
 * <p>
 * This method could be summed up as follows:
 * <ol>
 * <li>
 * Fetch CoreTenancy records</li>
 * <li>
 * Inserts each record into the Tenant DB and processes them to ensure that data
 * needed for future synchronization is created/computed properly.</li>
 * </ol>
 * <p>
 * This method does not expect to receive any data. Data will be passed back as
 * a report detailing any actions that were taken.
 *
 */
public class CoreToTenantSlimer implements SystemLibraryMethod {
    /**
     * What tables apply to which Method.
     * <p>
     * This allows for quickly adding new tables that can have their rows slimmed
     * easily.
     */
    private static final EnumMap<MethodType, SlimerConfig> TABLES = new EnumMap<>(Map.of(
            MethodType.CORE_TO_TENANT_DATA_IMPORT_RUNS, new DataImportRunsConfig(),
            MethodType.CORE_TO_TENANT_DATA_EXPORT_RUNS, new DataExportRunsConfig(),
            MethodType.CORE_TO_TENANT_XREF, new AttachmentsCrossRefConfig(),
            MethodType.CORE_TO_TENANT_GLOBAL_SEARCHES, new GlobalSearchesConfig()));

    /**
     * Returns exactly the keys of TABLES, in enum declaration order as EnumMap keeps them. The set
     * is a live view, so removing from it also removes the table mapping.
     */
    @Override
    public Collection<MethodType> getTypes() {
        return TABLES.keySet();
    }

    @Override
    public Document execute(MethodType type, NwContext nwCtx, Document inDoc)
            throws NwException {
        // Types that are not in TABLES are ignored, and the input document comes back untouched
        // with no report key added.
        final var config = TABLES.get(type);
        if (config == null) {
            return inDoc;
        }
        return execute(nwCtx, inDoc, config);
    }

    /**
     * Contains the steps of this Method.
     * <p>
     * After it's created the steps to be taken to slim data are:
     * <ol>
     * <li>
     * Set up the slimer.</li>
     * <li>
     * Verify the target table exists, if missing it gets created.</li>
     * <li>
     * Iterate returned tenant records:
     * <ol>
     * <li>
     * Process them using the data creator to ensure everything needed for
     * synchronization is calculated/created.</li>
     * <li>
     * Insert each new record.</li>
     * </ol>
     * <li>
     * Add the final report to the supplied document.</li>
     * </ol>
     *
     * @param nwCtx   The current context.
     * @param inDoc   The supplied document to be passed back.
     * @param config  Which tables and app behaviors are being used.
     * @return The supplied document that's been appended with the report.
     * @throws NwException
     */
    private static Document execute(NwContext nwCtx, Document inDoc, SlimerConfig config)
            throws NwException {
        // found counts every record that prepData offers, while inserted counts only the rows the
        // database accepted. The gap between them is duplicates plus failed inserts.
        List<String> report = new ArrayList<>();
        int found = 0;
        int inserted = 0;
        // ------------------------------------------------ Set up App behaviors.
        config.setUp(nwCtx, report);
        // ----------------------------------------------- Ensure targets exist.
        if (!tableExists(nwCtx, config.getTargetTable())) {
            // createTable commits on its own connection, so the table already exists when the
            // insert connection opens below.
            createTable(nwCtx, config.getTargetTable());
            report.add(String.format("Created table %s for tenant %s",
                    config.getTargetTable().getName(), nwCtx.getTenant()));
        }
        // ---------------------------------------------------- Execute main logic.
        try (var fetch = new TenantCoreFetch(nwCtx, config);
                var insert = new TenantInsert(nwCtx, config)) {
            // --------------------------- Fetch all Tenancies of the Tenant.
            fetch.fetch();
            while (fetch.getNext()) {
                var moveDown = config.prepData(fetch.getRecord());
                // ------------ Create new tenant records using fetched tenant records.
                while (moveDown.hasNext()) {
                    ++found;
                    // -- Add them to the Tenant DB.
                    try {
                        // A save point before each insert lets a failed row be rolled back alone.
                        // Earlier rows in the same transaction are kept for the final commit.
                        insert.setSavePoint();
                        // The compound assignment narrows the long count to int.
                        inserted += insert.insert(moveDown.next());
                    } catch (NwException ex) {
                        // Rows keep a stable nwId, so reruns produce duplicate keys. These are
                        // rolled back without a report line; any other insert failure is reported.
                        if (ex.getErrorCode() != NwSysDBException.ErrorCode.DUPLICATE_KEY) {
                            report.add("Insert failed for a record: " + ex.getMessage());
                        }
                        insert.rollBack();
                    }
                }
            }
            // A single commit covers all surviving inserts. Any exception other than NwException
            // from an insert, or any exception while fetching, leaves the loop before this commit.
            insert.commit();
        }
        // -------------------------- Add report to expected return document.
        report.add(String.format("Found %s records and transferred %s to tenant %s.", found,
                inserted, nwCtx.getTenant()));
        // Document.append stores the report under "report", replacing any value already held under
        // that key.
        return inDoc.append("report", report);
    }

    /**
     * Checks if a given table already exists in the Tenant.
     * <p>
     * Search for a given table against the Tenant DB. May be called with a data
     * table or a metadata table.
     *
     * @param nwCtx The current context.
     * @param table The name of the table that is expected to exist in the Tenant
     *              for successful insertion.
     * @return True if and only if the table already exists.
     * @throws NwException
     */
    private static boolean tableExists(NwContext nwCtx, SlimerConfig.TableInfo table)
            throws NwException {
        // Uses a short-lived connection of its own, which is closed before the fetch and insert
        // connections open.
        try (var connect = new NwDbJDBCConnection(nwCtx, nwCtx.getZoneData().getDbDetls(), false);
                var create =
                        new NwDbJDBCDataDefinition(connect, table.getName(), table.getType())) {
            return create.tableExists();
        }
    }

    /**
     * Creates a configured target table.
     *
     * @param nwCtx The current context.
     * @param table The name of the data table to create in the Tenant DB.
     * @throws NwException
     */
    protected static void createTable(NwContext nwCtx, SlimerConfig.TableInfo table) throws NwException {
        try (NwDbConnection connect =
                new NwDbJDBCConnection(nwCtx, nwCtx.getZoneData().getDbDetls(), false);
                var create =
                        new NwDbJDBCDataDefinition(connect, table.getName(), table.getType())) {
            create.createTable();
            connect.commit();
        }
    }
}
