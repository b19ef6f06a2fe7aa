package net.sysaza.dataexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.sysaza.authentication.JwtTokenHandler;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.QueryGenerator;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.nwdb.jdbc.RecordStore;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** The list-view CSV download as the start's listview command makes it, on examples/dataexport/listview. */
class DataExportListViewTest {
    private static final Path EXAMPLE = Path.of("examples/dataexport/listview");

    /** Loads the example's setup into a fresh workspace, then streams the view of one request file. */
    private static String download(final String requestFile) throws Exception {
        try (NwContext ctx = NwContext.open(Workspace.inMemory())) {
            final Document data = Document.parse(Files.readString(EXAMPLE.resolve("setup.json")));
            for (final String type : data.keySet()) {
                final Document tables = data.get(type, Document.class);
                for (final String table : tables.keySet()) {
                    for (final Document record : tables.getList(table, Document.class)) {
                        RecordStore.insert(ctx.jdbc(), RecordStore.schema(ctx, BdmType.valueOf(type)), table,
                                ctx.getTenant(), record);
                    }
                }
            }
            ctx.commit();
            final Document request = Document.parse(Files.readString(EXAMPLE.resolve(requestFile)));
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
        assertEquals("Failed to stream download: No definition of table \"NoSuchTable\" in TableSchemas.",
                download("request-notable.json"));
    }

    @Test
    void columnRulesOfTheApplicationsListFields() throws Exception {
        assertEquals("Account,Status,Customer,Customer Owner,Contact,Address,Balance,Balance_CurrencyCode,Notes,"
                + "Formula,nwCreatedByUser,nwCreatedDate,nwLastModifiedByUser,nwLastModifiedDate,nwExternalId\r\n"
                + "\"A-1\",\"Active\",\"Acme\",\"Lee, Ann\",\"Smith, John\",\"1 Main St, Springfield\",1234.56,USD,"
                + "\"Call Monday\",\"'=SUM(A1)\",\"admin\",\"2026-01-05T10:00:00.000Z\",,,\"EXT-1\"\r\n"
                + "\"A-2\",\"Closed\",\"Beta, Inc\",,,,500,,\"say \"\"hi\"\"\",\"'-5\",,,,,\r\n"
                + "\"A-3\",\"X\",,,,,,,,,,,,,\r\n", download("request.json"));
    }
}
