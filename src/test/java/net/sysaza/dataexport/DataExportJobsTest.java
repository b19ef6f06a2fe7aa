/*
 * Each test opens a freshly prepared workspace and drives an export definition through one entry
 * point. The entry points are the export batch job, a logic block that submits that job, the
 * debug-mode system method, and the load, sort and last-run methods that serve the definition's
 * form. Results are read back through the static helpers of DataExportTestWorkspace: the job's
 * status and notification, the run record in DataExportRuns, and the produced files keyed by file
 * name.
 */
package net.sysaza.dataexport;

import static net.sysaza.dataexport.DataExportTestWorkspace.export;
import static net.sysaza.dataexport.DataExportTestWorkspace.files;
import static net.sysaza.dataexport.DataExportTestWorkspace.method;
import static net.sysaza.dataexport.DataExportTestWorkspace.run;
import static net.sysaza.dataexport.DataExportTestWorkspace.runId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.tools.ToolProvider;

import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobStatus;
import net.sysaza.batch.BatchRuntime;
import net.sysaza.batch.NotificationStatus;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod.MethodType;
import net.sysaza.dataaccess.logicblocks.executor.LogicBlockBase;
import net.sysaza.dataexport.batch.DataExportHandThrown;
import net.sysaza.logicblocks.lbcaller.LogicBlockInputDefault;
import net.sysaza.nwcontext.NwContext;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each way of running an export, and the methods that serve the export definition's form. */
class DataExportJobsTest {
    /**
     * Expected main file of DE_CUST: CRLF line ends, the comma-bearing name in quotes, balances
     * with two decimals, and only C004, C002 and C001, in that order.
     */
    private static final String CUSTOMERS_CSV = "Id,Name,Balance,Status\r\n"
            + "C004,Delta,250.75,Open Account\r\nC002,\"Beta, Inc\",3.00,Open Account\r\nC001,Acme,12.50,Open Account\r\n";
    private NwContext ctx;

    @BeforeEach
    void workspace() throws Exception {
        // A new workspace per test keeps the runs, files and record updates of one test away from
        // the next.
        ctx = DataExportTestWorkspace.open();
    }

    @Test
    void batchJobExportsFilteredSortedTableWithItsSubTable() throws Exception {
        final BatchJobContext job = export(ctx, "DE_CUST");

        assertEquals(BatchJobStatus.SUCCESS, job.getStatus());
        assertEquals(NotificationStatus.SUCCESS, job.getNotificationStatus());
        assertTrue(job.getNotificationDetails().contains("Success"), job.getNotificationDetails());
        // The count matches the main file's 3 rows, not the 4 rows across both files.
        assertTrue(job.getNotificationDetails().contains("Total Rows Exported: 3"), job.getNotificationDetails());
        // The sub-table file is named after its parent and its own table, and its one row holds
        // phone 555-1 with c1 in the Customer column.
        assertEquals(Map.of("customers.csv", CUSTOMERS_CSV, "Customers_Contacts.csv", "Phone,Customer\r\n555-1,c1\r\n"),
                files(ctx, runId(job)));
        final Document run = run(ctx, runId(job));
        assertEquals("Open customers", run.get("ExportName"));
        assertEquals(new Document("Status", "Export Succeeded."), run.get("DataExportRunInfo"));
        // ExportDetails holds one entry per file with its row count, in the order shown.
        assertEquals(List.of("customers.csv:3", "Customers_Contacts.csv:1"), run.getList("ExportDetails", Document.class)
                .stream().map(d -> d.get("ExportFileName") + ":" + d.get("ExportRows")).collect(Collectors.toList()));
    }

    @Test
    void logicBlockSubmitsTxtExportFormattedByItsLogicBlock() throws Exception {
        // The logic block takes the definition's nwId as input record data and answers with the id
        // of the job it submitted.
        final Document out = LogicBlockBase.run(ctx, DataExportHandThrown.class,
                new LogicBlockInputDefault.Builder().setInputRecordData(new Document("nwId", "DE_TXT")).build())
                .getOutputRecordData();
        final BatchJobContext job = BatchRuntime.getServices().getOperator().getJob(out.getString("JobId"));

        assertEquals(BatchJobStatus.SUCCESS, job.getStatus());
        // Fixed-width lines ended by LF only; unlike DE_CUST, all four customers appear, in Id
        // order.
        assertEquals(Map.of("customers.txt", "C001  Acme             12.50\nC002  Beta, Inc         3.00\n"
                + "C003  Gamma             0.00\nC004  Delta           250.75\n"), files(ctx, runId(job)));
    }

    @Test
    void exampleFormatCustomerLineCutsLongValuesToTheirColumns(@TempDir final Path dir) throws Exception {
        // Compiles the example source into the temp directory with the test classpath, so it can
        // see LogicBlockBase; 0 is the compiler's success code.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), "-cp",
                System.getProperty("java.class.path"), "examples/dataexport/FormatCustomerLine.java"));
        // The loader's parent is the test's loader, so the compiled class extends the same
        // LogicBlockBase and asSubclass succeeds.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL()}, getClass().getClassLoader())) {
            final Document row = new Document("CustomerId", "C0000009").append("CustomerName", "Northwind Traders")
                    .append("Balance", 1234.5);
            // Worked example: "C0000009" is cut to its first 6 characters, "C00000". "Northwind
            // Traders" is cut to 12, "Northwind Tr". 1234.5 becomes "1234.50", right-aligned in 10
            // characters.
            assertEquals("C00000Northwind Tr   1234.50", LogicBlockBase.run(ctx, loader.loadClass("FormatCustomerLine")
                    .asSubclass(LogicBlockBase.class), new LogicBlockInputDefault.Builder().setInputRecordData(row)
                    .build()).getOutputRecordData().get("Line"));
        }
    }

    @Test
    void debugModeRunsTheExportThroughTheDebugger() throws Exception {
        // The debug flag is set on the context before the method call; the assertions below show
        // the export then runs without a batch job.
        ctx.setProperty("nwDebugMode", true);
        final String debugId = method(ctx, MethodType.DATA_EXPORT, new Document("nwId", "DE_CUST")).getString("JobId");

        // The returned JobId names no batch job known to the operator.
        assertEquals(null, BatchRuntime.getServices().getOperator().getJob(debugId));
        // The run record is read from DataExportRuns directly because there is no job context to
        // take the run id from; its nwId also keys its files.
        final Document run = DataExportTestWorkspace.records(ctx, "DataExportRuns").get(0);
        assertEquals(new Document("Status", "Export Succeeded."), run.get("DataExportRunInfo"));
        assertEquals(CUSTOMERS_CSV, files(ctx, run.getString("nwId")).get("customers.csv"));
    }

    @Test
    void failedExportsEndFailedWithTheirError() throws Exception {
        // DE_BAD still creates a run, and that run stores the readable error message.
        final BatchJobContext badFilter = export(ctx, "DE_BAD");
        assertEquals(BatchJobStatus.FAILED, badFilter.getStatus());
        assertEquals(NotificationStatus.FAILED, badFilter.getNotificationStatus());
        assertTrue(badFilter.getNotificationDetails().contains("Failed"), badFilter.getNotificationDetails());
        final Document info = run(ctx, runId(badFilter)).get("DataExportRunInfo", Document.class);
        assertEquals("Export Failed.", info.get("Status"));
        assertEquals("The filter on Region is not valid.", info.get("Error"));

        // a definition that cannot be read: no run, the real error in the notification
        final BatchJobContext broken = export(ctx, "DE_BROKEN");
        assertEquals(BatchJobStatus.FAILED, broken.getStatus());
        // No run id: reading the definition failed before any run record was made, so the error
        // appears only in the job and its notification.
        assertEquals(null, runId(broken));
        assertTrue(broken.getError().contains("ExportMaxRows"), broken.getError());
        assertTrue(broken.getNotificationDetails().contains("Failed") && broken.getNotificationDetails()
                .contains("No run was created") && broken.getNotificationDetails().contains("ExportMaxRows"),
                broken.getNotificationDetails());
    }

    @Test
    void loadSortAndLastRunMethods() throws Exception {
        final Document loaded = method(ctx, MethodType.DATA_EXPORT_LOAD, new Document("TableSchema", "SalesOrders"));
        // Columns are numbered in steps of 10 across the whole list, so the tenth column (index 9)
        // gets 100. OrderNotes columns come before the SalesOrders ones and start with
        // nwChangeType, then Note.
        assertEquals(List.of("OrderNotes.nwChangeType:10", "OrderNotes.Note:20", "OrderNotes.nwId:30",
                "OrderNotes.nwExternalId:40", "OrderNotes.nwHeaderId:50"), columns(loaded).subList(0, 5));
        assertEquals(List.of("SalesOrders.nwChangeType:100", "SalesOrders.OrderNo:110", "SalesOrders.CustomerId:120",
                "SalesOrders.nwId:130"), columns(loaded).subList(9, 13));
        // A loaded definition carries defaults: 10,000 maximum rows and S3 as the data source
        // type.
        assertEquals(10_000, loaded.get("ExportMaxRows"));
        assertEquals("S3", loaded.get("DataSourceType"));

        // Worked example: input sequences 5, 2 and 70 put the columns in the order Item, Qty,
        // OrderNo and renumber them 10, 20, 30.
        final Document sorted = method(ctx, MethodType.DATA_EXPORT_SORT, new Document("ExportColumnMap", List.of(
                column("SalesOrderLines", "Qty", 5), column("SalesOrderLines", "Item", 2),
                column("SalesOrders", "OrderNo", 70))));
        assertEquals(List.of("SalesOrderLines.Item:10", "SalesOrderLines.Qty:20", "SalesOrders.OrderNo:30"),
                columns(sorted));

        // Before any run, the method returns the input unchanged; after the export, it adds the
        // last record's date and time.
        assertEquals(new Document("ExportName", "Open customers"),
                method(ctx, MethodType.GET_DATA_EXPORT_RUN, new Document("ExportName", "Open customers")));
        export(ctx, "DE_CUST");
        assertEquals("2024-01-01T10:00:00Z", method(ctx, MethodType.GET_DATA_EXPORT_RUN,
                new Document("ExportName", "Open customers")).get("ExportLastRecordDateTime"));
    }

    /**
     * Uses the item name as both the column name and the source item.
     */
    private static Document column(final String table, final String item, final int seq) {
        return new Document("ExportColumn", item).append("ExportTableSchema", table).append("SourceDataItem", item)
                .append("ExportColSeq", seq);
    }

    private static List<String> columns(final Document definition) {
        // Casts through Number, so the sequence prints as an integer whatever numeric type it is
        // stored as.
        return definition.getList("ExportColumnMap", Document.class).stream().map(c -> c.get("ExportTableSchema")
                + "." + c.get("SourceDataItem") + ":" + ((Number) c.get("ExportColSeq")).intValue())
                .collect(Collectors.toList());
    }
}
