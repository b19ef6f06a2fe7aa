/*
 * Stand-in for the platform's high-level query builder: a query on a table by name, in the BdmType of the table's
 * definition as the record service finds it (MetadataStore.storageDefinition), TENANT when it has none.
 */
package net.sysaza.nwdb.nwdbimpl;

import org.bson.Document;

import net.sysaza.dataaccess.MetadataStore;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public class NwDbQueryStatementHighLevelBuilder {
    private final NwDbQueryStatementLowLevelBuilder query;

    public NwDbQueryStatementHighLevelBuilder(final NwContext nwCtx, final String table) throws NwException {
        this.query = new NwDbQueryStatementLowLevelBuilder(nwCtx, new NwDbTableTypeEntry(table,
                MetadataStore.bdmType(MetadataStore.storageDefinition(nwCtx, table))));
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
