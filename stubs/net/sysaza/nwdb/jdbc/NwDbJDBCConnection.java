/* Stand-in for the platform's NwDbJDBCConnection: an own JDBC connection to the database that dbDetails name ("url"). */
package net.sysaza.nwdb.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import org.bson.Document;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwSysDBException;
import net.sysaza.utilities.exceptions.NwException;

public class NwDbJDBCConnection extends NwDbConnection {
    public NwDbJDBCConnection(final NwContext nwCtx, final Document dbDetails, final boolean autoCommit)
            throws NwException {
        super(nwCtx, null, open(dbDetails.getString("url"), autoCommit), true);
    }

    private static Connection open(final String url, final boolean autoCommit) throws NwException {
        try {
            final Connection c = Workspace.connect(url);
            c.setAutoCommit(autoCommit);
            return c;
        } catch (final SQLException ex) {
            throw NwSysDBException.of(ex);
        }
    }
}
