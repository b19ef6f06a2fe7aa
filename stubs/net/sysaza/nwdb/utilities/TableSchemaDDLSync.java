/*
 * Stand-in for the platform's TableSchemaDDLSync: creates the SQL table that a table definition (record of
 * TableSchemas: "TableSchema" name, "BdmType", default TENANT) describes. The stand-in keeps no indexes, so
 * refreshing them has nothing to do.
 */
package net.sysaza.nwdb.utilities;

import org.bson.Document;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.jdbc.RecordStore;
import net.sysaza.utilities.exceptions.NwException;

public class TableSchemaDDLSync {
    public static void createTable(final NwContext nwCtx, final Document tableSchemaDoc, final NwDbConnection conn)
            throws NwException {
        final String type = tableSchemaDoc.getString("BdmType");
        RecordStore.createTable(conn.jdbc(), RecordStore.schema(nwCtx, type == null ? BdmType.TENANT : BdmType.valueOf(type)),
                tableSchemaDoc.getString("TableSchema"));
    }

    public static void refreshIndexes(final NwContext nwCtx, final Document oldTableSchemaDoc,
            final Document tableSchemaDoc, final NwDbConnection conn, final boolean flag) throws NwException {
        // no indexes in the stand-in
    }
}
