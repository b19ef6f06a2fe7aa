/*
 * Stand-in for the platform's QueryGenerator: a query Document for NwFetch. A top-level "$sort" key (a list of
 * "Field" / "-Field", or one text of them separated by commas) is the sort order; the other keys are the filter.
 */
package net.sysaza.dataaccess;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import net.sysaza.nwcontext.NwContext;

public class QueryGenerator {
    private final Document filter = new Document();
    private final List<String> sort = new ArrayList<>();

    public QueryGenerator(final NwContext nwCtx, final Document query) {
        if (query != null) {
            filter.putAll(query);
        }
        final Object order = filter.remove("$sort");
        if (order instanceof List<?> fields) {
            fields.forEach(field -> sort.add(field.toString()));
        } else if (order != null && !order.toString().isBlank()) {
            sort.addAll(List.of(order.toString().trim().split("\\s*,\\s*")));
        }
    }

    Document getFilter() {
        return filter;
    }

    List<String> getSort() {
        return sort;
    }
}
