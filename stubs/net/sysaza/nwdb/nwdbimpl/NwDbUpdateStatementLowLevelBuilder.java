/*
 * Stand-in for the platform's low-level update builder: changes the records of the context's tenant chosen by nwId or
 * by a filter (values converted to the field-type map's types). Patch mode (the default) merges the given fields into
 * each stored record; otherwise the given record replaces it, keeping its nwId and nwTenantStripe.
 */
package net.sysaza.nwdb.nwdbimpl;

import java.util.Map;

import org.bson.Document;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwDbUpdateResult;
import net.sysaza.nwdb.jdbc.RecordStore;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.exceptions.NwException;

public class NwDbUpdateStatementLowLevelBuilder {
    private final NwContext nwCtx;
    private final Map.Entry<String, BdmType> tableEntry;
    private final Document updateDoc;
    private Document filter = new Document();
    private boolean patchMode = true;

    public NwDbUpdateStatementLowLevelBuilder(final NwContext nwCtx, final Map.Entry<String, BdmType> tableEntry,
            final Document updateDoc) {
        this.nwCtx = nwCtx;
        this.tableEntry = tableEntry;
        this.updateDoc = updateDoc;
    }

    public NwDbUpdateStatementLowLevelBuilder setNwIdFilterCriteria(final String nwId) {
        this.filter = new Document("nwId", nwId);
        return this;
    }

    public NwDbUpdateStatementLowLevelBuilder setFilterCriteriaAndFieldMap(final Document filterCriteria,
            final Map<String, NwDataFieldType> fieldTypeMap) {
        this.filter = NwDbQueryStatementLowLevelBuilder.typed(filterCriteria,
                fieldTypeMap == null ? Map.of() : fieldTypeMap);
        return this;
    }

    public NwDbUpdateStatementLowLevelBuilder setPatchMode(final boolean patchMode) {
        this.patchMode = patchMode;
        return this;
    }

    public NwDbUpdateStatementLowLevelBuilder.NwDbUpdateStatement build() throws NwException {
        final Document where = filter;
        final boolean patch = patchMode;
        return conn -> {
            final String schema = RecordStore.schema(nwCtx, tableEntry.getValue());
            long updated = 0;
            for (final Document stored : NwDbQueryStatementLowLevelBuilder.find(nwCtx, conn.jdbc(), tableEntry, where,
                    false)) {
                final Document record = patch ? stored : new Document();
                updateDoc.forEach(record::put);
                record.put("nwId", stored.get("nwId"));
                record.put("nwTenantStripe", stored.get("nwTenantStripe"));
                updated += RecordStore.update(conn.jdbc(), schema, tableEntry.getKey(), record);
            }
            return new NwDbUpdateResult(updated);
        };
    }

    public interface NwDbUpdateStatement {
        NwDbUpdateResult execute(NwDbConnection conn) throws NwException;
    }
}
