/* Stand-in for the platform's NwDbJDBCDataDefinition: whether a table exists in its BdmType's schema, and creating it. */
package net.sysaza.nwdb.jdbc;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.utilities.exceptions.NwException;

public class NwDbJDBCDataDefinition implements AutoCloseable {
    private final NwDbConnection connection;
    private final String tableName;
    private final String schema;

    public NwDbJDBCDataDefinition(final NwDbConnection connection, final String tableName, final BdmType bdmType)
            throws NwException {
        this.connection = connection;
        this.tableName = tableName;
        this.schema = RecordStore.schema(connection.getCtx(), bdmType);
    }

    public boolean tableExists() throws NwException {
        return RecordStore.tableExists(connection.jdbc(), schema, tableName);
    }

    public void createTable() throws NwException {
        RecordStore.createTable(connection.jdbc(), schema, tableName);
    }

    @Override
    public void close() throws NwException {
        // nothing held
    }
}
