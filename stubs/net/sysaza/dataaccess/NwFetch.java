/*
 * Stand-in for the platform's legacy NwFetch: fetches a table's records with a QueryGenerator's filter and sort through
 * the record service (NateService), then hands them out row by row. The stand-in always knows the result size.
 * Opened on an application (as a list view is), each row also carries, for every single table lookup item of the
 * table, the fields of the record it points to (found by the item's BdmField) under "<Item>_<Field>", e.g.
 * "Customer_CustomerName"; the stored value stays under the item.
 */
package net.sysaza.dataaccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import net.sysaza.dataaccess.nate.FetchSpecification;
import net.sysaza.dataaccess.nate.NateService;
import net.sysaza.dataaccess.nate.ResultSet;
import net.sysaza.dataaccess.schemavalidate.DataDictBuilder;
import net.sysaza.metadata.listlookups.DataItemType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public class NwFetch implements AutoCloseable {
    private final NwContext nwCtx;
    private final String table;
    private final List<DataDictBuilder> lookups = new ArrayList<>();
    private QueryGenerator query;
    private List<Document> rows = new ArrayList<>();
    private int next;
    private Document row;

    public NwFetch(final NwContext nwCtx, final String table) throws NwException {
        this.nwCtx = nwCtx;
        this.table = table;
    }

    public NwFetch(final NwContext nwCtx, final String table, final ApplicationProcessor app) throws NwException {
        this(nwCtx, table);
        for (final DataDictBuilder item : BdmProcessor.createBdmProcessor(nwCtx, table).getDataList()) {
            if (item.getDataItemType() == DataItemType.TableLookup && !item.getMultipleLookup()) {
                lookups.add(item);
            }
        }
    }

    /** Rows are always handed out one by one. */
    public void setIsDirectStream(final boolean directStream) {
        // nothing to choose
    }

    public void setQuery(final QueryGenerator query) {
        this.query = query;
    }

    /** The result size is always known. */
    public void setGetResultSize(final boolean getResultSize) {
        // nothing to choose
    }

    public NwFetch fetch() throws NwException {
        rows = read(table, query == null ? null : query.getFilter(), query == null ? null : query.getSort());
        final Map<String, Map<String, Document>> targets = new HashMap<>();
        for (final DataDictBuilder item : lookups) {
            final Map<String, Document> byKey = new HashMap<>();
            for (final Document target : read(item.getBdmReference(), null, null)) {
                byKey.put(String.valueOf(target.get(item.getBdmField())), target);
            }
            targets.put(item.getName(), byKey);
        }
        for (final Document record : rows) {
            for (final DataDictBuilder item : lookups) {
                final Document target = record.get(item.getName()) == null ? null
                        : targets.get(item.getName()).get(String.valueOf(record.get(item.getName())));
                if (target != null) {
                    target.forEach((field, value) -> record.putIfAbsent(item.getName() + "_" + field, value));
                }
            }
        }
        next = 0;
        row = null;
        return this;
    }

    private List<Document> read(final String from, final Document filter, final List<String> sort)
            throws NwException {
        final FetchSpecification spec = new FetchSpecification.Builder().setTable(from).setFilterCriteria(filter)
                .setSortOrder(sort).build();
        final List<Document> records = new ArrayList<>();
        try (ResultSet result = NateService.getService().createFetchOperation(nwCtx, spec).execute()) {
            while (result.hasNext()) {
                records.add(result.next().getDataDocument());
            }
        }
        return records;
    }

    public int getResultSize() {
        return rows.size();
    }

    public boolean getNextRow() throws NwException {
        row = next < rows.size() ? rows.get(next++) : null;
        return row != null;
    }

    public Document getDocumentRowData() {
        return row;
    }

    public void close() throws NwException {
        rows = new ArrayList<>();
        row = null;
    }
}
