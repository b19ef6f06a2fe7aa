package net.sysaza.coretotenantslimer.configs;

import net.sysaza.dataaccess.BdmType;

/**
 * Configurates the Slimer to use the Attachments Cross Reference table.
 *
 */
public class AttachmentsCrossRefConfig implements SlimerConfig{
    /** The name of the AttachmentsCrossReference table. */
    public static final String DATA_ATTACH_XREF = "AttachmentsCrossReference"; 
    /** AttachmentsCrossReferenceTable in the Core. */
    private static final TableInfo SOURCE_TABLE =
            new TableInfo(DATA_ATTACH_XREF, BdmType.COREADMIN);
    /** AttachmentsCrossReferenceTable in the Tenant. */
    private static final TableInfo TARGET_TABLE =
            new TableInfo(DATA_ATTACH_XREF, BdmType.TENANT);

    @Override
    public TableInfo getSourceTable() {
        // Source and target share the name AttachmentsCrossReference and differ only in BdmType.
        // The default prepData therefore copies each Core row unchanged into the Tenant.
        return SOURCE_TABLE;
    }

    @Override
    public TableInfo getTargetTable() {
        return TARGET_TABLE;
    }
    
}
