/*
 * Tests the CoreToTenantSlimer methods that copy a tenant's records from the COREADMIN store into
 * its TENANT store, and the TenantInsert that writes them. Each test opens a fresh in-memory
 * workspace whose context tenant is tenant1 and seeds records with NwDbTestRecords, often for
 * tenant2 as well. It then runs the slimer and checks the report lines and the tenant rows read
 * back through RecordStore.
 */
package net.sysaza.coretotenantslimer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Statement;
import java.util.List;

import net.sysaza.NwDbTestRecords;
import net.sysaza.coretotenantslimer.configs.DataImportRunsConfig;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod.MethodType;
import net.sysaza.dataimport.utils.DataImportDbUtils;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.NwUserContextBuilder;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.nwdb.NwSysDBException;
import net.sysaza.nwdb.jdbc.RecordStore;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CoreToTenantSlimerTest {
    private NwContext ctx;

    @BeforeEach
    void context() {
        // A new in-memory workspace per test keeps tests from seeing each other's records.
        ctx = NwContext.open(Workspace.inMemory());
    }

    /** The slimer moves the tenant's core runs (read across tenants, filtered by stripe) and skips those already there. */
    @Test
    void slimerCopiesTheTenantsCoreRecordsAndSkipsDuplicates() throws Exception {
        final NwContext other = new NwUserContextBuilder(ctx.getUser()).setTenant("tenant2").build();
        NwDbTestRecords.insert(ctx, BdmType.COREADMIN, "DataImportRuns",
                new Document("nwId", "a"), new Document("nwId", "b"), new Document("nwId", "c"));
        // Only a, b and c belong to tenant1; d is seeded to show that the other tenant's rows stay
        // behind.
        NwDbTestRecords.insert(other, BdmType.COREADMIN, "DataImportRuns", new Document("nwId", "d"));
        // b is already in the tenant table, so the run finds 3 and transfers 2 (a and c), and
        // because the table exists no "Created table" line is reported.
        NwDbTestRecords.insert(ctx, BdmType.TENANT, "DataImportRuns", new Document("nwId", "b"));

        final Document out = new CoreToTenantSlimer().execute(MethodType.CORE_TO_TENANT_DATA_IMPORT_RUNS, ctx, new Document());

        assertEquals(List.of("Found 3 records and transferred 2 to tenant tenant1."), out.getList("report", String.class));
        assertNotNull(DataImportDbUtils.getRunDocument(ctx, "c"));
        assertNull(DataImportDbUtils.getRunDocument(ctx, "d"));
    }

    /** rollBack goes back to the save point; commit keeps the rest; closing uncommitted work drops it. */
    @Test
    void rollbackReturnsToTheSavePoint() throws Exception {
        try (TenantInsert insert = new TenantInsert(ctx, new DataImportRunsConfig())) {
            insert.insert(new Document("nwId", "kept"));
            insert.setSavePoint();
            insert.insert(new Document("nwId", "undone"));
            insert.rollBack();
            insert.commit();
        }
        try (TenantInsert insert = new TenantInsert(ctx, new DataImportRunsConfig())) {
            insert.insert(new Document("nwId", "uncommitted"));
        }
        // Read back through DataImportDbUtils after both inserts are closed, so the checks see
        // only what was committed.
        assertNotNull(DataImportDbUtils.getRunDocument(ctx, "kept"));
        assertNull(DataImportDbUtils.getRunDocument(ctx, "undone"));
        assertNull(DataImportDbUtils.getRunDocument(ctx, "uncommitted"));
    }

    @Test
    void insertingAnExistingNwIdIsDuplicateKey() throws Exception {
        try (TenantInsert insert = new TenantInsert(ctx, new DataImportRunsConfig())) {
            // The first insert reports 1; the second with the same nwId throws NwException with
            // NwSysDBException's DUPLICATE_KEY instead of being skipped.
            assertEquals(1, insert.insert(new Document("nwId", "r1")));
            assertEquals(NwSysDBException.ErrorCode.DUPLICATE_KEY,
                    assertThrows(NwException.class, () -> insert.insert(new Document("nwId", "r1"))).getErrorCode());
        }
    }

    /** Each plain copy creates the missing tenant table, moves only the context tenant's rows, and a re-run moves none. */
    @ParameterizedTest
    @CsvSource({"CORE_TO_TENANT_DATA_IMPORT_RUNS, DataImportRuns", "CORE_TO_TENANT_DATA_EXPORT_RUNS, DataExportRuns",
            "CORE_TO_TENANT_XREF, AttachmentsCrossReference"})
    void eachMethodCreatesTheTableAndCopiesOnce(final MethodType type, final String table) throws Exception {
        // For tenant1, a carries an extra numeric Field to show that fields pass through
        // unchanged; c below belongs to tenant2 and must not be copied.
        NwDbTestRecords.insert(ctx, BdmType.COREADMIN, table, new Document("nwId", "a").append("Field", 1),
                new Document("nwId", "b"));
        NwDbTestRecords.insert(new NwUserContextBuilder(ctx.getUser()).setTenant("tenant2").build(), BdmType.COREADMIN,
                table, new Document("nwId", "c"));
        final CoreToTenantSlimer slimer = new CoreToTenantSlimer();

        // On the first run the tenant table does not exist yet, so it is created and both tenant1
        // rows move.
        assertEquals(List.of("Created table " + table + " for tenant tenant1",
                "Found 2 records and transferred 2 to tenant tenant1."),
                slimer.execute(type, ctx, new Document()).getList("report", String.class));
        // The second run finds the same 2 rows, but their nwIds already exist in the tenant table,
        // so 0 move.
        assertEquals(List.of("Found 2 records and transferred 0 to tenant tenant1."),
                slimer.execute(type, ctx, new Document()).getList("report", String.class));
        // Each copied row gains nwTenantStripe set to the tenant; the JSON strings also fix the
        // key order.
        assertEquals(List.of("{\"nwId\": \"a\", \"Field\": 1, \"nwTenantStripe\": \"tenant1\"}",
                "{\"nwId\": \"b\", \"nwTenantStripe\": \"tenant1\"}"), tenantRecords(table));
    }

    /** A row that the tenant table refuses (a check on nwId) is reported and rolled back; the rows around it commit. */
    @Test
    void aFailedRowIsRolledBackAndTheOthersCommit() throws Exception {
        // The tenant table is created by hand with a CHECK that rejects nwId 'b', so the slimer
        // finds it present and writes no "Created table" line.
        final String schema = RecordStore.schema(ctx, BdmType.TENANT);
        try (Statement st = ctx.jdbc().createStatement()) {
            st.execute("CREATE SCHEMA IF NOT EXISTS \"" + schema + "\"");
            // Quoted names keep their exact case, matching the schema RecordStore computes and the
            // table name the slimer uses.
            st.execute("CREATE TABLE \"" + schema + "\".\"DataExportRuns\" (nwId VARCHAR(64) PRIMARY KEY CHECK (nwId <> 'b'),"
                    + " nwTenantStripe VARCHAR(128), doc CLOB)");
        }
        NwDbTestRecords.insert(ctx, BdmType.COREADMIN, "DataExportRuns", new Document("nwId", "a"),
                new Document("nwId", "b"), new Document("nwId", "c"));

        final List<String> report = new CoreToTenantSlimer()
                .execute(MethodType.CORE_TO_TENANT_DATA_EXPORT_RUNS, ctx, new Document()).getList("report", String.class);

        assertTrue(report.get(0).startsWith("Insert failed for a record: "), report.toString());
        assertEquals("Found 3 records and transferred 2 to tenant tenant1.", report.get(1));
        assertEquals(2, tenantRecords("DataExportRuns").size());
    }

    /**
     * A saved search becomes a Searches row with its application's table; default and unnamed searches are left out,
     * one whose query is not text is reported, an unknown application's are dropped; a re-run adds none; the table
     * comes from the calling tenant's application.
     */
    @Test
    void globalSearchesBecomeSearches() throws Exception {
        // App1 maps to Customers for tenant1; the TableSchema of each migrated search comes from
        // this lookup.
        NwDbTestRecords.insert(ctx, BdmType.TENANTCORE, "Applications",
                new Document("ApplicationName", "App1").append("TableSchema", "Customers"));
        // Of g1's four entries only Open is valid: Dflt is a default, the third has no label, and
        // Bad's data is a document instead of JSON text.
        NwDbTestRecords.insert(ctx, BdmType.COREADMIN, "GlobalSearches", new Document("nwId", "g1")
                .append("GlobalSearchKey", "App1").append("nwCreatedByUser", "ann")
                .append("GlobalSearchValue", new Document("data", List.of(
                        new Document("label", "Open").append("data", "{\"Status\": \"Open\"}").append("sort", "-Date")
                                .append("global", true).append("default", false)
                                .append("pivotState", new Document("rows", List.of("Status"))),
                        new Document("label", "Dflt").append("data", "{}").append("default", true),
                        new Document("data", "{}"),
                        new Document("label", "Bad").append("data", new Document("Status", "x"))))),
                new Document("nwId", "g2").append("GlobalSearchKey", "NoSuchApp")
                        .append("GlobalSearchValue", new Document("data", List.of(new Document("label", "Lost")))));
        final CoreToTenantSlimer slimer = new CoreToTenantSlimer();

        final List<String> report = slimer.execute(MethodType.CORE_TO_TENANT_GLOBAL_SEARCHES, ctx, new Document())
                .getList("report", String.class);
        // There are three lines: the second is Bad's mapping failure, and the third's "Found 1"
        // counts the one search that mapped, not the two core records or g1's four entries.
        assertEquals(3, report.size(), report.toString());
        assertTrue(report.get(1).startsWith("Record failed to be mapped. Cause -> "));
        assertEquals("Found 1 records and transferred 1 to tenant tenant1.", report.get(2));
        // The row's nwId is g1 plus the entry's index 0. label, sort, global and default become
        // SearchName, SearchSort, GlobalSearch and DefaultSearch, and the query string is parsed
        // into a document. pivotState is wrapped in SearchUIState, and nwCreatedByUser carries
        // over from the core record.
        assertEquals(List.of("{\"nwTenantStripe\": \"tenant1\", \"nwId\": \"g1-0\", \"SearchName\": \"Open\", "
                + "\"SearchQuery\": {\"Status\": \"Open\"}, \"SearchSort\": \"-Date\", \"GlobalSearch\": true, "
                + "\"DefaultSearch\": false, \"SearchUIState\": {\"pivotState\": {\"rows\": [\"Status\"]}}, "
                + "\"ApplicationName\": \"App1\", \"nwCreatedDate\": null, \"nwCreatedByUser\": \"ann\", "
                + "\"nwLastModifiedDate\": null, \"nwLastModifiedByUser\": null, \"User\": \"\", "
                + "\"TableSchema\": \"Customers\", \"SearchKey\": 1}"), tenantRecords("Searches"));
        // A second run finds the same search but transfers none, since g1-0 already exists.
        assertEquals("Found 1 records and transferred 0 to tenant tenant1.", slimer.execute(
                MethodType.CORE_TO_TENANT_GLOBAL_SEARCHES, ctx, new Document()).getList("report", String.class).get(1));

        final NwContext other = new NwUserContextBuilder(ctx.getUser()).setTenant("tenant2").build();
        NwDbTestRecords.insert(other, BdmType.TENANTCORE, "Applications",
                new Document("ApplicationName", "App1").append("TableSchema", "Clients"));
        NwDbTestRecords.insert(other, BdmType.COREADMIN, "GlobalSearches", new Document("nwId", "g3")
                .append("GlobalSearchKey", "App1").append("GlobalSearchValue", new Document("data", List.of(
                        new Document("label", "Mine").append("data", "{}")))));
        slimer.execute(MethodType.CORE_TO_TENANT_GLOBAL_SEARCHES, other, new Document());
        // tenant2's own Applications map App1 to Clients, so its Searches row gets Clients rather
        // than tenant1's Customers.
        assertEquals("Clients", RecordStore.select(other.jdbc(), RecordStore.schema(other, BdmType.TENANT), "Searches",
                "tenant2").get(0).getString("TableSchema"));
    }

    /** The tenant table's records of the context's tenant, as JSON. */
    private List<String> tenantRecords(final String table) throws NwException {
        // Filtered by the context tenant, so tenant2's copies do not appear here; Document.toJson
        // keeps insertion order, which the JSON assertions depend on.
        return RecordStore.select(ctx.jdbc(), RecordStore.schema(ctx, BdmType.TENANT), table, ctx.getTenant()).stream()
                .map(Document::toJson).toList();
    }
}
