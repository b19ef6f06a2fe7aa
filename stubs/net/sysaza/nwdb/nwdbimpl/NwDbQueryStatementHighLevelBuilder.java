/*
 * Stand-in for the platform's high-level query builder: a query on a table by name; its BdmType comes from the
 * table's definition (record of TableSchemas, key "BdmType", of the context's tenant, else of its base tenant),
 * TENANT when it has none.
 */
package net.sysaza.nwdb.nwdbimpl;

import java.util.List;

import org.bson.Document;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.jdbc.RecordStore;
import net.sysaza.utilities.exceptions.NwException;

public class NwDbQueryStatementHighLevelBuilder {
    private final NwDbQueryStatementLowLevelBuilder query;

    public NwDbQueryStatementHighLevelBuilder(final NwContext nwCtx, final String table) throws NwException {
        final List<String> tenants = List.of(nwCtx.getTenant(), nwCtx.getBaseTenant());
        BdmType type = BdmType.TENANT;
        int rank = tenants.size();
        for (final Document def : RecordStore.select(nwCtx.jdbc(), RecordStore.schema(nwCtx, BdmType.TENANTCORE),
                "TableSchemas", null)) {
            final int r = tenants.indexOf(def.getString("nwTenantStripe"));
            if (r >= 0 && r < rank && table.equals(def.getString("TableSchema")) && def.get("BdmType") != null) {
                type = BdmType.valueOf(def.getString("BdmType"));
                rank = r;
            }
        }
        this.query = new NwDbQueryStatementLowLevelBuilder(nwCtx, new NwDbTableTypeEntry(table, type));
    }

    public NwDbQueryStatementHighLevelBuilder setFilterCriteria(final Document filterCriteria) {
        query.setFilterCriteria(filterCriteria);
        return this;
    }

    public NwDbQueryStatementHighLevelBuilder setStreamMode(final boolean streamMode) {
        query.setStreamMode(streamMode);
        return this;
    }

    public NwDbQueryStatementLowLevelBuilder.NwDbQueryStatement build() throws NwException {
        return query.build();
    }
}
