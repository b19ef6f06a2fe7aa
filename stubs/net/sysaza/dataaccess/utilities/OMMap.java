/*
 * Stand-in for the platform's OMMap: the platform's registry of metadata tables (OMObject: key fields, BdmType,
 * lifecycle, transferable). The tables that a tenant migration considers are the keys of list lookup SparseTables;
 * those without an entry here are skipped.
 */
package net.sysaza.dataaccess.utilities;

import java.util.List;
import java.util.Map;

import net.sysaza.dataaccess.BdmType;

public class OMMap {
    private static final Map<String, OMObject> ENTRIES = Map.of(
            "TableSchemas", new OMObject("TableSchemas", List.of("TableSchema"), BdmType.TENANTCORE, true, true),
            "Applications", new OMObject("Applications", List.of("ApplicationName"), BdmType.TENANTCORE, true, true),
            "LogicBlocks", new OMObject("LogicBlocks", List.of("LogicBlock"), BdmType.TENANTCORE, true, true),
            "ListLookups", new OMObject("ListLookups", List.of("LookupName", "Key"), BdmType.TENANTCORE, false, true),
            "WorkflowHeader", new OMObject("WorkflowHeader", List.of("WorkflowName"), BdmType.TENANTCOREADMIN, true,
                    true),
            "WorkflowDetail", new OMObject("WorkflowDetail", List.of("WorkflowName", "WorkflowState"),
                    BdmType.TENANTCOREADMIN, false, true),
            "TenantMigrations", new OMObject("TenantMigrations", List.of("TenantMigrationName"), BdmType.TENANT, false,
                    false));

    public static boolean hasEntry(final String table) {
        return ENTRIES.containsKey(table);
    }

    /** The table's entry, or null. */
    public static OMObject getOMObject(final String table) {
        return ENTRIES.get(table);
    }

    /** The table with its BdmType, or null without an entry. */
    public static Map.Entry<String, BdmType> getTableEntry(final String table) {
        final OMObject object = ENTRIES.get(table);
        return object == null ? null : Map.entry(table, object.getBdmType());
    }
}
