/*
 * Stand-in for the platform's AutomaticNumberDefinition: a counter per tenant, table and data item, kept in the
 * TENANTCORE table AutomaticNumbers (records {TableSchema, DataItem, LastNumber}, nwId "<tenant>/<table>/<item>").
 * The counter row is read with a row lock and written in the caller's transaction; the first number is 1.
 */
package net.sysaza.dataaccess.autofields;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.bson.Document;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwSysDBException;
import net.sysaza.nwdb.jdbc.RecordStore;
import net.sysaza.utilities.exceptions.NwException;

public class AutomaticNumberDefinition {
    private static final String COUNTERS = "AutomaticNumbers";

    private final String table;
    private final String dataItem;

    AutomaticNumberDefinition(final String table, final String dataItem) {
        this.table = table;
        this.dataItem = dataItem;
    }

    public int incrementAndGet(final NwContext nwCtx) throws NwException {
        final Connection c = nwCtx.jdbc();
        final String schema = RecordStore.schema(nwCtx, BdmType.TENANTCORE);
        RecordStore.createTable(c, schema, COUNTERS);
        final String id = nwCtx.getTenant() + "/" + table + "/" + dataItem;
        Document counter = null;
        try (PreparedStatement ps = c.prepareStatement(
                "SELECT doc FROM \"" + schema + "\".\"" + COUNTERS + "\" WHERE nwId = ? FOR UPDATE")) {
            ps.setString(1, id);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    counter = Document.parse(rs.getString(1));
                }
            }
        } catch (final SQLException ex) {
            throw NwSysDBException.of(ex);
        }
        if (counter == null) {
            RecordStore.insert(c, schema, COUNTERS, nwCtx.getTenant(), new Document("nwId", id)
                    .append("TableSchema", table).append("DataItem", dataItem).append("LastNumber", 1));
            return 1;
        }
        final int next = ((Number) counter.get("LastNumber")).intValue() + 1;
        counter.put("LastNumber", next);
        RecordStore.update(c, schema, COUNTERS, counter);
        return next;
    }
}
