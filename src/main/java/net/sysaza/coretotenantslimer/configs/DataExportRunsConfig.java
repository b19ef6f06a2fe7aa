package net.sysaza.coretotenantslimer.configs;

import net.sysaza.dataaccess.BdmType;

/**
 * Configurates the Slimer to use the DataExportRuns table.
 *
 */
public class DataExportRunsConfig implements SlimerConfig{
    /** The name of the DataExportRuns table. */
    public static final String DATA_EXPORT_RUNS = "DataExportRuns"; 
    /** DataExportRuns Table in the Core. */
    private static final TableInfo SOURCE_TABLE =
            new TableInfo(DATA_EXPORT_RUNS, BdmType.COREADMIN);
    /** DataExportRuns Table in the Tenant. */
    private static final TableInfo TARGET_TABLE =
            new TableInfo(DATA_EXPORT_RUNS, BdmType.TENANT);

    @Override
    public TableInfo getSourceTable() {
        // Source and target share the name DataExportRuns and differ only in BdmType, so the
        // default prepData copies Core rows unchanged into the Tenant.
        return SOURCE_TABLE;
    }

    @Override
    public TableInfo getTargetTable() {
        return TARGET_TABLE;
    }
    
}
