/* Stand-in for the platform's Paging: which page of a query's results is returned (limit and offset). */
package net.sysaza.nwdb.nwdbimpl;

import java.util.List;

import org.bson.Document;

public class Paging {
    public static final Paging LIMIT_ONE_OFFSET_ZERO = new Paging(1, 0);

    private final int limit;
    private final int offset;

    private Paging(final int limit, final int offset) {
        this.limit = limit;
        this.offset = offset;
    }

    List<Document> page(final List<Document> records) {
        final int from = Math.min(offset, records.size());
        return records.subList(from, Math.min(from + limit, records.size()));
    }
}
