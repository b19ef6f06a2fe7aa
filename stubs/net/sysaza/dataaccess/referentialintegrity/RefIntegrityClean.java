/*
 * Stand-in for the platform's referential-integrity clean: in every table defined in TableSchemas (as MetadataStore
 * reads them), a TableLookup item (with an ObjectSchema) whose value matches no record of that table (by its
 * BdmField, default nwId) is emptied; a multiple lookup loses only its missing values. Records are read and
 * updated through the record service, so they keep to the context's tenant and transaction.
 */
package net.sysaza.dataaccess.referentialintegrity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataaccess.MetadataStore;
import net.sysaza.dataaccess.nate.FetchSpecification;
import net.sysaza.dataaccess.nate.NateRecord;
import net.sysaza.dataaccess.nate.NateService;
import net.sysaza.metadata.listlookups.DataItemType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.exceptions.NwException;

public class RefIntegrityClean {
    private final NwContext nwCtx;
    private final Map<String, Set<String>> keysByTable = new HashMap<>();

    public RefIntegrityClean(final NwContext nwCtx) {
        this.nwCtx = nwCtx;
    }

    public void execute() throws NwException {
        int cleaned = 0;
        for (final Document definition : MetadataStore.select(nwCtx, BdmType.TENANTCORE, "TableSchemas",
                nwCtx.getLifecycle(), "TableSchema")) {
            final List<Document> lookups = new ArrayList<>();
            final Object items = definition.get("DataItems");
            for (final Object item : items instanceof List<?> list ? list : List.of()) {
                if (item instanceof Document doc && doc.get("ObjectSchema") != null
                        && DataItemType.getEnum(doc.getString("Type")) == DataItemType.TableLookup) {
                    lookups.add(doc);
                }
            }
            if (lookups.isEmpty()) {
                continue;
            }
            final String table = definition.getString("TableSchema");
            for (final Document record : fetch(table)) {
                boolean changed = false;
                for (final Document lookup : lookups) {
                    changed |= clean(record, lookup.getString("Name"),
                            keys(lookup.getString("ObjectSchema"), lookup.get("BdmField", "nwId")));
                }
                if (changed) {
                    NateService.getService().createUpdateOperation(nwCtx,
                            new NateRecord.Builder().table(table).dataDocument(record).build()).execute();
                    cleaned++;
                }
            }
        }
        final int count = cleaned;
        NwServerLogger.debug(() -> "Referential integrity clean: " + count + " record(s) cleaned in " + nwCtx);
    }

    /** Empties the field's references to missing records; whether the record changed. */
    private static boolean clean(final Document record, final String field, final Set<String> existing) {
        final Object value = record.get(field);
        if (value instanceof List<?> values) {
            final List<Object> kept = new ArrayList<>();
            values.stream().filter(v -> v == null || existing.contains(v.toString())).forEach(kept::add);
            record.put(field, kept);
            return kept.size() != values.size();
        }
        if (value != null && !value.toString().isEmpty() && !existing.contains(value.toString())) {
            record.put(field, null);
            return true;
        }
        return false;
    }

    /** The values of the key field in the table's records. */
    private Set<String> keys(final String table, final String keyField) throws NwException {
        Set<String> keys = keysByTable.get(table + "/" + keyField);
        if (keys == null) {
            keys = new HashSet<>();
            for (final Document record : fetch(table)) {
                keys.add(String.valueOf(record.get(keyField)));
            }
            keysByTable.put(table + "/" + keyField, keys);
        }
        return keys;
    }

    private List<Document> fetch(final String table) throws NwException {
        final List<Document> records = new ArrayList<>();
        NateService.getService().createFetchOperation(nwCtx, new FetchSpecification.Builder().setTable(table).build())
                .execute().forEachRemaining(record -> records.add(record.getDataDocument()));
        return records;
    }
}
