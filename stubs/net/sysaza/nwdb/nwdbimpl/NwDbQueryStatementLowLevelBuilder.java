/*
 * Stand-in for the platform's low-level query builder: reads a table's records (of the context's tenant unless
 * tenancy is skipped) from its BdmType's schema, keeps those that match the filter (QueryMatcher; filter values are
 * first converted to the types of the field-type map) and the nwId filter (set to null, it matches none), sorts them
 * and returns one page. Stream mode changes nothing here: the records are read at once.
 */
package net.sysaza.nwdb.nwdbimpl;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bson.Document;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwDbQueryResultSet;
import net.sysaza.nwdb.QueryMatcher;
import net.sysaza.nwdb.jdbc.RecordStore;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.exceptions.NwException;

public class NwDbQueryStatementLowLevelBuilder {
    private final NwContext nwCtx;
    private final Map.Entry<String, BdmType> tableEntry;
    private boolean skipTenancy;
    private Map<String, NwDataFieldType> fieldTypeMap = Map.of();
    private Document filterCriteria = new Document();
    /** The nwId filter, once set: set to null, it matches no record. */
    private Document nwIdFilter;
    private List<String> sortOrder = List.of();
    private Paging paging;

    public NwDbQueryStatementLowLevelBuilder(final NwContext nwCtx, final Map.Entry<String, BdmType> tableEntry) {
        this.nwCtx = nwCtx;
        this.tableEntry = tableEntry;
    }

    public NwDbQueryStatementLowLevelBuilder setStreamMode(final boolean streamMode) {
        return this;
    }

    public NwDbQueryStatementLowLevelBuilder setSkipTenancy(final boolean skipTenancy) {
        this.skipTenancy = skipTenancy;
        return this;
    }

    public NwDbQueryStatementLowLevelBuilder setFieldTypeMap(final Map<String, NwDataFieldType> fieldTypeMap) {
        this.fieldTypeMap = fieldTypeMap == null ? Map.of() : fieldTypeMap;
        return this;
    }

    public NwDbQueryStatementLowLevelBuilder setFilterCriteria(final Document filterCriteria) {
        this.filterCriteria = filterCriteria == null ? new Document() : filterCriteria;
        return this;
    }

    public NwDbQueryStatementLowLevelBuilder setNwIdFilterCriteria(final String nwId) {
        this.nwIdFilter = new Document("nwId", nwId);
        return this;
    }

    public NwDbQueryStatementLowLevelBuilder setSortOrder(final List<String> sortOrder) {
        this.sortOrder = sortOrder == null ? List.of() : sortOrder;
        return this;
    }

    public NwDbQueryStatementLowLevelBuilder setPaging(final Paging paging) {
        this.paging = paging;
        return this;
    }

    public NwDbQueryStatementLowLevelBuilder.NwDbQueryStatement build() throws NwException {
        final Document filter = typed(filterCriteria, fieldTypeMap);
        if (nwIdFilter != null) {
            filter.putAll(nwIdFilter);
        }
        final List<String> sort = List.copyOf(sortOrder);
        final Paging page = paging;
        final boolean allTenants = skipTenancy;
        return new NwDbQueryStatement() {
            @Override
            public NwDbQueryResultSet execute(final NwDbConnection conn) throws NwException {
                return run(conn.jdbc());
            }

            @Override
            public Optional<Document> findFirst() throws NwException {
                final NwDbQueryResultSet rs = run(nwCtx.jdbc());
                return rs.hasNext() ? Optional.of(rs.next()) : Optional.empty();
            }

            private NwDbQueryResultSet run(final Connection jdbc) throws NwException {
                final List<Document> found = QueryMatcher.sort(find(nwCtx, jdbc, tableEntry, filter, allTenants), sort);
                return new NwDbQueryResultSet(page == null ? found : page.page(found), found.size());
            }
        };
    }

    /** The records of a table (of the context's tenant unless allTenants) that match a filter. */
    static List<Document> find(final NwContext nwCtx, final Connection jdbc, final Map.Entry<String, BdmType> table,
            final Document filter, final boolean allTenants) throws NwException {
        final List<Document> found = new ArrayList<>();
        for (final Document record : RecordStore.select(jdbc, RecordStore.schema(nwCtx, table.getValue()),
                table.getKey(), allTenants ? null : nwCtx.getTenant())) {
            if (QueryMatcher.matches(record, filter)) {
                found.add(record);
            }
        }
        return found;
    }

    /** A copy of the filter whose values of the mapped fields have the fields' types. */
    static Document typed(final Document filter, final Map<String, NwDataFieldType> types) {
        final Document typed = new Document();
        filter.forEach((key, value) -> {
            if (("$and".equals(key) || "$or".equals(key)) && value instanceof List<?> parts) {
                typed.put(key, parts.stream().map(p -> p instanceof Document d ? typed(d, types) : p).toList());
            } else {
                typed.put(key, types.containsKey(key) ? typedValue(value, types.get(key)) : value);
            }
        });
        return typed;
    }

    private static Object typedValue(final Object value, final NwDataFieldType type) {
        if (value instanceof Document ops) {
            final Document typed = new Document();
            ops.forEach((op, v) -> typed.put(op, "$nocase".equals(op) ? v : typedValue(v, type)));
            return typed;
        }
        if (value instanceof List<?> values) {
            return values.stream().map(v -> typedValue(v, type)).toList();
        }
        if (value == null) {
            return null;
        }
        final String text = value.toString().trim();
        return switch (type) {
            case TEXT, ID, EMAIL -> value.toString();
            case TRUEFALSE -> value instanceof Boolean || !("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text))
                    ? value : Boolean.valueOf(text);
            case NUMBER -> value instanceof Number || !text.matches("[-+]?\\d+(\\.\\d+)?") ? value : new BigDecimal(text);
            default -> value;
        };
    }

    public interface NwDbQueryStatement {
        NwDbQueryResultSet execute(NwDbConnection conn) throws NwException;

        Optional<Document> findFirst() throws NwException;
    }
}
