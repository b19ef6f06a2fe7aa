/*
 * Runs quick import the way the REST layer wires it: a multipart upload is turned into file tokens
 * by FileTokenBuilder, the "file:table" string "emp.csv:Employee" pairs the uploaded file with its
 * table, and QuickImportController runs a QuickImportDriver over them. The tests check how the
 * cells of a CSV end up in stored records and that the controller leaves a UI hint. They also
 * check that a single bad row, or a timeout, leaves no records at all, even when the driver is
 * still writing after the timeout. The last test checks that a table whose only field is a Picture
 * is refused.
 */
package net.sysaza.quickimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.quickimport.controller.FileTokenBuilder;
import net.sysaza.quickimport.controller.QuickImportController;
import net.sysaza.quickimport.exceptions.QuickImportException;
import net.sysaza.quickimport.exceptions.QuickImportException.ErrorCode;
import net.sysaza.quickimport.streamers.utils.TempFile;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** Quick import as the REST layer joins it: upload, file token, driver, controller, one transaction. */
class QuickImportDriverTest {

    /**
     * The currency field is split into three dotted sub-columns; the Picture field Photo has no
     * column.
     */
    private static final String HEADER = "Name,Notes,Age,Active,StartDate,LastLogin,ShiftStart,BreakLength,"
            + "Salary.CurrencyCode,Salary.CurrencyValue,Salary.CurrencyDecimals,Dept\n";

    private static void importCsv(final NwContext ctx, final String csv) throws Exception {
        new QuickImportController(ctx, "Employee", new QuickImportDriver(ctx))
                .setFileTokens(FileTokenBuilder.buildFromMultiPart(List.of("emp.csv:Employee"),
                        QuickImportFixture.upload("emp.csv", csv)))
                .execute();
    }

    @Test
    void csvRowsBecomeRecords() throws Exception {
        try (NwContext ctx = QuickImportFixture.context()) {
            // The row of empty cells and the blank line after it are both skipped, so only Ann and
            // Bo become records.
            importCsv(ctx, HEADER
                    + "Ann,hello,34,true,1/15/2024,1/15/2024 1:30 PM,9:00 AM,900000,USD,\"$1,234.50\",2,Sales\n"
                    + ",,,,,,,,,,,\n\n"
                    + "Bo,,27,false,3/2/23,2/20/2024 17:05,8:30 pm,60000,,75,,\n");
            final List<Document> rows = QuickImportFixture.records(ctx, "Employee");
            assertEquals(2, rows.size());
            final Document ann = rows.stream().filter(r -> "Ann".equals(r.get("Name"))).findFirst().orElseThrow();
            // A Number cell is stored as a double, so "34" becomes 34.0.
            assertEquals(34.0, ann.get("Age"));
            assertEquals(true, ann.get("Active"));
            assertEquals("2024-01-15", ann.get("StartDate"));
            // "1:30 PM" becomes 13:30 and is written as an ISO timestamp with a Z suffix.
            assertEquals("2024-01-15T13:30:00.000Z", ann.get("LastLogin"));
            // A Time field holds milliseconds since midnight: 9:00 AM is 9 × 3,600,000 =
            // 32,400,000.
            assertEquals(32400000L, ((Number) ann.get("ShiftStart")).longValue());
            // BreakLength is a duration, and its cell is already in milliseconds, so the value
            // stays as it is.
            assertEquals(900000L, ((Number) ann.get("BreakLength")).longValue());
            // "$1,234.50" with 2 decimals is stored in minor units: 1234.50 × 100 = 123450.
            assertEquals(123450L, ((Number) ann.get("Salary", Document.class).get("CurrencyValue")).longValue());
            // "Sales" is resolved through Department's lookup field DeptName to that record's
            // nwId.
            assertEquals("dept-sales", ann.get("Dept"));
            assertEquals(new Document("Schema", "Employee").append("HintTypes", List.of("RefreshDisplay")),
                    ctx.getUiHintsDoc().get(0));
        }
    }

    @Test
    void aFailingRowRollsBackTheWholeFile() throws Exception {
        try (NwContext ctx = QuickImportFixture.context()) {
            // Ann's row is valid, but Bo's Dept "Nowhere" finds no Department; the controller
            // reports TRANSACTION_ERROR with the lookup error as its cause, and Ann's record must
            // not survive either.
            final QuickImportException ex = assertThrows(QuickImportException.class, () -> importCsv(ctx,
                    "Name,Dept\nAnn,Sales\nBo,Nowhere\n"));
            assertEquals(ErrorCode.TRANSACTION_ERROR, ex.getErrorCode());
            assertEquals(ErrorCode.LOOKUP_FOUND_NO_RECORD, ((QuickImportException) ex.getCause()).getErrorCode());
            assertTrue(QuickImportFixture.records(ctx, "Employee").isEmpty());
        }
    }

    @Test
    void aTimeoutRollsBackTheWholeFile() throws Exception {
        try (NwContext ctx = QuickImportFixture.context()) {
            final StringBuilder csv = new StringBuilder("Name,Age,Dept\n");
            // 5000 rows, which the test expects to take longer than the timeout set below.
            for (int i = 0; i < 5000; i++) {
                csv.append('P').append(i).append(",30,Sales\n");
            }
            final QuickImportController controller = new QuickImportController(ctx, "Employee",
                    new QuickImportDriver(ctx)).setFileTokens(FileTokenBuilder.buildFromMultiPart(
                            List.of("big.csv:Employee"), QuickImportFixture.upload("big.csv", csv.toString())));
            controller.setTimeout(300);
            assertEquals(ErrorCode.QUICK_IMPORT_TIMED_OUT,
                    assertThrows(QuickImportException.class, controller::execute).getErrorCode());
            // Committing after the failure shows that the rows had already been rolled back rather
            // than being merely uncommitted.
            ctx.commit();
            assertTrue(QuickImportFixture.records(ctx, "Employee").isEmpty());
        }
    }

    @Test
    void aDriverStillWritingAtTheTimeoutIsWaitedForBeforeTheRollback() throws Exception {
        try (NwContext ctx = QuickImportFixture.context()) {
            final CountDownLatch written = new CountDownLatch(1);
            final QuickImportController controller = new QuickImportController(ctx, "Employee",
                    new QuickImportDriver(ctx) {
                        @Override
                        public void execute(final String table, final TempFile file) {
                            // slow to stop: it misses the timeout's interrupt and still writes after it
                            final long end = System.currentTimeMillis() + 2500;
                            // The loop swallows InterruptedException and keeps sleeping for the
                            // full 2.5 seconds, so this driver ignores the interrupt sent at the
                            // timeout and only calls super.execute well after it.
                            while (System.currentTimeMillis() < end) {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException ignored) {
                                }
                            }
                            super.execute(table, file);
                            written.countDown();
                        }
                    }).setFileTokens(FileTokenBuilder.buildFromMultiPart(List.of("emp.csv:Employee"),
                            QuickImportFixture.upload("emp.csv", "Name\nAnn\n")));
            controller.setTimeout(300);
            assertThrows(QuickImportException.class, controller::execute);
            // Waits up to 5 seconds for the late write before committing, so an empty table
            // afterwards means the controller waited for the driver and rolled back its write, and
            // not that the check simply ran too early.
            written.await(5, TimeUnit.SECONDS);
            ctx.commit();
            assertTrue(QuickImportFixture.records(ctx, "Employee").isEmpty());
        }
    }

    @Test
    void aTableWithoutImportableFieldsIsRefused() throws Exception {
        try (NwContext ctx = QuickImportFixture.context()) {
            // The driver is called directly, without a controller, on a TempFile read straight
            // from bytes.
            final TempFile file = new TempFile(new ByteArrayInputStream("Photo\nx\n".getBytes(StandardCharsets.UTF_8)));
            // Gallery's only field is a Picture, which the test expects to count as not
            // importable, so the driver is left with no fields to import.
            assertEquals(ErrorCode.APP_NO_FIELDS, assertThrows(QuickImportException.class,
                    () -> new QuickImportDriver(ctx).execute("Gallery", file)).getErrorCode());
        }
    }
}
