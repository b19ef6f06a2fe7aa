/*
 * Writes test records straight into one store for the context's tenant, through one connection per
 * call.
 */
package net.sysaza;

import java.util.Map;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.nwdbimpl.NwDbInsertStatementLowLevelBuilder;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;

/** Test data: stores records for the context's tenant and commits them. */
public final class NwDbTestRecords {
    private NwDbTestRecords() {
    }

    public static void insert(final NwContext nwCtx, final BdmType type, final String table, final Document... records)
            throws NwException {
        final NwDbConnection conn = NwDbConnection.getConnection(nwCtx, type);
        for (final Document record : records) {
            new NwDbInsertStatementLowLevelBuilder(nwCtx, Map.entry(table, type), record).build().execute(conn);
        }
        // There is one commit after all inserts: if any insert throws, the commit is skipped and
        // the call's records are left uncommitted.
        conn.commit();
    }
}
