/*
 * Exercises NwOperationSupplier on a fresh in-memory context: records inserted through it are
 * committed and then checked for the platform's system fields and for where they are stored.
 * Look-ups are checked with the $nocase and $ne operators, and a find from another tenant is
 * checked to see nothing.
 */
package net.sysaza.quickimport.suppliers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.sysaza.NwDbTestRecords;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.nate.NateRecord;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.NwUserContextBuilder;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.nwdb.jdbc.RecordStore;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** Quick import's inserts and look-ups through the platform's record service. */
class NwOperationSupplierTest {

    /**
     * Field initialisers run once per test instance, so each test gets its own workspace.
     */
    private final NwContext ctx = NwContext.open(Workspace.inMemory());
    private final NwOperationSupplier supplier = new NwOperationSupplier(ctx);

    private NateRecord insert(final String table, final Document doc) {
        return supplier.insert(new NateRecord.Builder().table(table).dataDocument(doc).build());
    }

    private int stored(final BdmType type, final String table) throws Exception {
        return RecordStore.select(ctx.jdbc(), RecordStore.schema(ctx, type), table, null).size();
    }

    /** An insert lands in the table's own BdmType, with the platform's fields; a find keeps to the tenant. */
    @Test
    void insertFillsSystemFieldsAndFindKeepsToTheTenant() throws Exception {
        // Regions is declared TENANTCORE, so its rows must be stored there and not in TENANT;
        // Notes has no schema record at all.
        NwDbTestRecords.insert(ctx, BdmType.TENANTCORE, "TableSchemas",
                new Document("TableSchema", "Regions").append("BdmType", "TENANTCORE"));
        NateRecord inserted = insert("Regions", new Document("Region", "North"));
        insert("Regions", new Document("Region", "South"));
        NateRecord note = insert("Notes", new Document());
        // Commits before the stored rows are counted through RecordStore.
        ctx.commit();

        Document doc = inserted.getDataDocument();
        assertNotNull(inserted.getNwId());
        // The test expects the default context's tenant and user, tenant1 and admin, to be stamped
        // on the record.
        assertEquals("tenant1", doc.getString("nwTenantStripe"));
        assertEquals("admin", doc.getString("nwCreatedByUser"));
        assertNotNull(doc.getString("nwCreatedDate"));
        // On insert, the created date and the last-modified date are equal.
        assertEquals(doc.getString("nwCreatedDate"), doc.getString("nwLastModifiedDate"));
        assertEquals(2, stored(BdmType.TENANTCORE, "Regions"));
        assertEquals(0, stored(BdmType.TENANT, "Regions"));

        assertEquals(inserted.getNwId(),
                supplier.find("Regions", new Document("Region", new Document("$nocase", "north"))).getNwId());
        assertEquals("South", supplier.find("Regions", new Document("Region", new Document("$ne", "North")))
                .getDataDocument().getString("Region"));
        // The same user, switched to tenant2.
        NwContext other = new NwUserContextBuilder(ctx.getUser()).setTenant("tenant2").build();
        // A find by nwId from tenant2 returns null, while the same find from tenant1 still finds
        // the record.
        assertNull(new NwOperationSupplier(other).find("Notes", note.getNwId()));
        assertNotNull(supplier.find("Notes", note.getNwId()));
    }
}
