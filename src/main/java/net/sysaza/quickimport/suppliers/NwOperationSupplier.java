/*
 * Runs record lookups and inserts through the Nate service for one context, plus header and
 * common-field queries resolved from BdmProcessor schema metadata. Each checked NwException is
 * rewrapped as a QuickImportException with the TRANSACTION_ERROR code, so callers handle a single
 * unchecked type. Id and header lookups both go through the query-based find, which returns the
 * first match or null.
 */
package net.sysaza.quickimport.suppliers;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.nate.FetchSpecification;
import net.sysaza.dataaccess.nate.InsertOperation;
import net.sysaza.dataaccess.nate.NateRecord;
import net.sysaza.dataaccess.nate.NateService;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.quickimport.exceptions.QuickImportException;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class NwOperationSupplier implements OperationSupplier {

    /**
     * Key read from each common-field document to get its detail item name.
     */
    private static final String DETAIL_ITEM = "DetailItem";

    private final NwContext nwCtx;

    public NwOperationSupplier(NwContext nwCtx) {
        this.nwCtx = nwCtx;
    }

    @Override
    public @Nullable NateRecord find(@NonNull String table, @NonNull Document query) {
        try {
            // Only the first fetched record is kept. If several match, the fetch order decides
            // which one is returned, and no match gives null.
            return NateService.getService().createFetchOperation(this.nwCtx,
                    new FetchSpecification.Builder().setTable(table)
                            .setFilterCriteria(query).build()).findFirst().orElse(null);
        } catch (NwException e) {
            throw new QuickImportException(e, QuickImportException.ErrorCode.TRANSACTION_ERROR);
        }
    }

    @Override
    public @Nullable NateRecord find(@NonNull String table, @NonNull String id) {
        // Looks a record up by its nwId, e.g. find("Orders", "abc") queries {nwId: "abc"}.
        return this.find(table, new Document("nwId", id));
    }

    @Override
    public @Nullable NateRecord findHeader(@NonNull String table, @NonNull String headerId) {
        try {
            NateRecord record = null;
            // The header table name comes from this table's schema. A table with no header schema
            // returns null without any fetch.
            String header = BdmProcessor.createBdmProcessor(this.nwCtx, table, true).getHeaderSchema();
            if (StringUtils.isNotEmpty(header)) {
                record = this.find(header, new Document("nwId", headerId));
            }
            return record;
        } catch (NwException e) {
            throw new QuickImportException(e, QuickImportException.ErrorCode.TRANSACTION_ERROR);
        }
    }

    @Override
    public @NonNull NateRecord insert(@NonNull NateRecord record) {
        InsertOperation insert = NateService.getService().createInsertOperation(this.nwCtx, record);
        try {
            return insert.execute();
        } catch (NwException e) {
            throw new QuickImportException(e, QuickImportException.ErrorCode.TRANSACTION_ERROR);
        }
    }

    @Override
    public @Nullable Set<String> getCommonFields(@NonNull String table) throws QuickImportException {
        try {
            BdmProcessor bdm = BdmProcessor.createBdmProcessor(this.nwCtx, table);
            String hdTable = bdm.getHeaderDetailTable();
            // A table with no header-detail table has no common fields, so an empty set is
            // returned rather than null.
            if (StringUtils.isEmpty(hdTable)) {
                return Collections.emptySet();
            }
            // Common fields come from the header-detail table's schema. Only each field's
            // DetailItem name is kept, and the set drops duplicates.
            return BdmProcessor.createBdmProcessor(this.nwCtx, hdTable)
                    .getCommonFields().stream()
                    .map(doc -> doc.getString(DETAIL_ITEM)).collect(Collectors.toSet());
        } catch (NwException e) {
            throw new QuickImportException(e, QuickImportException.ErrorCode.TRANSACTION_ERROR);
        }
    }
}
