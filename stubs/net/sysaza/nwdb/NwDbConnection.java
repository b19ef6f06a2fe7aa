/*
 * Stand-in for the platform's NwDbConnection: a JDBC connection to the workspace database. getConnection shares the
 * context's cached connection (its transaction; closing it leaves the context's connection open);
 * getUncachedConnection opens its own connection with its own transaction (rolled back on close unless committed).
 * rollback() goes back to the save point set by setSavePoint(), else rolls back the whole transaction.
 */
package net.sysaza.nwdb;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public class NwDbConnection implements AutoCloseable {
    private final NwContext ctx;
    private final BdmType bdmType;
    private final Connection jdbc;
    /** Whether this connection is its own (not the context's cached one). */
    private final boolean own;
    private Savepoint savePoint;

    protected NwDbConnection(final NwContext ctx, final BdmType bdmType, final Connection jdbc, final boolean own) {
        this.ctx = ctx;
        this.bdmType = bdmType;
        this.jdbc = jdbc;
        this.own = own;
    }

    public static NwDbConnection getConnection(final NwContext nwCtx, final BdmType bdmType) throws NwException {
        return new NwDbConnection(nwCtx, bdmType, nwCtx.jdbc(), false);
    }

    public static NwDbConnection getUncachedConnection(final NwContext nwCtx, final BdmType bdmType) throws NwException {
        final Connection c = nwCtx.getWorkspace().newJdbcConnection();
        try {
            c.setAutoCommit(false);
        } catch (final SQLException ex) {
            throw NwSysDBException.of(ex);
        }
        return new NwDbConnection(nwCtx, bdmType, c, true);
    }

    public NwContext getCtx() {
        return ctx;
    }

    /** The JDBC connection, for the builders and the record service. */
    public Connection jdbc() {
        return jdbc;
    }

    public BdmType getBdmType() {
        return bdmType;
    }

    public void setSavePoint() throws NwException {
        try {
            savePoint = jdbc.setSavepoint();
        } catch (final SQLException ex) {
            throw NwSysDBException.of(ex);
        }
    }

    public void rollback() throws NwException {
        try {
            if (savePoint != null) {
                jdbc.rollback(savePoint);
            } else if (own) {
                jdbc.rollback();
            } else {
                ctx.rollback("connection rollback");
            }
        } catch (final SQLException ex) {
            throw NwSysDBException.of(ex);
        }
    }

    public void commit() throws NwException {
        savePoint = null;
        if (!own) {
            ctx.commit();
            return;
        }
        try {
            if (!jdbc.getAutoCommit()) {
                jdbc.commit();
            }
        } catch (final SQLException ex) {
            throw NwSysDBException.of(ex);
        }
    }

    /** Closes an own connection, rolling back what is not committed; the context's connection stays open. */
    @Override
    public void close() throws NwException {
        if (!own) {
            return;
        }
        try {
            if (!jdbc.isClosed()) {
                if (!jdbc.getAutoCommit()) {
                    jdbc.rollback();
                }
                jdbc.close();
            }
        } catch (final SQLException ex) {
            throw NwSysDBException.of(ex);
        }
    }
}
