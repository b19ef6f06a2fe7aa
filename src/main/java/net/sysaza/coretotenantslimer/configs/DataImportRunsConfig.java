package net.sysaza.coretotenantslimer.configs;

import net.sysaza.dataaccess.BdmType;

/**
 * Configurates the Slimer to use the DataImportRuns table.
 *
 */
public class DataImportRunsConfig implements SlimerConfig{
    /** The name of the DataImportRuns table. */
    public static final String DATA_IMPORT_RUNS = "DataImportRuns"; 
    /** DataImportRuns Table in the Core. */
    private static final TableInfo SOURCE_TABLE =
            new TableInfo(DATA_IMPORT_RUNS, BdmType.COREADMIN);
    /** DataImportRuns Table in the Tenant. */
    private static final TableInfo TARGET_TABLE =
            new TableInfo(DATA_IMPORT_RUNS, BdmType.TENANT);

    @Override
    public TableInfo getSourceTable() {
        // Source and target share the name DataImportRuns and differ only in BdmType, so the
        // default prepData copies Core rows unchanged into the Tenant.
        return SOURCE_TABLE;
    }

    @Override
    public TableInfo getTargetTable() {
        return TARGET_TABLE;
    }
}
