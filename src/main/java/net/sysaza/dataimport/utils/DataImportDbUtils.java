/*
 * Static lookups used by the data import against tenant and tenant core admin tables: import
 * definitions by id or name, a table's dictionary items, a workflow header by name, the global
 * base settings, the default currency, an active currency code and import run records. Each query
 * method builds a NwDbQueryStatementLowLevelBuilder for one table entry, adds an optional field
 * type map and filter, limits the result to one row and takes the first result. A missing row is
 * handled in three ways: definitions throw IMPORT_DEF_DOES_NOT_EXIST, workflow, base settings and
 * default currency return an empty Document, and the active currency and run lookups return null.
 */
package net.sysaza.dataimport.utils;

import java.util.Map;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.nwdbimpl.NwDbQueryStatementLowLevelBuilder;
import net.sysaza.nwdb.nwdbimpl.NwDbTableTypeEntry;
import net.sysaza.nwdb.nwdbimpl.Paging;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.checkerframework.checker.nullness.qual.Nullable;

public class DataImportDbUtils {
    // Data Imports Runs Table
    private static final NwDbTableTypeEntry DATA_IMPORTS_RUN_ENTRY = new NwDbTableTypeEntry("DataImportRuns", BdmType.TENANT);

    // Data Imports Definition Table
    private static final NwDbTableTypeEntry DATA_IMPORT_TABLE_ENTRY = new NwDbTableTypeEntry("DataImportTemplates", BdmType.TENANTCOREADMIN);
    /**
     * Field type map for the DataImportName filter used in getDataImportDocByName.
     */
    private static final Map<String, NwDataFieldType> DATA_IMPORT_FIELD_MAP = Map.of("DataImportName", NwDataFieldType.TEXT);

    // Workflow Table
    private static final NwDbTableTypeEntry WORKFLOW_TABLE_ENTRY = new NwDbTableTypeEntry("WorkflowHeader", BdmType.TENANTCOREADMIN);
    private static final Map<String, NwDataFieldType> WORKFLOW_FIELD_MAP = Map.of("WorkflowName", NwDataFieldType.TEXT);
    // Base Settings
    private static final NwDbTableTypeEntry BASE_SETTINGS_ENTRY = new NwDbTableTypeEntry("BaseSettings", BdmType.TENANT);
    /**
     * Types the GlobalSetting flag as true/false for the filter below.
     */
    private static final Map<String, NwDataFieldType> BASE_SETTINGS_FIELD_MAP = Map.of("GlobalSetting", NwDataFieldType.TRUEFALSE);
    /**
     * One shared filter instance selects the base settings row whose GlobalSetting flag is true,
     * and every getBaseSetting call passes it to the builder.
     */
    private static final Document BASE_SETTINGS_FILTER = new Document("GlobalSetting", true);

    private static final NwDbTableTypeEntry CURRENCY_CONFIG_ENTRY = new NwDbTableTypeEntry("CurrencyConfig", BdmType.TENANT);
    /**
     * Covers the fields filtered by both getCurrencyDefault and getActiveCurrencyCode.
     */
    private static final Map<String, NwDataFieldType> CURRENCY_CONFIG_FIELD_MAP = Map.of("CurrencyDefault", NwDataFieldType.TRUEFALSE, "CurrencyCode", NwDataFieldType.TEXT, "Active", NwDataFieldType.TRUEFALSE);

    private static final Document DEFAULT_CURRENCY_CONFIG_FILTER = new Document("CurrencyDefault", true);

    /**
     * Only static members; the constructor throws so no instance can be made, even through
     * reflection.
     */
    private DataImportDbUtils() {
        throw new AssertionError("Utilities Class");
    }

    /**
     * Matches the definition on its record id with no field type map, reads at most one row and
     * throws IMPORT_DEF_DOES_NOT_EXIST carrying the id when nothing matches.
     */
    public static Document fetchDataImportById(NwContext nwUserCtx, String id) throws NwException {
        return new NwDbQueryStatementLowLevelBuilder(nwUserCtx, DATA_IMPORT_TABLE_ENTRY)
                .setNwIdFilterCriteria(id)
                .setPaging(Paging.LIMIT_ONE_OFFSET_ZERO)
                .build()
                .findFirst()
                .orElseThrow(
                        () -> new NwSysDataImportsConfigException(NwSysDataImportsConfigException.ErrorCode.IMPORT_DEF_DOES_NOT_EXIST, id));
    }

    /**
     * Same as fetchDataImportById but filters on DataImportName; the thrown exception carries the
     * name.
     */
    public static Document getDataImportDocByName(NwContext nwUserCtx, String name) throws NwException {
        return new NwDbQueryStatementLowLevelBuilder(nwUserCtx, DATA_IMPORT_TABLE_ENTRY)
                .setFieldTypeMap(DATA_IMPORT_FIELD_MAP)
                .setFilterCriteria(new Document("DataImportName", name))
                .setPaging(Paging.LIMIT_ONE_OFFSET_ZERO)
                .build()
                .findFirst()
                .orElseThrow(
                        () -> new NwSysDataImportsConfigException(NwSysDataImportsConfigException.ErrorCode.IMPORT_DEF_DOES_NOT_EXIST, name));
    }


    /**
     * The returned map is keyed by data item name; DataImportHeaderDetail tests row keys against
     * it with containsKey.
     */
    public static Map<String, DataDictBuilder> getDataItems(NwContext nwUserCtx, String table) throws NwException {
        BdmProcessor bdm = BdmProcessor.createBdmProcessor(nwUserCtx, table);
        return bdm.getDictItems();
    }

    /**
     * Uses stream mode instead of one-row paging; when no workflow has that name the result is an
     * empty Document, not null, so callers must test for emptiness.
     */
    public static Document getWorkflowInstance(NwContext nwCtx, String workflowName) throws NwException {
        return new NwDbQueryStatementLowLevelBuilder(nwCtx, WORKFLOW_TABLE_ENTRY)
                .setFilterCriteria(new Document("WorkflowName", workflowName))
                .setFieldTypeMap(WORKFLOW_FIELD_MAP)
                .setStreamMode(true)
                .build()
                .findFirst()
                .orElseGet(Document::new);
    }

    /**
     * Returns an empty Document when no row has GlobalSetting set to true.
     */
    public static Document getBaseSetting(NwContext nwCtx) throws NwException {
        return new NwDbQueryStatementLowLevelBuilder(nwCtx, BASE_SETTINGS_ENTRY)
                .setFieldTypeMap(BASE_SETTINGS_FIELD_MAP)
                .setFilterCriteria(BASE_SETTINGS_FILTER)
                .setPaging(Paging.LIMIT_ONE_OFFSET_ZERO)
                .build()
                .findFirst()
                .orElseGet(Document::new);
    }

    /**
     * Returns the row flagged CurrencyDefault, or an empty Document when none is flagged.
     */
    public static Document getCurrencyDefault(NwContext nwCtx) throws NwException {
        return new NwDbQueryStatementLowLevelBuilder(nwCtx, CURRENCY_CONFIG_ENTRY)
                .setFieldTypeMap(CURRENCY_CONFIG_FIELD_MAP)
                .setFilterCriteria(DEFAULT_CURRENCY_CONFIG_FILTER)
                .setPaging(Paging.LIMIT_ONE_OFFSET_ZERO)
                .build()
                .findFirst()
                .orElseGet(Document::new);
    }

    /**
     * Both conditions must hold: an unknown code and a known but inactive code both give null,
     * unlike getCurrencyDefault, which gives an empty Document.
     */
    public static @Nullable Document getActiveCurrencyCode(NwContext nwCtx, String code) throws NwException { //can be null
        Document filter = new Document()
                .append("CurrencyCode", code)
                .append("Active", true); // get the doc with the matching code with active status

        return new NwDbQueryStatementLowLevelBuilder(nwCtx, CURRENCY_CONFIG_ENTRY)
                .setFieldTypeMap(CURRENCY_CONFIG_FIELD_MAP)
                .setFilterCriteria(filter)
                .setPaging(Paging.LIMIT_ONE_OFFSET_ZERO)
                .build()
                .findFirst()
                .orElse(null);
    }

    /**
     * Looks up the run by record id; null when no run has that id.
     */
    public static Document getRunDocument(NwContext nwCtx, String runId) throws NwException {
        return new NwDbQueryStatementLowLevelBuilder(nwCtx, DATA_IMPORTS_RUN_ENTRY)
                .setPaging(Paging.LIMIT_ONE_OFFSET_ZERO)
                .setNwIdFilterCriteria(runId)
                .build()
                .findFirst()
                .orElse(null);
    }

    /**
     * Passes draftMode straight to the context's commit.
     */
    public static void commit(NwContext nwCtx, boolean draftMode) throws NwException {
        nwCtx.commit(draftMode);
    }

}
