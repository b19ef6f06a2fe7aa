/*
 * Stand-in for the platform's legacy NwFetch: fetches a table's records with a QueryGenerator's filter and sort through
 * the record service (NateService), then hands them out row by row. The stand-in always knows the result size, and
 * the application does not narrow what is read.
 */
package net.sysaza.dataaccess;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import net.sysaza.dataaccess.nate.FetchSpecification;
import net.sysaza.dataaccess.nate.NateService;
import net.sysaza.dataaccess.nate.ResultSet;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.exceptions.NwException;

public class NwFetch implements AutoCloseable {
    private final NwContext nwCtx;
    private final String table;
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
        final FetchSpecification spec = new FetchSpecification.Builder().setTable(table)
                .setFilterCriteria(query == null ? null : query.getFilter())
                .setSortOrder(query == null ? null : query.getSort()).build();
        rows = new ArrayList<>();
        try (ResultSet result = NateService.getService().createFetchOperation(nwCtx, spec).execute()) {
            while (result.hasNext()) {
                rows.add(result.next().getDataDocument());
            }
        }
        next = 0;
        row = null;
        return this;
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
