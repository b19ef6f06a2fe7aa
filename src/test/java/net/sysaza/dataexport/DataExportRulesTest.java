/*
 * Each test starts from a freshly prepared workspace. Many tests clone a stored definition with
 * some fields changed via variant, run it as a batch job, and check the produced files, the
 * records it updated, or the error saved on its run. Other tests call
 * DataExportFilter.generateQuery, DataExportObject and UpdateByRecord directly to check query
 * documents and the multi-table update without a job.
 */
package net.sysaza.dataexport;

import static net.sysaza.dataexport.DataExportTestWorkspace.export;
import static net.sysaza.dataexport.DataExportTestWorkspace.files;
import static net.sysaza.dataexport.DataExportTestWorkspace.records;
import static net.sysaza.dataexport.DataExportTestWorkspace.run;
import static net.sysaza.dataexport.DataExportTestWorkspace.runId;
import static net.sysaza.dataexport.DataExportTestWorkspace.variant;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobStatus;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException.ErrorCode;
import net.sysaza.nwcontext.NwContext;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules the export jobs rest on: query patterns, filters, since-last, update-by-record, files. */
class DataExportRulesTest {
    /**
     * Number of header records without detail rows inserted to check that a single-file
     * header-detail export still completes over many headers.
     */
    private static final int HEADERS = 20_000;
    private NwContext ctx;

    @BeforeEach
    void workspace() throws Exception {
        ctx = DataExportTestWorkspace.open();
    }

    /**
     * Fails the test with the job's error as the message unless the job succeeded, then returns
     * its files keyed by name.
     */
    private Map<String, String> exported(final String nwId) throws Exception {
        final BatchJobContext job = export(ctx, nwId);
        assertEquals(BatchJobStatus.SUCCESS, job.getStatus(), job.getError());
        return files(ctx, runId(job));
    }

    /**
     * Suits only failures that happen after a run record exists, since the error is read from that
     * run.
     */
    private String failure(final String nwId) throws Exception {
        final BatchJobContext job = export(ctx, nwId);
        assertEquals(BatchJobStatus.FAILED, job.getStatus());
        return run(ctx, runId(job)).get("DataExportRunInfo", Document.class).getString("Error");
    }

    /**
     * Maps each record's nwId to the field as text, so a missing field reads as "null", which the
     * assertions compare against. Duplicate nwIds would make toMap throw.
     */
    private Map<String, Object> field(final String table, final String field) throws Exception {
        return records(ctx, table).stream().collect(Collectors.toMap(r -> r.getString("nwId"),
                r -> String.valueOf(r.get(field))));
    }

    @Test
    void headerDetailInSeveralFilesAndInOne() throws Exception {
        // Several files: headers and lines take the so_ prefix, the notes sub-table file is named
        // parent_table, and each line carries its header in the Header column.
        assertEquals(Map.of("so_SalesOrders.csv", "Order\r\nSO1\r\nSO2\r\nSO3\r\n",
                "so_SalesOrderLines.csv", "Item,Qty,Header\r\nA,1,h1\r\nB,2,h1\r\nC,5,h2\r\n",
                "SalesOrders_OrderNotes.csv", "Note\r\ncall first\r\nfragile\r\n"), exported("DE_HD_MULTI"));

        // one file; SO3 has no lines; the exported lines are marked
        assertEquals(Map.of("so_SalesOrders_SalesOrderLines.csv",
                "Order,Item,Qty\r\nSO1,A,1\r\nSO1,B,2\r\nSO2,C,5\r\nSO3,,\r\n"), exported("DE_HD_SINGLE"));
        assertEquals(Map.of("l1", "Yes", "l2", "Yes", "l3", "Yes"), field("SalesOrderLines", "Exported"));
    }

    @Test
    void joinTableRowsPairEachCustomerWithItsOrders() throws Exception {
        // Each customer is paired with its order in one row; "Beta, Inc" is quoted for its comma.
        assertEquals(Map.of("co_CustomerOrders.csv", "Customer,Order\r\nAcme,SO1\r\n\"Beta, Inc\",SO2\r\nDelta,SO3\r\n"),
                exported("DE_JOIN"));

        // a filter on the secondary table and a sort apply to the joined rows; its sub-table rows name their order
        final Document changes = new Document("ExportFilter", List.of(filter("And", "OrderNo", "ne", "SO2")
                .append("DataExportTableToFilterOn", "SalesOrders")))
                .append("ExportSort", List.of(new Document("DataItem", "CustomerName").append("IndexType", "DESC")))
                .append("ExportColumnMap", List.of(column(10, "Customer", "Customers", "CustomerName"),
                        column(20, "Order", "SalesOrders", "OrderNo"), column(30, "Note", "OrderNotes", "Note"),
                        column(40, "Of", "OrderNotes", "nwHeaderId")));
        // Excluding SO2 drops Beta, whose only order it is, and CustomerName DESC puts Delta
        // before Acme; both notes belong to header h1.
        assertEquals(Map.of("co_CustomerOrders.csv", "Customer,Order\r\nDelta,SO3\r\nAcme,SO1\r\n",
                "SalesOrders_OrderNotes.csv", "Note,Of\r\ncall first,h1\r\nfragile,h1\r\n"),
                exported(variant(ctx, "DE_JOIN", changes)));
    }

    @Test
    void filterRowsBecomeQueries() throws Exception {
        // Worked example: And rows go under one $and and Or rows under one $or, both inside an
        // outer $and. "5" on the numeric Balance becomes 5.0, EQ with *et* becomes $like 'et', and
        // a plain EQ becomes an equality.
        final Document query = DataExportFilter.generateQuery(ctx, DataExportUtils.getBdm(ctx, "Customers"),
                filters(filter("And", "Balance", "gt", "5"), filter("And", "CustomerName", "EQ", "*et*"),
                        filter("Or", "Status", "ne", "Closed"), filter("Or", "CustomerId", "EQ", "C003")),
                List.of(), null, null);
        assertEquals(Document.parse("{$and: [{$and: [{Balance: {$gt: 5.0}}, {CustomerName: {$like: 'et'}}]},"
                + "{$or: [{Status: {$ne: 'Closed'}}, {CustomerId: 'C003'}]}]}"), query);

        // An empty column map exports every column, starting with nwChangeType. Balance > 5 keeps
        // Delta at 250.75 and Acme at 12.50 and drops Beta at 3.00.
        final String gt = variant(ctx, "DE_CUST", new Document("ExportFilter",
                List.of(filter("And", "Balance", "gt", "5"))).append("ExportColumnMap", List.of()));
        assertTrue(exported(gt).get("customers.csv").matches("(?s)nwChangeType,CustomerId,.*\r\n"
                + "INSERT,C004,Delta,250.75,.*\r\nINSERT,C001,Acme,12.50,.*"));

        // The op between with a single value is rejected with INVALID_EXPORT_OP instead of
        // producing a query.
        assertEquals(ErrorCode.INVALID_EXPORT_OP, assertThrows(NwSysDataExportException.class,
                () -> DataExportFilter.generateQuery(ctx, DataExportUtils.getBdm(ctx, "Customers"),
                        filters(filter("And", "Balance", "between", "5")), List.of(), null, null)).getErrorCode());
        assertEquals("The filter on Region is not valid.", failure("DE_BAD"));
    }

    @Test
    void sinceLastExportsWhatChangedAndMarksTheExportedRecords() throws Exception {
        // The first run exports all four customers and marks them; c3 stands in the checks below
        // for their ExportStatus and ExportedAt.
        assertEquals(Map.of("changed.csv", "Id,Name\r\nC001,Acme\r\nC003,Gamma\r\nC004,Delta\r\nC002,\"Beta, Inc\"\r\n"),
                exported("DE_SINCE"));
        assertEquals("Sent", field("Customers", "ExportStatus").get("c3"));
        assertEquals("2024-01-05T10:00:00Z", field("Customers", "ExportedAt").get("c3"));

        DataExportTestWorkspace.insert(ctx, BdmType.TENANT, "Customers", new Document("nwId", "c5")
                .append("CustomerId", "C005").append("CustomerName", "Epsilon").append("Balance", 7.25)
                .append("nwCreatedDate", "2024-02-01T09:00:00Z").append("nwLastModifiedDate", "2024-02-01T09:00:00Z"));
        // The commit makes the new customer visible to the export job before it runs.
        ctx.commit();
        assertEquals(Map.of("changed.csv", "Id,Name\r\nC005,Epsilon\r\n"), exported("DE_SINCE"));
        // c1 to c4 keep the first run's time, and c5 gets its own nwLastModifiedDate, so the
        // second run marked only c5.
        assertEquals(Map.of("c1", "2024-01-05T10:00:00Z", "c2", "2024-01-05T10:00:00Z", "c3", "2024-01-05T10:00:00Z",
                "c4", "2024-01-05T10:00:00Z", "c5", "2024-02-01T09:00:00Z"), field("Customers", "ExportedAt"));
    }

    @Test
    void updateByRecordValidationsAndModes() throws Exception {
        // Each variant copies mark before changing it, so the shared document keeps its original
        // fields.
        final Document mark = new Document("DataExportUpdateMode", "Exported").append("SuccessFieldToUpdate",
                "ExportStatus").append("SuccessValueToUpdate", new Document("dataItemValue", "Sent"));
        // Region is not a data item of Customers, so the success field fails validation.
        assertEquals("The data item is not on the table.", failure(variant(ctx, "DE_CUST", new Document("ExportByField",
                List.of(new Document(mark).append("SuccessFieldToUpdate", "Region"))))));
        // UseCurrentTime needs a date-and-time field, and ExportStatus is not one.
        assertEquals("The data item is not a date and time.", failure(variant(ctx, "DE_CUST",
                new Document("ExportByField", List.of(new Document(mark).append("UseCurrentTime", true))))));

        // Draft mode exports the files but leaves records unmarked, so c1 still reads "null".
        exported(variant(ctx, "DE_CUST", new Document("ExportByField", List.of(mark))
                .append("DataExportDraftMode", true)));
        assertEquals("null", field("Customers", "ExportStatus").get("c1"));

        exported(variant(ctx, "DE_CUST", new Document("ExportByField", List.of(mark))));
        // c3 is not in DE_CUST's filtered output, so it stays unmarked.
        assertEquals(Map.of("c1", "Sent", "c2", "Sent", "c3", "null", "c4", "Sent"), field("Customers", "ExportStatus"));
    }

    @Test
    void filesAreNamedSplitAndQuoted() throws Exception {
        final Document all = new Document("ExportFilter", List.of()).append("ExportColumnMap", List.of(
                new Document("ExportColSeq", 10).append("ExportColumn", "Id").append("ExportTableSchema", "Customers")
                        .append("SourceDataItem", "CustomerId")));
        // Worked example: four rows with at most 2 per file fill customers.csv and
        // customers_1.csv. A third file holding only the header is still written unless
        // SkipUploadOnNoRecords is set, as the next assertion shows.
        assertEquals(Map.of("customers.csv", "Id\r\nC003\r\nC004\r\n", "customers_1.csv", "Id\r\nC002\r\nC001\r\n",
                "customers_2.csv", "Id\r\n"), exported(variant(ctx, "DE_CUST", new Document(all)
                        .append("ExportMaxFileRows", 2))));
        assertEquals(Map.of("customers.csv", "Id\r\nC003\r\nC004\r\n", "customers_1.csv", "Id\r\nC002\r\nC001\r\n"),
                exported(variant(ctx, "DE_CUST", new Document(all).append("ExportMaxFileRows", 2)
                        .append("SkipUploadOnNoRecords", true))));
        // ExportMaxRows 2 stops after two rows, SuppressHeaderRow drops the header line, and
        // qualifier All wraps every value in the given ' character.
        assertEquals(Map.of("customers.csv", "'C003'\r\n'C004'\r\n"), exported(variant(ctx, "DE_CUST", new Document(all)
                .append("ExportMaxRows", 2).append("SuppressHeaderRow", true).append("DataExportTextQualifiers", "All")
                .append("TextQualifierChar", "'"))));
        // Name option End appends a date and time in the form yyyy-MM-dd_HH-mm-ss to every file
        // name, the sub-table file included.
        assertTrue(exported(variant(ctx, "DE_CUST", new Document(all).append("DataExportNameOptions", "End")))
                .keySet().stream().allMatch(n -> n.matches("(customers|Customers_Contacts)_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.csv")));
    }

    @Test
    void filterOnALookupsSubItemCastsByTheSubItem() throws Exception {
        // Adds a lookup from Invoices to Customers for this test only.
        DataExportTestWorkspace.insert(ctx, BdmType.TENANTCORE, "TableSchemas", Document.parse(
                "{TableSchema: 'Invoices', DataItems: [{Name: 'Customer', Type: 'TableLookup', ObjectSchema: 'Customers'}]}"));
        // ExportSubKey names the lookup's Balance item, so "5.5" is cast by Balance's numeric type
        // and the key becomes $sl_Customer_Balance.
        final Document query = DataExportFilter.generateQuery(ctx, DataExportUtils.getBdm(ctx, "Invoices"), filters(
                filter("And", "Customer", "gt", "5.5").append("ExportSubKey", "Balance")), List.of(), null, null);
        assertEquals(Document.parse("{$and: [{$and: [{$sl_Customer_Balance: {$gt: 5.5}}]}]}"), query);
    }

    @Test
    void headerDetailInOneFileOverManyHeadersWithoutRows() throws Exception {
        // Builds the case of many headers with no detail rows: this schema lists no detail tables.
        DataExportTestWorkspace.insert(ctx, BdmType.TENANTCORE, "TableSchemas", Document.parse(
                "{TableSchema: 'CustomersHD', TableSchemaType: 'HeaderDetail', HeaderSchema: 'Customers', DetailSchemas: []}"));
        for (int i = 0; i < HEADERS; i++) {
            DataExportTestWorkspace.insert(ctx, BdmType.TENANT, "Customers", new Document("CustomerId", "X" + i));
        }
        // One commit after all the inserts makes the new headers visible to the job.
        ctx.commit();
        // Only the Contacts file is produced, holding its single phone row, across all the
        // inserted headers.
        assertEquals(Map.of("Customers_Contacts.csv", "Phone\r\n555-1\r\n"), exported(variant(ctx, "DE_HD_SINGLE",
                new Document("TableSchema", "CustomersHD").append("ExportByField", List.of()).append("ExportSort", List.of())
                        .append("ExportColumnMap", List.of(column(10, "Phone", "Contacts", "Phone"))))));
    }

    @Test
    void updateByRecordUndoesEveryTableWhenOneFails() throws Exception {
        final UpdateByRecord update = new UpdateByRecord();
        // Queues line l1, which exists, next to a customer "gone", which has no record.
        update.addToMappedRecordsToUpdate(new Document("nwId", "l1"), new TableData(null, "SalesOrderLines",
                DataExportUtils.getBdm(ctx, "SalesOrderLines"), null));
        // a customer deleted while the export ran
        update.addToMappedRecordsToUpdate(new Document("nwId", "gone"), new TableData(null, "Customers",
                DataExportUtils.getBdm(ctx, "Customers"), null));
        final Document sent = new Document("DataExportUpdateMode", "Exported")
                .append("SuccessValueToUpdate", new Document("dataItemValue", "Sent"));
        // Two success updates: the first names no TableToUpdateOn and sets ExportStatus, and the
        // second sets Exported on SalesOrderLines.
        final DataExportObject def = DataExportObject.createDataExportObject(ctx, new Document("TableSchema", "Customers")
                .append("ExportByField", List.of(new Document(sent).append("SuccessFieldToUpdate", "ExportStatus"),
                        new Document(sent).append("SuccessFieldToUpdate", "Exported")
                                .append("TableToUpdateOn", "SalesOrderLines"))));

        assertEquals(ErrorCode.FAILED_TO_UPDATE_ALL_EXPORTED_RECORDS, assertThrows(NwSysDataExportException.class,
                () -> update.updateMultiTableExportedRecords(ctx, def, null, UpdateByRecord.UpdateTypes.EXPORTED))
                .getErrorCode());
        // l1 still reads "null", so its Exported change did not remain after the customer update
        // failed.
        assertEquals("null", field("SalesOrderLines", "Exported").get("l1"));
    }

    private static Document filter(final String group, final String key, final String op, final String value) {
        return new Document("ExportQueryGroup", group).append("ExportKey", key).append("ExportOp", op)
                .append("ExportFromValue", value);
    }

    private static Document column(final int seq, final String column, final String table, final String item) {
        return new Document("ExportColSeq", seq).append("ExportColumn", column).append("ExportTableSchema", table)
                .append("SourceDataItem", item);
    }

    /**
     * Parses filter rows through a definition that holds only ExportFilter, giving the filter
     * objects that generateQuery takes.
     */
    private List<DataExportFilterObject> filters(final Document... rows) throws Exception {
        return DataExportObject.createDataExportObject(ctx, new Document("ExportFilter", List.of(rows)))
                .getExportFilter();
    }
}
