/*
 * Builds a MappedToDocWrangler over Employee's table info, using a supplier service wired to a
 * fresh fixture context for each test. It feeds rows holding a single cell and reads back the
 * converted value. failure() collects the error codes of the thrown QuickImportException and of
 * every QuickImportException in its cause chain, outermost first.
 */
package net.sysaza.quickimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.quickimport.core.TableInfo;
import net.sysaza.quickimport.exceptions.QuickImportException;
import net.sysaza.quickimport.mappers.MappedOutput;
import net.sysaza.quickimport.suppliers.NwCurrencyDefaulter;
import net.sysaza.quickimport.suppliers.NwOperationSupplier;
import net.sysaza.quickimport.suppliers.NwSupplierService;
import net.sysaza.quickimport.suppliers.NwTableInfoSupplier;
import net.sysaza.quickimport.wranglers.MappedToDocWrangler;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each field handler's conversion of a cell, and the error it raises on a bad one. */
class QuickImportHandlersTest {

    private NwContext ctx;
    private MappedToDocWrangler wrangler;

    @BeforeEach
    void setUp() throws Exception {
        ctx = QuickImportFixture.context();
        final NwSupplierService supplier = new NwSupplierService()
                .setOperationSupplier(new NwOperationSupplier(ctx))
                .setTableInfoSupplier(new NwTableInfoSupplier(ctx))
                .setCurrencyDefaulter(new NwCurrencyDefaulter(ctx));
        // The table info is read from the Employee schema stored by the fixture.
        final TableInfo info = supplier.getTableInfoSupplier().supply("Employee");
        wrangler = new MappedToDocWrangler(supplier, info);
    }

    @AfterEach
    void tearDown() {
        ctx.close();
    }

    private Object convert(final String field, final String value) {
        // "Salary.X" cells are put under the field "Salary" with sub-name X, since substring(7)
        // drops the 7 characters of "Salary."; the whole Salary document is then read back.
        final MappedOutput row = field.startsWith("Salary.")
                ? new MappedOutput().put("Salary", field.substring(7), value) : new MappedOutput().put(field, value);
        return wrangler.wrangle(row).get(field.startsWith("Salary.") ? "Salary" : field);
    }

    /** The codes of the error and its causes. */
    private List<Object> failure(final String field, final String value) {
        final List<Object> codes = new ArrayList<>();
        // Follows getCause() until it returns null; causes that are not QuickImportException are
        // skipped without adding a code.
        for (Throwable t = assertThrows(QuickImportException.class, () -> convert(field, value)); t != null;
                t = t.getCause()) {
            if (t instanceof QuickImportException) {
                codes.add(((QuickImportException) t).getErrorCode());
            }
        }
        return codes;
    }

    @Test
    void eachHandlerConvertsItsCell() {
        assertEquals("hello", convert("Name", "hello"));
        // An empty cell gives null rather than an empty string.
        assertNull(convert("Notes", ""));
        assertEquals(34.5, convert("Age", "34.5"));
        assertEquals(true, convert("Active", "TRUE"));
        assertEquals(false, convert("Active", "False"));
        assertNull(convert("Active", ""));
        // The two-digit year "24" is read as 2024.
        assertEquals("2024-01-15", convert("StartDate", "1/15/24"));
        assertEquals("2024-01-15T13:30:05.000Z", convert("LastLogin", "1/15/2024 1:30:05 PM"));
        assertEquals("2024-01-15T17:05:00.000Z", convert("LastLogin", "1/15/2024 17:05"));
        // 9 pm is 21 × 3,600,000 = 75,600,000 ms since midnight.
        assertEquals(75600000L, convert("ShiftStart", "9:00 pm"));
        assertEquals(900000L, convert("BreakLength", "900000"));
        assertEquals("dept-sales", convert("Dept", "Sales"));
        // Only CurrencyValue is supplied, and the test expects the code USD and 2 decimals to be
        // filled in; 1234.50 at 2 decimals becomes 123450.
        assertEquals(new Document("CurrencyValue", 123450L).append("CurrencyCode", "USD").append("CurrencyDecimals", 2),
                convert("Salary.CurrencyValue", "$1,234.50"));
        // A value with no leading digit still parses: .50 becomes 50 minor units.
        assertEquals(50L, ((Document) convert("Salary.CurrencyValue", ".50")).get("CurrencyValue"));
        // The third decimal is cut off rather than rounded, so 1.239 becomes 123 and not 124.
        assertEquals(123L, ((Document) convert("Salary.CurrencyValue", "1.239")).get("CurrencyValue"));
    }

    @Test
    void eachHandlerRejectsABadCellWithItsCode() {
        // Number and TrueFalse failures arrive as DATA_HANDLER_ERROR wrapping a VALUE_CAST_ERROR;
        // "no" is not accepted as false.
        assertEquals(List.of(QuickImportException.ErrorCode.DATA_HANDLER_ERROR,
                QuickImportException.ErrorCode.VALUE_CAST_ERROR), failure("Age", "abc"));
        assertEquals(List.of(QuickImportException.ErrorCode.DATA_HANDLER_ERROR,
                QuickImportException.ErrorCode.VALUE_CAST_ERROR), failure("Active", "no"));
        // ISO dates are rejected; only month/day/year forms such as 1/15/24 pass.
        assertEquals(List.of(QuickImportException.ErrorCode.INVALID_DATE_FORMAT), failure("StartDate", "2024-01-15"));
        // A DateTime cell that has no time part is rejected.
        assertEquals(List.of(QuickImportException.ErrorCode.INVALID_DATETIME_FORMAT), failure("LastLogin", "1/15/2024"));
        // An hour of 25 is out of range for a time.
        assertEquals(List.of(QuickImportException.ErrorCode.INVALID_TIME_FORMAT), failure("ShiftStart", "25:00"));
        // Durations must be plain milliseconds, so a unit suffix like "15m" fails, with a cast
        // error as the cause.
        assertEquals(List.of(QuickImportException.ErrorCode.INVALID_DURATION_FORMAT,
                QuickImportException.ErrorCode.VALUE_CAST_ERROR), failure("BreakLength", "15m"));
        assertEquals(List.of(QuickImportException.ErrorCode.LOOKUP_FOUND_NO_RECORD), failure("Dept", "Nowhere"));
        // "$" leaves no digits, which gives a bare cast error with no outer handler code.
        assertEquals(List.of(QuickImportException.ErrorCode.VALUE_CAST_ERROR), failure("Salary.CurrencyValue", "$"));
    }
}
