/*
 * Stand-in for the platform's storage of records: each BdmType is an SQL schema (per zone for zone-level types),
 * each table holds nwId (primary key), nwTenantStripe and the record as JSON text.
 */
package net.sysaza.nwdb.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.nwdb.NwSysDBException;
import net.sysaza.utilities.exceptions.NwException;

public final class RecordStore {
    private RecordStore() {
    }

    public static String schema(final NwContext ctx, final BdmType type) {
        return schema(ctx.getZone(), type);
    }

    public static String schema(final String zone, final BdmType type) {
        return (type.isCloudWide() ? type.name() : zone + "_" + type.name()).toUpperCase();
    }

    private static String name(final String schema, final String table) {
        return '"' + schema + "\".\"" + table + '"';
    }

    public static boolean tableExists(final Connection c, final String schema, final String table) throws NwException {
        try (ResultSet rs = c.getMetaData().getTables(null, schema, table, null)) {
            return rs.next();
        } catch (final SQLException ex) {
            throw NwSysDBException.of(ex);
        }
    }

    /** Creates a missing table. H2 commits the open transaction on DDL, so it runs on a connection of its own. */
    public static void createTable(final Connection c, final String schema, final String table) throws NwException {
        if (tableExists(c, schema, table)) {
            return;
        }
        try (Connection ddl = Workspace.connect(c.getMetaData().getURL());
                Statement st = ddl.createStatement()) {
            st.execute("CREATE SCHEMA IF NOT EXISTS \"" + schema + '"');
            st.execute("CREATE TABLE IF NOT EXISTS " + name(schema, table)
                    + " (nwId VARCHAR(64) PRIMARY KEY, nwTenantStripe VARCHAR(128), doc CLOB)");
        } catch (final SQLException ex) {
            throw NwSysDBException.of(ex);
        }
    }

    /** The records of a table, of one tenant or (tenant null) of all; a missing table has none. */
    public static List<Document> select(final Connection c, final String schema, final String table, final String tenant)
            throws NwException {
        final List<Document> records = new ArrayList<>();
        if (!tableExists(c, schema, table)) {
            return records;
        }
        try (PreparedStatement ps = c.prepareStatement("SELECT doc FROM " + name(schema, table)
                + (tenant == null ? "" : " WHERE nwTenantStripe = ?") + " ORDER BY nwId")) {
            if (tenant != null) {
                ps.setString(1, tenant);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    records.add(Document.parse(rs.getString(1)));
                }
            }
        } catch (final SQLException ex) {
            throw NwSysDBException.of(ex);
        }
        return records;
    }

    /** Inserts a record under its nwId, or a new one; the table is created when missing. */
    public static String insert(final Connection c, final String schema, final String table, final String tenant,
            final Document record) throws NwException {
        createTable(c, schema, table);
        Object id = record.get("nwId");
        if (id == null || id.toString().isBlank()) {
            id = UUID.randomUUID().toString();
        }
        record.put("nwId", id.toString());
        if (tenant != null) {
            record.put("nwTenantStripe", tenant);
        }
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + name(schema, table) + " VALUES (?, ?, ?)")) {
            ps.setString(1, id.toString());
            ps.setString(2, record.getString("nwTenantStripe"));
            ps.setString(3, record.toJson());
            ps.executeUpdate();
        } catch (final SQLException ex) {
            throw NwSysDBException.of(ex);
        }
        return id.toString();
    }

    /** Replaces the record stored under the record's nwId. */
    public static int update(final Connection c, final String schema, final String table, final Document record)
            throws NwException {
        if (!tableExists(c, schema, table)) {
            return 0;
        }
        try (PreparedStatement ps = c.prepareStatement("UPDATE " + name(schema, table)
                + " SET doc = ?, nwTenantStripe = ? WHERE nwId = ?")) {
            ps.setString(1, record.toJson());
            ps.setString(2, record.getString("nwTenantStripe"));
            ps.setString(3, String.valueOf(record.get("nwId")));
            return ps.executeUpdate();
        } catch (final SQLException ex) {
            throw NwSysDBException.of(ex);
        }
    }

    public static int delete(final Connection c, final String schema, final String table, final String nwId)
            throws NwException {
        if (!tableExists(c, schema, table)) {
            return 0;
        }
        try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + name(schema, table) + " WHERE nwId = ?")) {
            ps.setString(1, nwId);
            return ps.executeUpdate();
        } catch (final SQLException ex) {
            throw NwSysDBException.of(ex);
        }
    }
}
