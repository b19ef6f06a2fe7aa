/*
 * Runs the data import system library method against an in-memory workspace loaded from
 * examples/dataimport before each test. Definitions come from that setup, or are copied with
 * changed keys through define(), and input files are placed as attachments of the definition
 * record. Each test starts an import and reads its outcome from three places: the batch job and
 * its results, the DataImportRuns run record, and the imported tables. The tests cover counts and
 * run numbers, field conversions and row errors, update matching, rollback scopes, the logic block
 * and debug paths, and archive name previews.
 */
package net.sysaza.dataimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.sysaza.batch.BatchJobContext;
import net.sysaza.batch.BatchJobStatus;
import net.sysaza.batch.BatchRuntime;
import net.sysaza.batch.NotificationStatus;
import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod.MethodType;
import net.sysaza.dataaccess.logicblocks.executor.LogicBlockBase;
import net.sysaza.dataimport.batch.DataImportBatchJobResults;
import net.sysaza.dataimport.batch.DataImportHandThrown;
import net.sysaza.dataimport.batch.DataImportSystemLibraryMethod;
import net.sysaza.dataimport.enums.DataImportJobStatus;
import net.sysaza.dataimport.exceptions.DataImportErrorCode;
import net.sysaza.dataimport.exceptions.NwSysDataImportsConfigException;
import net.sysaza.dataimport.exceptions.NwSysDataImportsException;
import net.sysaza.host.Main;
import net.sysaza.logicblocks.lbcaller.LogicBlockInputDefault;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.Workspace;
import net.sysaza.nwdb.jdbc.RecordStore;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The data import jobs as the start joins them: the DATA_IMPORT method (and its batch job), the logic block, the
 * debugger path and the archive-name preview, on the example data of examples/dataimport.
 */
class DataImportJobTest {

    /**
     * Relative to the working directory; holds setup.json, preview.json and the sample input
     * files.
     */
    private static final Path EXAMPLES = Path.of("examples/dataimport");
    /**
     * JUnit makes a new instance for each test, so every test gets its own method object and
     * context.
     */
    private final DataImportSystemLibraryMethod method = new DataImportSystemLibraryMethod();
    private NwContext ctx;
    private Document setup;

    @BeforeEach
    void loadExamples() throws Exception {
        ctx = NwContext.open(Workspace.inMemory());
        // setup is kept for define(); the load gets a copy parsed from its JSON, so nothing the
        // load does to its argument reaches setup.
        setup = Document.parse(Files.readString(EXAMPLES.resolve("setup.json")));
        Main.load(ctx, Document.parse(setup.toJson()));
    }

    /**
     * Commits each record at once, so the import job started next sees it.
     */
    private void insert(final BdmType type, final String table, final Document record) throws NwException {
        RecordStore.insert(ctx.jdbc(), RecordStore.schema(ctx, type), table, ctx.getTenant(), record);
        ctx.commit();
    }

    /** An example definition with changes, stored under a new id. */
    private String define(final String exampleId, final String newId, final Object... keyValues) throws NwException {
        // Takes the example from setup rather than the store, so each copy starts from the example
        // as loaded; keyValues must alternate key and value, e.g. "DataImportRollbackScope",
        // "ALL_OR_NOTHING".
        final Document def = setup.get("TENANTCOREADMIN", Document.class).getList("DataImportTemplates", Document.class)
                .stream().filter(d -> exampleId.equals(d.get("nwId"))).findFirst().orElseThrow();
        // The JSON round trip yields a separate document, so putting keys leaves setup as it was.
        final Document copy = Document.parse(def.toJson()).append("nwId", newId);
        for (int i = 0; i < keyValues.length; i += 2) {
            copy.put((String) keyValues[i], keyValues[i + 1]);
        }
        insert(BdmType.TENANTCOREADMIN, "DataImportTemplates", copy);
        return newId;
    }

    private void attach(final String definitionId, final String name, final String content) throws Exception {
        // Input files are attachments of the definition record in
        // attachments/DataImportTemplates/<definition id>; a file of the same name is overwritten.
        final Path folder = Files.createDirectories(ctx.getWorkspace().folder()
                .resolve("attachments/DataImportTemplates/" + definitionId));
        Files.writeString(folder.resolve(name), content);
    }

    private void attachExample(final String definitionId, final String... names) throws Exception {
        for (String name : names) {
            attach(definitionId, name, Files.readString(EXAMPLES.resolve(name)));
        }
    }

    private BatchJobContext runImport(final String definitionId) throws NwException {
        final Document out = method.execute(MethodType.DATA_IMPORT, ctx, new Document("nwId", definitionId));
        return BatchRuntime.getServices().getOperator().getJob(out.getString("JobId"));
    }

    private static DataImportBatchJobResults results(final BatchJobContext job) {
        return (DataImportBatchJobResults) job.getJobResults();
    }

    private List<Document> records(final BdmType type, final String table) throws NwException {
        return RecordStore.select(ctx.jdbc(), RecordStore.schema(ctx, type), table, ctx.getTenant());
    }

    private Document employee(final String id) throws NwException {
        return records(BdmType.TENANT, "Employees").stream().filter(e -> id.equals(e.get("EmployeeId")))
                .findFirst().orElse(null);
    }

    /**
     * The DataImportRuns record whose nwId is the job's run id.
     */
    private Document runRecord(final BatchJobContext job) throws NwException {
        return records(BdmType.TENANT, "DataImportRuns").stream()
                .filter(r -> r.get("nwId").equals(results(job).getRunId())).findFirst().orElseThrow();
    }

    /** The error codes of a file's row errors in the run record. */
    private List<String> rowErrors(final BatchJobContext job, final String file) throws NwException {
        // Follows DataImportRawErrors, then Row Errors, then the list under the file name, in
        // stored order.
        return runRecord(job).get("DataImportRawErrors", Document.class).get("Row Errors", Document.class)
                .getList(file, Document.class).stream().map(e -> e.getString("ErrorCode")).collect(Collectors.toList());
    }

    /**
     * Compared as one list so a failure shows all three counts.
     */
    private static void assertCounts(final BatchJobContext job, final int rows, final int succeeded, final int failed) {
        assertEquals(List.of(rows, succeeded, failed), List.of(results(job).getRowsProcessed(),
                results(job).getRowsSucceeded(), results(job).getRowsFailed()));
    }

    @Test
    void importsCsvFilesByTheMethodAndItsBatchJob() throws Exception {
        // notes.txt is attached too, yet only the two CSV files count as processed below.
        attachExample("DI_EMP", "employees1.csv", "employees2.csv", "notes.txt");
        final BatchJobContext job = runImport("DI_EMP");

        assertEquals(BatchJobStatus.SUCCESS, job.getStatus());
        // Failed rows make the notification a warning while the job itself succeeds.
        assertEquals(NotificationStatus.WARNING, job.getNotificationStatus());
        assertEquals("Employees CSV", job.getNotificationMessage());
        // Five rows: E002 and E004 fail, the other three are stored.
        assertCounts(job, 5, 3, 2);
        assertEquals(List.of(2, 2, 0), List.of(results(job).getFilesProcessed(), results(job).getFilesSucceeded(),
                results(job).getFilesFailed()));
        assertEquals(DataImportJobStatus.WITH_ERRORS, results(job).getRunStatus());
        // The run starts as number 1 and ends at 2 because the second file takes the next number,
        // as E005 shows.
        assertEquals(List.of(1, 2), List.of(results(job).getOriginalRunNumber(), results(job).getRunNumber()));

        // text, number, true/false, date, list lookup (with its null profile), table lookup, currency, system fields
        final Document ann = employee("E001");
        // Age comes back as a double and HireDate as an ISO date string; E001 is row 1 of run 1.
        assertEquals(List.of("Ann", 34.0, true, "2020-01-15", "US", "DEP1", 1, 1),
                List.of(ann.get("FirstName"), ann.get("Age"), ann.get("Active"), ann.get("HireDate"), ann.get("Country"),
                        ann.get("Department"), ann.get("DataImportRunNumber"), ann.get("nwImportRowNumber")));
        // Currency is stored as a document of integer value, decimals and code.
        assertEquals(new Document("CurrencyValue", 123450).append("CurrencyDecimals", 2).append("CurrencyCode", "USD"),
                ann.get("Salary"));
        assertNull(employee("E003").get("Country")); // "N/A" is in the null profile
        assertEquals(2, employee("E005").get("DataImportRunNumber")); // second file, next run number
        assertNull(employee("E002")); // date 13/45/2021
        assertNull(employee("E004")); // department Marketing does not exist

        final Document run = runRecord(job);
        // The run record repeats the job's outcome: status WithErrors, the definition and table,
        // INSERT mode and the same 5, 3 and 2 counts.
        assertEquals(List.of("WithErrors", "DI_EMP", "Employees", "INSERT", 5, 3, 2),
                List.of(run.get("DataImportProcessStatus"), run.get("DataImportId"), run.get("DataImportRunTable"),
                        run.get("DataImportMode"), run.get("DataImportProcessNumProcessedTotal"),
                        run.get("DataImportProcessNumProcessedSuccessful"), run.get("DataImportProcessNumProcessedFailures")));
        // Both failed rows are in employees1.csv, listed in row order.
        assertEquals(List.of("TIME_INVALID_FORMAT_OR_VALUE", "NO_TABLE_LOOKUP_RECORDS"), rowErrors(job, "employees1.csv"));
        // The error CSV is stored with the run as errors_ plus the file name; its second line
        // describes the department lookup failure.
        final List<String> errorCsv = Files.readAllLines(ctx.getWorkspace().folder()
                .resolve("attachments/DataImportRuns/" + run.get("nwId") + "/errors_employees1.csv"));
        assertEquals(2, errorCsv.size());
        assertTrue(errorCsv.get(1).startsWith("ROW ERROR: No record of table Departments"), errorCsv.get(1));

        // An unknown definition id fails at once with a configuration error code, before any job
        // is started.
        assertEquals(NwSysDataImportsConfigException.ErrorCode.IMPORT_DEF_DOES_NOT_EXIST, assertThrows(NwException.class,
                () -> runImport("NOPE")).getErrorCode());
    }

    @Test
    void aFailedFirstRowOfTheNextFileKeepsItsRunNumberTaken() throws Exception {
        final String header = "Employee Id,First Name,Age,Active,Hire Date,Country,Dept,Salary\n";
        // emp-a.csv has one good row; emp-b.csv's first row has an impossible date and its second
        // row succeeds.
        attach("DI_EMP", "emp-a.csv", header + "E101,Amy,30,true,01/02/2020,US,Sales,100\n");
        attach("DI_EMP", "emp-b.csv", header + "E102,Ben,31,true,99/99/2020,US,Sales,100\n"
                + "E103,Cal,32,true,01/03/2020,US,Sales,100\n");
        // Two files, two run numbers: emp-b.csv takes 2 although its first row failed.
        assertEquals(2, results(runImport("DI_EMP")).getRunNumber());
        assertEquals(2, employee("E103").get("DataImportRunNumber"));
        attachExample("DI_EMP_UPD", "update.csv");
        assertEquals(3, results(runImport("DI_EMP_UPD")).getOriginalRunNumber()); // the next run, not 2 again
    }

    @Test
    void logicBlockAndDebuggerRunTxtAndXmlImports() throws Exception {
        attachExample("DI_NOTES", "notes.txt");
        // The same import started through the DataImportHandThrown logic block, whose output
        // record carries the JobId.
        final Document out = LogicBlockBase.run(ctx, DataImportHandThrown.class,
                new LogicBlockInputDefault.Builder().setInputRecordData(new Document("nwId", "DI_NOTES")).build())
                .getOutputRecordData();
        assertEquals(BatchJobStatus.SUCCESS, BatchRuntime.getServices().getOperator().getJob(out.getString("JobId")).getStatus());
        // Each text line becomes a Notes record with its non-ASCII characters intact; sorted for a
        // stable comparison.
        assertEquals(List.of("Grüße aus Köln", "second line"), records(BdmType.TENANT, "Notes").stream()
                .map(n -> n.getString("Line")).sorted().collect(Collectors.toList()));
        // Each note records the file it came from.
        assertEquals("notes.txt", records(BdmType.TENANT, "Notes").get(0).get("FileName"));

        // debugger path: the definition itself is the payload; the debug job commits its own context
        attachExample("DI_XML", "employees.xml");
        // References are resolved in the element text: &amp; to &, &#235; to ë, &lt; to <.
        attach("DI_XML", "entities.xml", "<books><employee><id>E012</id><name>Fish &amp; Chips</name></employee>"
                + "<employee><id>E013</id><name>Zo&#235; &lt;3</name></employee></books>");
        // The flag is set on the context before execute, which still returns a JobId on this path.
        ctx.setProperty("nwDebugMode", true);
        assertTrue(method.execute(MethodType.DATA_IMPORT, ctx, new Document("nwId", "DI_XML")).containsKey("JobId"));
        assertEquals("Zoë", employee("E010").get("FirstName"));
        assertEquals(List.of("Fish & Chips", "Zoë <3"), List.of(employee("E012").get("FirstName"),
                employee("E013").get("FirstName"))); // each element's text whole, entity references and all
        assertEquals("2022-02-28", employee("E010").get("HireDate")); // custom date pattern from the options
        assertNull(employee("E011")); // 2022-31-01
        // Found by DataImportId, since DataImportRuns also holds the DI_NOTES run.
        final Document run = records(BdmType.TENANT, "DataImportRuns").stream()
                .filter(r -> "DI_XML".equals(r.get("DataImportId"))).findFirst().orElseThrow();
        // E011's bad date is the single failure.
        assertEquals(List.of("WithErrors", 1), List.of(run.get("DataImportProcessStatus"),
                run.get("DataImportProcessNumProcessedFailures")));
    }

    @Test
    void previewsArchiveNames() throws Exception {
        // preview.json holds archive rules, and each rule comes back with
        // DataImportFileArchiveNamePreview filled in; one name carries today's date as yyyyMMdd.
        final Document preview = method.execute(MethodType.DATA_IMPORT_PREVIEW_FILE_ARCHIVE, ctx,
                Document.parse(Files.readString(EXAMPLES.resolve("preview.json"))));
        final String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        assertEquals(List.of("archive/failed_name_" + today + ".txt", "done_name.txt"),
                preview.getList("DataImportsFileArchiving", Document.class).stream()
                        .map(r -> r.getString("DataImportFileArchiveNamePreview")).collect(Collectors.toList()));
        // Input without archive rules comes back equal to what was passed.
        assertEquals(new Document("x", 1), method.execute(MethodType.DATA_IMPORT_PREVIEW_FILE_ARCHIVE, ctx,
                new Document("x", 1)));
        // Two invalid rules, each checked alone with status Success: a time stamp pattern yyyyQQ
        // and a name with a slash.
        for (Document rule : List.of(new Document("DataImportFileArchiveTimeStamp", "yyyyQQ"),
                new Document("DataImportFileArchiveName", "a/b"))) {
            final NwException ex = assertThrows(NwException.class, () -> method.execute(
                    MethodType.DATA_IMPORT_PREVIEW_FILE_ARCHIVE, ctx, new Document("DataImportsFileArchiving",
                            List.of(rule.append("DataImportFileStatus", "Success")))));
            // The expected code is chosen by the rule's key: the name rule gives
            // INVALID_ARCHIVE_NAME_FORMAT, the time stamp rule INVALID_ARCHIVE_TIME_FORMAT.
            assertEquals(rule.containsKey("DataImportFileArchiveName")
                    ? NwSysDataImportsConfigException.ErrorCode.INVALID_ARCHIVE_NAME_FORMAT
                    : NwSysDataImportsConfigException.ErrorCode.INVALID_ARCHIVE_TIME_FORMAT, ex.getErrorCode());
        }
    }

    @Test
    void updatesTheRecordsThatItsMatchFieldsFind() throws Exception {
        // E001 exists once and E002 twice, so the file gives one update, one ambiguous match and,
        // for E999, no match: 3 rows, 1 success, 2 failures.
        insert(BdmType.TENANT, "Employees", new Document("EmployeeId", "E001").append("FirstName", "Ann").append("Age", 34.0));
        insert(BdmType.TENANT, "Employees", new Document("EmployeeId", "E002").append("Age", 40.0));
        insert(BdmType.TENANT, "Employees", new Document("EmployeeId", "E002").append("Age", 41.0));
        final String file = "Employee Id,Age\nE001,35\nE002,50\nE999,20\n";
        attach("DI_EMP_UPD", "update.csv", file);
        final BatchJobContext job = runImport("DI_EMP_UPD");
        assertCounts(job, 3, 1, 2);
        // Only mapped fields change: Age becomes 35.0, FirstName stays Ann, and nwDataImportId
        // records the definition.
        assertEquals(List.of(35.0, "Ann", "DI_EMP_UPD"), List.of(employee("E001").get("Age"),
                employee("E001").get("FirstName"), employee("E001").get("nwDataImportId")));
        final List<Document> errors = runRecord(job).get("DataImportRawErrors", Document.class)
                .get("Row Errors", Document.class).getList("update.csv", Document.class);
        // Row errors follow the file's order, E002 then E999.
        assertTrue(errors.get(0).getString("ErrorDescription").contains("More than one record"), errors.toString());
        assertTrue(errors.get(1).getString("ErrorDescription").contains("No record to update"), errors.toString());

        // With bulk updates allowed both E002 records take 50, so only E999 fails: 3, 2, 1.
        attach(define("DI_EMP_UPD", "BULK", "DataImportAllowBulkUpdates", true), "update.csv", file);
        assertCounts(runImport("BULK"), 3, 2, 1);
        assertEquals(List.of(50.0, 50.0), records(BdmType.TENANT, "Employees").stream()
                .filter(e -> "E002".equals(e.get("EmployeeId"))).map(e -> e.get("Age")).collect(Collectors.toList()));

        // no match field: a configuration error, kept in the run record
        final BatchJobContext noKey = runImport(define("DI_EMP_UPD", "NOKEY", "DataImportMatchFields", List.of()));
        // An empty DataImportMatchFields fails the whole job.
        assertEquals(BatchJobStatus.FAILED, noKey.getStatus());
        assertEquals(NotificationStatus.FAILED, noKey.getNotificationStatus());
        // The configuration error goes under Import Errors in the run record, not under Row
        // Errors.
        assertEquals("REQUIRED_FIELD_NOT_PRESENT", runRecord(noKey).get("DataImportRawErrors", Document.class)
                .getList("Import Errors", Document.class).get(0).get("ErrorCode"));
    }

    @Test
    void keepsHeaderDetailGroupsAndRollbackScopesWhole() throws Exception {
        // O1,x fails: all details of O1 must succeed, so O1,1 is rolled back and O1,5 is not imported
        attachExample("DI_ORDERS", "orders.csv");
        final BatchJobContext orders = runImport("DI_ORDERS");
        // Five rows: the two O2 lines succeed, while O1,1, O1,x and O1,5 all count as failed.
        assertCounts(orders, 5, 2, 3);
        // Only O2's lines are left, with quantities as doubles.
        assertEquals(List.of("O2:3.0", "O2:4.0"), records(BdmType.TENANT, "OrderLines").stream()
                .map(l -> l.get("OrderNo") + ":" + l.get("Qty")).sorted().collect(Collectors.toList()));
        // Three rows fail but two row errors are stored: the cast error of x, then the group
        // error.
        assertEquals(List.of("COULD_NOT_CAST_VALUE_UNKNOWN", "ALL_DETAILS_MUST_SUCCEED"), rowErrors(orders, "orders.csv"));

        // by file: nothing of the file with bad rows, the other file is kept
        attachExample(define("DI_EMP", "BYFILE", "DataImportRollbackScope", "ALL_OR_NOTHING_BY_FILE"),
                "employees1.csv", "employees2.csv");
        // BYFILE differs from DI_EMP only in DataImportRollbackScope.
        final BatchJobContext byFile = runImport("BYFILE");
        // employees1.csv, which has bad rows, is undone as a whole (E001 is gone); employees2.csv
        // is kept (E005).
        assertEquals(DataImportJobStatus.WITH_ERRORS, results(byFile).getRunStatus());
        assertEquals(List.of(1, 1), List.of(results(byFile).getFilesSucceeded(), results(byFile).getFilesFailed()));
        assertNull(employee("E001"));
        assertEquals("Eve", employee("E005").get("FirstName"));

        // all or nothing: the bad second file undoes the good first one
        ctx.commit();
        insert(BdmType.TENANT, "Employees", new Document("EmployeeId", "keep"));
        // ALL_OR_NOTHING with *.csv takes both files below into one run.
        final String all = define("DI_EMP", "ALL", "DataImportRollbackScope", "ALL_OR_NOTHING",
                "DataImportUserDefinedFiles", "*.csv");
        attach(all, "a.csv", "Employee Id,First Name\nE100,Al\n");
        // b.csv's Age "old" is no number, which fails the run.
        attach(all, "b.csv", "Employee Id,First Name,Age\nE101,Bo,old\n");
        final BatchJobContext allOrNothing = runImport(all);
        assertEquals(BatchJobStatus.FAILED, allOrNothing.getStatus());
        assertEquals(NotificationStatus.FAILED, allOrNothing.getNotificationStatus());
        // Both rows count as failed, the good E100 of a.csv included, and its record is gone.
        assertCounts(allOrNothing, 2, 0, 2);
        assertNull(employee("E100"));
        assertEquals("Failed", runRecord(allOrNothing).get("DataImportProcessStatus"));
    }

    @Test
    void allOrNothingCommitsNothingUntilTheRunEndsAndHeadersCompareByValue() throws Exception {
        // "Aa" and "BB" have one hash code: still two orders, so BB's bad line leaves Aa whole
        attach("DI_ORDERS", "hash.csv", "Order,Qty\nAa,1\nBB,2\nBB,x\n");
        runImport("DI_ORDERS");
        // Aa alone is stored, with quantity 1.0.
        assertEquals(List.of("Aa:1.0"), records(BdmType.TENANT, "OrderLines").stream()
                .map(l -> l.get("OrderNo") + ":" + l.get("Qty")).collect(Collectors.toList()));

        // the error file of a.csv (an empty row) is uploaded, yet a.csv stays pending until b.csv fails
        final String all = define("DI_EMP", "ALL", "DataImportRollbackScope", "ALL_OR_NOTHING",
                "DataImportUserDefinedFiles", "*.csv");
        // a.csv has one good row and one empty row, the empty row being what gives a.csv its error
        // file.
        attach(all, "a.csv", "Employee Id,First Name\nE100,Al\n,\n");
        attach(all, "b.csv", "Employee Id,First Name,Age\nE101,Bo,old\n");
        runImport(all);
        // E100 is not stored because b.csv fails the run.
        assertNull(employee("E100"));

        // a failed POST_FILE logic block rolls back every file so far: the run fails
        insert(BdmType.TENANTCORE, "LogicBlocks", new Document("LogicBlock", "Broken").append("ClassName", "no.Such")
                .append("TableSchema", "Employees"));
        // Broken names a class that does not exist, so the POST_FILE step fails once a file is
        // done.
        final String post = define("DI_EMP", "POST", "DataImportRollbackScope", "ALL_OR_NOTHING",
                "DataImportUserDefinedFiles", "*.csv", "DataImportLogicBlocks", List.of(new Document(
                        "DataImportLogicBlockProcessType", "POST_FILE").append("DataImportLogicBlock", "Broken")
                        .append("DataImportLogicBlockActive", true)));
        attach(post, "c.csv", "Employee Id,First Name\nE102,Cy\n");
        attach(post, "d.csv", "Employee Id,First Name\nE103,Di\n");
        final BatchJobContext job = runImport(post);
        assertEquals(List.of(BatchJobStatus.FAILED, "Failed"), List.of(job.getStatus(),
                runRecord(job).get("DataImportProcessStatus")));
        // One row is counted, and as failed; the other file's row is never counted.
        assertCounts(job, 1, 0, 1);
    }

    @Test
    void readsPastBlankTextLinesAndXmlComments() throws Exception {
        // The blank line yields no record: one, two and three are stored.
        attach("DI_NOTES", "blank.txt", "one\n\ntwo\nthree\n");
        runImport("DI_NOTES");
        attach(define("DI_NOTES", "OFFSET", "DataImportUseOffset", true, "DataImportOffset", 3), "blank.txt",
                "one\n\ntwo\nthree\n");
        runImport("OFFSET"); // the blank line counts as one of the 3 skipped
        // The first run stores one, two and three; the OFFSET run skips one, the blank line and
        // two, and stores three, so the sorted lines are one, three, three, two.
        assertEquals(List.of("one", "three", "three", "two"), records(BdmType.TENANT, "Notes").stream()
                .map(n -> n.getString("Line")).sorted().collect(Collectors.toList()));

        // The comment inside employee is skipped and id and name are still read.
        attach("DI_XML", "note.xml", "<r><employee><!-- note --><id>E020</id><name>Cy</name></employee></r>");
        runImport("DI_XML");
        assertEquals("Cy", employee("E020").get("FirstName"));
    }

    @Test
    void mapsZeroDecimalCurrencyAndLooksUpTheDictionarysRelatedTable() throws Exception {
        // Pay is the currency value, with its decimals taken from the Dec column.
        insert(BdmType.TENANTCOREADMIN, "DataImportTemplates", Document.parse("{nwId: 'YEN', DataImportDestination:"
                + " 'Employees', DataImportFileType: 'CSV', DataSourceType: 'S3', DataImportMappings: ["
                + map("Header Name", "Id", "EmployeeId", null, null, null)
                + map("Header Name", "Pay", "Salary", "Currency", "CurrencyValue_WithDecimals", null)
                + map("Header Name", "Dec", "Salary", "Currency", "CurrencyDecimals", null) + "]}"));
        attach("YEN", "yen.csv", "Id,Pay,Dec\nE030,1500,0\n");
        runImport("YEN");
        // 1500 with 0 decimals is kept as it is; CurrencyCode USD appears though the file has no
        // code column.
        assertEquals(new Document("CurrencyValue", 1500).append("CurrencyDecimals", 0).append("CurrencyCode", "USD"),
                employee("E030").get("Salary"));

        // Teams.Mgr refers to Boss, but the dictionary entry of Mgr relates it to Employees
        insert(BdmType.TENANTCORE, "TableSchemas", Document.parse("{TableSchema: 'Boss', DataItems: [{Name: 'Mgr',"
                + " Type: 'TableLookup', ObjectSchema: 'Employees'}]}"));
        insert(BdmType.TENANTCORE, "TableSchemas", Document.parse("{TableSchema: 'Teams', DataItems: [{Name: 'Mgr',"
                + " Type: 'TableLookup', ObjectSchema: 'Boss'}]}"));
        // Mgr is looked up by value on EmployeeId.
        insert(BdmType.TENANTCOREADMIN, "DataImportTemplates", Document.parse("{nwId: 'TEAMS', DataImportDestination:"
                + " 'Teams', DataImportFileType: 'CSV', DataSourceType: 'S3', DataImportMappings: ["
                + map("Header Name", "Mgr", "Mgr", "Table Lookup", "TableLookup_by_Value", "EmployeeId") + "]}"));
        attach("TEAMS", "teams.csv", "Mgr\nE030\n");
        runImport("TEAMS");
        // Mgr holds the nwId of Employees record E030, so the lookup searched Employees and not
        // Boss.
        assertEquals(employee("E030").get("nwId"), records(BdmType.TENANT, "Teams").get(0).get("Mgr"));

        // a fatal mark belongs to its one exception, not to the shared error code
        for (DataImportErrorCode code : List.<DataImportErrorCode>of(NwSysDataImportsException.ErrorCode.INVALID_MULTI_SELECT_TYPE,
                NwSysDataImportsConfigException.ErrorCode.INVALID_COMPOSITE_TYPE)) {
            // setFatal's result reports fatal while the code itself still does not.
            assertTrue(code.setFatal().isFatal());
            assertFalse(code.isFatal());
        }
    }

    @Test
    void convertsEachMappingTypeOrFailsTheRowWithItsError() throws Exception {
        // One item per conversion under test, plus a constant target and a name built from parts.
        insert(BdmType.TENANTCORE, "TableSchemas", Document.parse("{TableSchema: 'Mixed', DataItems: ["
                + "{Name: 'Num', Type: 'Number'}, {Name: 'Flag', Type: 'TrueFalse'}, {Name: 'Stamp', Type: 'DateTime'},"
                + "{Name: 'At', Type: 'Time'}, {Name: 'Took', Type: 'Time', Duration: true},"
                + "{Name: 'Tags', Type: 'Text', MultipleLookup: true}, {Name: 'Source', Type: 'Text'},"
                + "{Name: 'Dept', Type: 'TableLookup', ObjectSchema: 'Departments'}, {Name: 'FullName', Type: 'Name'}]}"));
        // A name format, Std Name, whose two lines are the name parts used by the mappings below.
        insert(BdmType.TENANTCOREADMIN, "FormatDefinitions", Document.parse("{FormatKeyValue: 'Std Name',"
                + " FormatLine01: 'NameNamesBeforeKeyNames', FormatLine02: 'NameKeyNames'}"));
        // Column "2" selects the second column, Flag, so columns count from 1. The CASE option
        // makes the department lookup case-sensitive, so "sales" finds nothing. FullName is
        // assembled from three mappings: a constant format plus the First and Last columns.
        insert(BdmType.TENANTCOREADMIN, "DataImportTemplates", Document.parse("{nwId: 'MIXED', DataImportName: 'Mixed',"
                + " DataImportDestination: 'Mixed', DataImportFileType: 'CSV', DataSourceType: 'S3', DataImportMappings: ["
                + map("Header Name", "Num", "Num", null, null, null) + map("Column", "2", "Flag", null, null, null)
                + map("Header Name", "Stamp", "Stamp", null, "datetime-mdy", null)
                + map("Header Name", "At", "At", null, "time-military", null)
                + map("Header Name", "Took", "Took", null, "duration-hms", null)
                + map("Header Name", "Tags", "Tags", null, "Semicolon Delimited", null)
                + map("Constant", "HR", "Source", null, null, null)
                + map("Header Name", "Dept", "Dept", "Table Lookup", "TableLookup_by_Value", "DepartmentName;CASE")
                + map("Constant", "Std Name", "FullName", "Name", "FormatUsed", null)
                + map("Header Name", "First", "FullName", "Name", "NameNamesBeforeKeyNames", null)
                + map("Header Name", "Last", "FullName", "Name", null, "NameKeyNames") + "]}"));
        // Row 1 is valid; rows 2 to 5 each fail on one field: abc is no number, yes no true/false
        // value, 31/31/2021 no date, sales no department. The final empty string ends the text
        // with a newline.
        attach("MIXED", "mixed.csv", String.join("\n", "Num,Flag,Stamp,At,Took,Tags,Dept,First,Last",
                "12.5,t,3/4/2021 13:45,13:45,1:30:00,a;b,Sales,Ann,Lee",
                "abc,f,3/4/2021 13:45,13:45,1:30:00,a,Sales,Bo,Ray",
                "1,yes,3/4/2021 13:45,13:45,1:30:00,a,Sales,Cy,Ng",
                "2,0,31/31/2021 10:00,13:45,1:30:00,a,Sales,Di,Ox",
                "3,0,3/4/2021 13:45,13:45,1:30:00,a,sales,Ed,Po", ""));
        final BatchJobContext job = runImport("MIXED");
        assertCounts(job, 5, 1, 4);
        // The errors come in row order, one per failed row.
        assertEquals(List.of("COULD_NOT_CAST_VALUE_UNKNOWN", "TRUE_FALSE_HAS_INVALID_VALUE", "TIME_INVALID_FORMAT_OR_VALUE",
                "NO_TABLE_LOOKUP_RECORDS"), rowErrors(job, "mixed.csv"));
        final Document row = records(BdmType.TENANT, "Mixed").get(0);
        // Times become milliseconds: 13:45 is (13 × 3600 + 45 × 60) × 1000 = 49500000 and the
        // 1:30:00 duration 5400 × 1000 = 5400000; a;b splits into [a, b]; Sales is stored as its
        // id DEP2.
        assertEquals("[12.5, true, 49500000, 5400000, [a, b], HR, DEP2]", List.of(row.get("Num"), row.get("Flag"),
                row.get("At"), row.get("Took"), row.get("Tags"), row.get("Source"), row.get("Dept")).toString());
        // Only the prefix is checked; 3/4/2021 reads month first, as datetime-mdy asks.
        assertTrue(row.getString("Stamp").startsWith("2021-03-04T13:45"), row.getString("Stamp"));
        final Document name = row.get("FullName", Document.class);
        // Each part lands under its own sub item, the constant under FormatUsed.
        assertEquals(List.of("Ann", "Lee", "Std Name"), List.of(name.get("NameNamesBeforeKeyNames"),
                name.get("NameKeyNames"), name.get("FormatUsed")));
    }

    /**
     * Builds one mapping as JSON followed by a comma, so calls can be joined inside a list; null
     * arguments become JSON nulls.
     */
    private static String map(final String type, final String source, final String field, final String special,
                              final String subType, final String options) {
        return new Document("DataImportMappingType", type).append("DataImportMappingColumnSpecifier", source)
                .append("DataImportMappingTableSchemaField", field).append("DataImportMappingSpecialType", special)
                .append("DataImportMappingSpecialSubType", subType).append("DataImportMappingOptions", options).toJson() + ",";
    }
}
