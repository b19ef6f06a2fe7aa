/* Stand-in for the platform's NwDbQueryResultSet: the records a query found (one page), and the count before paging. */
package net.sysaza.nwdb;

import java.util.Iterator;
import java.util.List;

import org.bson.Document;

import net.sysaza.utilities.exceptions.NwException;

public class NwDbQueryResultSet implements Iterator<Document>, AutoCloseable {
    private final Iterator<Document> records;
    private final long total;

    public NwDbQueryResultSet(final List<Document> records, final long total) {
        this.records = records.iterator();
        this.total = total;
    }

    @Override
    public boolean hasNext() {
        return records.hasNext();
    }

    @Override
    public Document next() {
        return records.next();
    }

    public long getTotalRecordCount() {
        return total;
    }

    @Override
    public void close() throws NwException {
        // the records are already read
    }
}
