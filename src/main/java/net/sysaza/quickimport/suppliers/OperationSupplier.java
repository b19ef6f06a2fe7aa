/*
 * Data-access operations the import needs: finding a record by query or id, finding a table's
 * header record, inserting a record, and listing the fields shared with a header-detail table.
 * Failures are reported as QuickImportException.
 */
package net.sysaza.quickimport.suppliers;

import java.util.Set;

import net.sysaza.dataaccess.nate.NateRecord;
import net.sysaza.quickimport.exceptions.QuickImportException;

import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public interface OperationSupplier {

    @Nullable NateRecord find(@NonNull String table, @NonNull Document query) throws QuickImportException;

    @Nullable NateRecord find(@NonNull String table, @NonNull String id) throws QuickImportException;

    @Nullable NateRecord findHeader(@NonNull String table, @NonNull String headerId) throws QuickImportException;

    @NonNull NateRecord insert(@NonNull NateRecord record) throws QuickImportException;

    @Nullable Set<String> getCommonFields(@NonNull String table) throws QuickImportException;
}
