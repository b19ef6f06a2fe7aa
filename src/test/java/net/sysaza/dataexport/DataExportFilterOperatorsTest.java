/*
 * Builds three Orders records once. For each row of filters(), it merges the and, or and workflow
 * lists into one query with DataExportFilterHandler.createCombinationQuery and runs that query on
 * the tenant Orders table. It compares the nwId values found, joined by commas, with the expected
 * string. The records are shared by every case, and no case changes them.
 */
package net.sysaza.dataexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.sysaza.NwDbTestRecords;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwDbQueryResultSet;
import net.sysaza.nwdb.nwdbimpl.NwDbQueryStatementLowLevelBuilder;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** The filter forms that DataExportFilterHandler builds (and/or/workflow lists combined under $and) find the right records. */
class DataExportFilterOperatorsTest {
    private static NwContext ctx;

    @BeforeAll
    static void records() throws Exception {
        ctx = NwContext.open(Workspace.inMemory());
        // Only o3 has a Note, o2 has two tags and o3 has none; the $empty, $notempty, $multi and
        // $multini cases rest on these differences.
        NwDbTestRecords.insert(ctx, BdmType.TENANT, "Orders",
                order("o1", "Alpha", 10, "USD", "Open", List.of("red"), "2024-01-15", "Approved"),
                order("o2", "Beta", 25.5, "EUR", "Closed", List.of("blue", "red"), "2024-07-01", "Draft"),
                order("o3", "alphabet", 40, "USD", "Open", List.of(), "2024-03-10", "Approved").append("Note", "rush"));
    }

    private static Document order(final String id, final String name, final Number amount, final String currency,
            final String status, final List<String> tags, final String due, final String state) {
        // Stores the amount twice, plainly as Amount and inside Total as CurrencyValue, so the
        // same number can be reached by a plain field or by the $ex_Total:CurrencyValue path. Due
        // becomes midnight UTC of the given day.
        return new Document("nwId", id).append("Name", name)
                .append("Total", new Document("CurrencyValue", amount).append("CurrencyCode", currency))
                .append("Amount", amount).append("Status", status).append("Tags", tags)
                .append("Due", Date.from(LocalDate.parse(due).atStartOfDay(ZoneOffset.UTC).toInstant()))
                .append("znwWorkflowInstance", new Document("WorkflowCurrentState", state));
    }

    /**
     * Each row holds the and list, the or list, the workflow list and the expected ids. Since
     * found is not sorted, the expected ids are written in insertion order o1, o2, o3.
     */
    static Stream<Arguments> filters() {
        // Worked cases: empty lists match all three records. No record is both Approved and Draft,
        // so the result o1,o3 shows that workflow entries act as alternatives. Amount $gt 10
        // excludes o1's 10, while the string "40" still admits o3's 40. $like "lph" finds text
        // anywhere, "a%t" matches only lower-case "alphabet", and $nocase "alpha" matches "Alpha"
        // but not "alphabet". A missing Note counts as empty, and $multini keeps o3, whose tag
        // list is empty.
        return Stream.of(
                Arguments.of(List.of(new Document("Status", "Open")), List.of(), List.of(), "o1,o3"),
                Arguments.of(List.of(), List.of(), List.of(), "o1,o2,o3"),
                Arguments.of(List.of(new Document("Status", "Open")), List.of(), List.of(
                        new Document("$ex_znwWorkflowInstance:WorkflowCurrentState", "Approved"),
                        new Document("$ex_znwWorkflowInstance:WorkflowCurrentState", "Draft")), "o1,o3"),
                Arguments.of(List.of(), List.of(), List.of(
                        new Document("$ex_znwWorkflowInstance:WorkflowCurrentState", "Draft")), "o2"),
                Arguments.of(List.of(new Document("Status", new Document("$ne", "Open"))), List.of(), List.of(), "o2"),
                Arguments.of(List.of(), List.of(new Document("Name", "Beta"), new Document("Amount", 40)), List.of(), "o2,o3"),
                Arguments.of(List.of(new Document("nwId", new Document("$in", List.of("o1", "o3", "x")))), List.of(), List.of(), "o1,o3"),
                Arguments.of(List.of(new Document("Amount", new Document("$gt", 10)),
                        new Document("Amount", new Document("$le", "40"))), List.of(), List.of(), "o2,o3"),
                Arguments.of(List.of(new Document("Amount", new Document("$ge", 10)),
                        new Document("Amount", new Document("$lt", 25.5))), List.of(), List.of(), "o1"),
                Arguments.of(List.of(new Document("Due", new Document("$lt", "2024-06-01"))), List.of(), List.of(), "o1,o3"),
                Arguments.of(List.of(new Document("$ex_Total:CurrencyValue", new Document("$ge", 25))), List.of(), List.of(), "o2,o3"),
                Arguments.of(List.of(new Document("$ex_Total:CurrencyCode", "USD")), List.of(), List.of(), "o1,o3"),
                Arguments.of(List.of(new Document("Name", new Document("$like", "lph"))), List.of(), List.of(), "o1,o3"),
                Arguments.of(List.of(new Document("Name", new Document("$like", "a%t"))), List.of(), List.of(), "o3"),
                Arguments.of(List.of(new Document("Name", new Document("$like", "A%").append("$nocase", true))), List.of(), List.of(), "o1,o3"),
                Arguments.of(List.of(new Document("Name", new Document("$nocase", "alpha"))), List.of(), List.of(), "o1"),
                Arguments.of(List.of(new Document("Note", new Document("$empty", ""))), List.of(), List.of(), "o1,o2"),
                Arguments.of(List.of(new Document("Note", new Document("$notempty", null))), List.of(), List.of(), "o3"),
                Arguments.of(List.of(new Document("Tags", new Document("$multi", List.of("red")))), List.of(), List.of(), "o1,o2"),
                Arguments.of(List.of(new Document("Tags", new Document("$multini", List.of("red")))), List.of(), List.of(), "o3"));
    }

    @ParameterizedTest
    @MethodSource("filters")
    void filterFindsTheMatchingRecords(final List<Document> and, final List<Document> or,
            final List<Document> workflow, final String expected) throws Exception {
        // The handler's output is used directly as the filter criteria below, so each case covers
        // both building and running the query.
        final Document query = DataExportFilterHandler.createCombinationQuery(and, or, workflow, new Document());
        final List<String> found = new ArrayList<>();
        try (NwDbConnection conn = NwDbConnection.getConnection(ctx, BdmType.TENANT);
                NwDbQueryResultSet rs = new NwDbQueryStatementLowLevelBuilder(ctx, Map.entry("Orders", BdmType.TENANT))
                        .setFilterCriteria(query).build().execute(conn)) {
            // Collects ids in the order the result set returns them; the expected strings assume
            // that order.
            rs.forEachRemaining(r -> found.add(r.getString("nwId")));
        }
        assertEquals(expected, String.join(",", found));
    }
}
