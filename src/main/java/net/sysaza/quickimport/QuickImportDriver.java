package net.sysaza.quickimport;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import net.sysaza.dataaccess.nate.NateRecord;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.quickimport.core.TableInfo;
import net.sysaza.quickimport.exceptions.QuickImportException;
import net.sysaza.quickimport.mappers.csv.CSVMapper;
import net.sysaza.quickimport.streamers.utils.TempFile;
import net.sysaza.quickimport.suppliers.NwCurrencyDefaulter;
import net.sysaza.quickimport.suppliers.NwOperationSupplier;
import net.sysaza.quickimport.suppliers.NwSupplierService;
import net.sysaza.quickimport.suppliers.NwTableInfoSupplier;
import net.sysaza.quickimport.suppliers.SupplierService;
import net.sysaza.quickimport.wranglers.MappedToDocWrangler;
import net.sysaza.utilities.NwServerLogger;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Imports one CSV file into one table: the header names the table's fields, every other non-empty row becomes a
 * record, each value converted by its field's handler and inserted in the context's transaction.
 */
public class QuickImportDriver {

    private final SupplierService supplier;

    public QuickImportDriver(final @NonNull NwContext nwCtx) {
        // No fields are disabled.
        this(nwCtx, Collections.emptySet());
    }

    public QuickImportDriver(final @NonNull NwContext nwCtx, final @NonNull Set<String> disabledFields) {
        // Checked before any supplier is built, so a null context fails with this message.
        Objects.requireNonNull(nwCtx, () -> "Context cannot be null.");
        this.supplier = new NwSupplierService()
                .setOperationSupplier(new NwOperationSupplier(nwCtx))
                .setTableInfoSupplier(new NwTableInfoSupplier(nwCtx, disabledFields))
                .setCurrencyDefaulter(new NwCurrencyDefaulter(nwCtx));
    }

    /** Inserts the file's rows into the table; the temp file is deleted afterwards. */
    public void execute(final @NonNull String table, final @NonNull TempFile file) {
        // Try-with-resources closes the temp file even when a row or the table lookup throws.
        try (final TempFile input = file) {
            final TableInfo tableInfo = this.supplier.getTableInfoSupplier().supply(table);
            // A table without fields fails before the file is read.
            if (tableInfo.getFields().isEmpty()) {
                throw new QuickImportException(QuickImportException.ErrorCode.APP_NO_FIELDS, table);
            }
            // One wrangler serves every row of the file.
            final MappedToDocWrangler wrangler = new MappedToDocWrangler(this.supplier, tableInfo);
            // An array, because the lambda can only capture an effectively final local.
            final int[] count = {0};
            new CSVMapper().map(input.getFile(), tableInfo, row -> {
                // interrupted when the controller's timeout passed: stop before the transaction is rolled back
                if (Thread.currentThread().isInterrupted()) {
                    throw new QuickImportException(QuickImportException.ErrorCode.TRANSACTION_ERROR);
                }
                // A row that fails to convert or insert throws out of map and stops the import.
                // The rows already inserted are left to the context's transaction.
                this.supplier.getOperationSupplier().insert(
                        new NateRecord.Builder().table(table).dataDocument(wrangler.wrangle(row)).build());
                count[0]++;
            });
            // The count is logged only when every row went in.
            NwServerLogger.debug(() -> "Quick import inserted " + count[0] + " records into " + table + ".");
        }
    }
}
