/*
 * Loads the example setup into a fresh in-memory workspace and builds a DataExportListView from a
 * parsed request whose query feeds a QueryGenerator. It writes the view to a byte buffer and
 * compares the UTF-8 text with the expected CSV. Two tests read request files from the example
 * folder; the third edits the setup text and passes its request inline.
 */
package net.sysaza.dataexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.sysaza.authentication.JwtTokenHandler;
import net.sysaza.dataaccess.QueryGenerator;
import net.sysaza.host.Main;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.Workspace;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** The list-view CSV download as the start's listview command makes it, on examples/dataexport/listview. */
class DataExportListViewTest {
    private static final Path EXAMPLE = Path.of("examples/dataexport/listview");

    /** Loads the example's setup into a fresh workspace, then streams the view of one request file. */
    private static String download(final String requestFile) throws Exception {
        return download(Files.readString(EXAMPLE.resolve("setup.json")),
                Files.readString(EXAMPLE.resolve(requestFile)));
    }

    /**
     * Each call opens and closes its own workspace, so tests share no loaded data; a request
     * without a query falls back to an empty document.
     */
    private static String download(final String setup, final String requestJson) throws Exception {
        try (NwContext ctx = NwContext.open(Workspace.inMemory())) {
            Main.load(ctx, Document.parse(setup));
            final Document request = Document.parse(requestJson);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            new DataExportListView(new JwtTokenHandler(), request,
                    new QueryGenerator(ctx, request.get("query", new Document())), request.getString("Application"))
                    .write(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    @Test
    void downloadOfTheRequestedColumns() throws Exception {
        assertEquals("Account,Customer,Balance,Balance_CurrencyCode\r\n"
                + "\"A-2\",\"Beta, Inc\",500,\r\n"
                + "\"A-1\",\"Acme\",1234.56,USD\r\n", download("request-columns.json"));
        // An unknown table does not throw here; the error text becomes the whole downloaded body.
        assertEquals("Failed to stream download: No definition of table \"NoSuchTable\" in TableSchemas.",
                download("request-notable.json"));
    }

    @Test
    void columnRulesOfTheApplicationsListFields() throws Exception {
        // Worked rules: text is quoted and numbers are not, and inner quotes are doubled ("say
        // ""hi"""). Values starting with = or - get a leading apostrophe. A currency column adds a
        // _CurrencyCode column, and missing values stay empty.
        assertEquals("Account,Status,Customer,Customer Owner,Contact,Address,Balance,Balance_CurrencyCode,Notes,"
                + "Formula,nwCreatedByUser,nwCreatedDate,nwLastModifiedByUser,nwLastModifiedDate,nwExternalId\r\n"
                + "\"A-1\",\"Active\",\"Acme\",\"Lee, Ann\",\"Smith, John\",\"1 Main St, Springfield\",1234.56,USD,"
                + "\"Call Monday\",\"'=SUM(A1)\",\"admin\",\"2026-01-05T10:00:00.000Z\",,,\"EXT-1\"\r\n"
                + "\"A-2\",\"Closed\",\"Beta, Inc\",,,,500,,\"say \"\"hi\"\"\",\"'-5\",,,,,\r\n"
                + "\"A-3\",\"X\",,,,,,,,,,,,,\r\n", download("request.json"));
    }

    @Test
    void synonymWithACommaAndACurrencyListedTwice() throws Exception {
        // The replace needs the exact text "Synonym": "Balance" in setup.json; if that text is
        // absent, the setup is used unchanged and the header assertion fails.
        final String setup = Files.readString(EXAMPLE.resolve("setup.json")).replace("\"Synonym\": \"Balance\"",
                "\"Synonym\": \"Balance, \\\"net\\\"\"");
        // The synonym with a comma and quotes is itself quoted with doubled quotes, and the
        // currency-code header is built from it. Balance requested twice yields a single pair of
        // columns.
        assertEquals("Account,\"Balance, \"\"net\"\"\",\"Balance, \"\"net\"\"_CurrencyCode\"\r\n"
                + "\"A-1\",1234.56,USD\r\n", download(setup, "{nwTable: 'LvAccounts', Application: 'LvAccountsApp', "
                + "query: {AccountId: 'A-1'}, columns: [{field: 'AccountId'}, {field: 'Balance'}, {field: 'Balance'}]}"));
    }
}
