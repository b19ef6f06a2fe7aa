/*
 * Stand-in for the platform's low-level insert builder: stores the record in its table under the given nwId (or a
 * new one), stamped with the context's tenant; an existing nwId raises NwSysDBException DUPLICATE_KEY. The stand-in
 * has no NATE processing to skip.
 */
package net.sysaza.nwdb.nwdbimpl;

import java.util.Map;

import org.bson.Document;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwDbInsertResult;
import net.sysaza.nwdb.jdbc.RecordStore;
import net.sysaza.utilities.exceptions.NwException;

public class NwDbInsertStatementLowLevelBuilder {
    private final NwContext nwCtx;
    private final Map.Entry<String, BdmType> tableEntry;
    private final Document insertDoc;
    private String nwId;

    public NwDbInsertStatementLowLevelBuilder(final NwContext nwCtx, final Map.Entry<String, BdmType> tableEntry,
            final Document insertDoc) {
        this.nwCtx = nwCtx;
        this.tableEntry = tableEntry;
        this.insertDoc = insertDoc;
    }

    public NwDbInsertStatementLowLevelBuilder setNwId(final String nwId) {
        this.nwId = nwId;
        return this;
    }

    public NwDbInsertStatementLowLevelBuilder setSkipNateProcessing(final boolean skipNateProcessing) {
        return this;
    }

    public NwDbInsertStatementLowLevelBuilder.NwDbInsertStatement build() throws NwException {
        if (nwId != null) {
            insertDoc.put("nwId", nwId);
        }
        return conn -> {
            RecordStore.insert(conn.jdbc(), RecordStore.schema(nwCtx, tableEntry.getValue()), tableEntry.getKey(),
                    nwCtx.getTenant(), insertDoc);
            return new NwDbInsertResult(1);
        };
    }

    public interface NwDbInsertStatement {
        NwDbInsertResult execute(NwDbConnection conn) throws NwException;
    }
}
