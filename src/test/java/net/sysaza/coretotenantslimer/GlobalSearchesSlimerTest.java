/*
 * Seeds an in-memory workspace with one application and a core GlobalSearches record that holds
 * three saved search entries. It then runs the core-to-tenant global searches method twice on the
 * same context. Finally it reads every tenant Searches row back as name plus key and compares the
 * sorted list.
 */
package net.sysaza.coretotenantslimer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sysaza.NwDbTestRecords;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod.MethodType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.nwdbimpl.NwDbQueryStatementLowLevelBuilder;
import net.sysaza.nwdb.nwdbimpl.NwDbTableTypeEntry;

import org.bson.Document;
import org.junit.jupiter.api.Test;

class GlobalSearchesSlimerTest {

    /**
     * Each saved search moved to the tenant (two equal ones too) gets the next automatic number of Searches.SearchKey
     * of the platform's own Searches definition; a re-run adds none.
     */
    @Test
    void savedSearchesGetTheNextAutomaticNumbers() throws Exception {
        NwContext ctx = NwContext.open(Workspace.inMemory());
        // The GlobalSearches record below is tied to this application because its GlobalSearchKey
        // matches the ApplicationName "App1".
        NwDbTestRecords.insert(ctx, BdmType.TENANTCORE, "Applications",
                new Document("ApplicationName", "App1").append("TableSchema", "Customer"));
        NwDbTestRecords.insert(ctx, BdmType.COREADMIN, "GlobalSearches", new Document("GlobalSearchKey", "App1")
                .append("GlobalSearchValue", new Document("data", List.of(
                        new Document("label", "Open").append("data", "{\"Status\":\"Open\"}"),
                        new Document("label", "Closed").append("data", "{\"Status\":\"Closed\"}"),
                        new Document("label", "Open").append("data", "{\"Status\":\"Open\"}")))));

        CoreToTenantSlimer slimer = new CoreToTenantSlimer();
        slimer.execute(MethodType.CORE_TO_TENANT_GLOBAL_SEARCHES, ctx, new Document());
        // The second run uses the same context, so any search it added would show up as a fourth
        // string in the assertion below.
        slimer.execute(MethodType.CORE_TO_TENANT_GLOBAL_SEARCHES, ctx, new Document());

        NwDbTableTypeEntry searches = new NwDbTableTypeEntry("Searches", BdmType.TENANT);
        try (var conn = NwDbConnection.getConnection(ctx, BdmType.TENANT);
                var result = new NwDbQueryStatementLowLevelBuilder(ctx, searches).build().execute(conn)) {
            List<String> keys = new ArrayList<>();
            while (result.hasNext()) {
                Document search = result.next();
                // Joins the name with the key, so the entries Open, Closed, Open, numbered 1, 2
                // and 3 in that order, read "Open1", "Closed2" and "Open3".
                keys.add(search.getString("SearchName") + search.get("SearchKey"));
            }
            // Sorting makes the check independent of the order in which the query returns rows.
            Collections.sort(keys);
            assertEquals(List.of("Closed2", "Open1", "Open3"), keys); // two equal searches: two rows
        }
    }
}
