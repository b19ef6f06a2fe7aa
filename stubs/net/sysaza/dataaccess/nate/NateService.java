/*
 * Stand-in for the platform's record service: fetches a table's records with a filter (QueryMatcher, "$ex_" keys
 * resolved through the table's lookup items: ObjectSchema, BdmField) and a sort, inserts and updates records, over
 * RecordStore on the context's transaction. A table's BdmType comes from MetadataStore.storageDefinition (its
 * TableSchemas record, else the OM map), TENANT without one; records keep to the context's tenant. An insert fills nwId,
 * nwTenantStripe, nwCreatedDate, nwLastModifiedDate (NwDateUtils ISO date-time), nwCreatedByUser and
 * nwLastModifiedByUser; an update renews the last-modified pair.
 * A Join table (TableSchemaType Join) is read as its rows: each record of the primary join table (its fields plain)
 * combined with each matching record of every other joined table, in JoinTables order (an inner join on the
 * definition's "JoinOn" conditions, see BdmProcessor), whose fields, nwId and sub-table lists included, come under
 * "<Table>$<field>"; the filter (keys "<Table>$<field>", "<Table>$$ex_<field>:<Sub>") and the sort apply to these rows.
 */
package net.sysaza.dataaccess.nate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import net.sysaza.dataaccess.BdmProcessor;
import net.sysaza.dataaccess.MetadataStore;
import net.sysaza.metadata.listlookups.NwTableType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.QueryMatcher;
import net.sysaza.nwdb.jdbc.RecordStore;
import net.sysaza.utilities.NwDateUtils;
import net.sysaza.utilities.exceptions.NwException;
import net.sysaza.utilities.exceptions.StandInErrorCode;
import net.sysaza.utilities.exceptions.sys.NwSysException;

public class NateService {
    private static final NateService SERVICE = new NateService();

    public static NateService getService() {
        return SERVICE;
    }

    public FetchOperation createFetchOperation(final NwContext nwCtx, final FetchSpecification specification) {
        return new FetchOperation(nwCtx, specification);
    }

    public InsertOperation createInsertOperation(final NwContext nwCtx, final NateRecord record) {
        return new InsertOperation(nwCtx, record);
    }

    public UpdateOperation createUpdateOperation(final NwContext nwCtx, final NateRecord record) {
        return new UpdateOperation(nwCtx, record);
    }

    static List<Document> fetch(final NwContext nwCtx, final FetchSpecification spec) throws NwException {
        final String table = required(spec.getTable());
        final Document definition = definition(nwCtx, table);
        final Map<String, Document> members = new LinkedHashMap<>();
        final List<Document> rows;
        if (definition != null && NwTableType.Join.name().equals(definition.get("TableSchemaType",
                definition.get("TableType", "")))) {
            rows = join(nwCtx, table, definition, members);
        } else {
            members.put(table, definition);
            rows = RecordStore.select(nwCtx.jdbc(), schema(nwCtx, definition), table, nwCtx.getTenant());
        }
        final Map<String, Map<String, Document>> targets = new HashMap<>();
        final List<Document> records = new ArrayList<>();
        try {
            for (final Document record : rows) {
                if (QueryMatcher.matches(record, spec.getFilterCriteria(),
                        (field, nwId) -> lookup(nwCtx, members, field, targets).get(nwId))) {
                    records.add(record);
                }
            }
        } catch (final LookupFailure ex) {
            throw ex.failure;
        }
        return QueryMatcher.sort(records, spec.getSortOrder());
    }

    /**
     * The rows of a join table (inner join, in JoinTables order, the primary first): a secondary table's record
     * joins a row when, for each JoinOn condition { Table: it, Field, JoinTable: a table joined before, JoinField },
     * its Field equals the row's JoinField of JoinTable. Fills members: each joined table → its definition.
     */
    private static List<Document> join(final NwContext nwCtx, final String table, final Document definition,
            final Map<String, Document> members) throws NwException {
        final List<Document> conditions = definition.getList("JoinOn", Document.class, List.of());
        List<Document> rows = new ArrayList<>();
        for (final String member : BdmProcessor.createBdmProcessor(nwCtx, table).getJoinTables()) {
            final Document memberDefinition = definition(nwCtx, member);
            final List<Document> records = RecordStore.select(nwCtx.jdbc(), schema(nwCtx, memberDefinition), member,
                    nwCtx.getTenant());
            if (members.isEmpty()) {
                rows = records;
            } else {
                final String primary = members.keySet().iterator().next();
                final List<Document> on = conditions.stream().filter(c -> member.equals(c.get("Table"))).toList();
                if (on.isEmpty() || !on.stream().allMatch(c -> members.containsKey(c.getString("JoinTable")))) {
                    throw MetadataStore.ErrorCode.BAD_TABLE_DEFINITION.of(table,
                            "no JoinOn condition joins " + member + " to a table before it");
                }
                final List<Document> joined = new ArrayList<>();
                for (final Document row : rows) {
                    for (final Document record : records) {
                        if (on.stream().allMatch(c -> {
                            final String other = c.getString("JoinTable");
                            final Object value = row.get(other.equals(primary) ? c.getString("JoinField")
                                    : other + "$" + c.getString("JoinField"));
                            return value != null
                                    && QueryMatcher.matches(record, new Document(c.getString("Field"), value));
                        })) {
                            final Document combined = new Document(row);
                            record.forEach((field, value) -> combined.put(member + "$" + field, value));
                            joined.add(combined);
                        }
                    }
                }
                rows = joined;
            }
            members.put(member, memberDefinition);
        }
        return rows;
    }

    static NateRecord insert(final NwContext nwCtx, final NateRecord record) throws NwException {
        final String table = required(record.getTable());
        final Document doc = record.getDataDocument() == null ? new Document() : record.getDataDocument();
        final String now = NwDateUtils.toISODateTime(new Date());
        final String user = nwCtx.getUser().getName();
        doc.put("nwCreatedDate", now);
        doc.put("nwLastModifiedDate", now);
        doc.put("nwCreatedByUser", user);
        doc.put("nwLastModifiedByUser", user);
        RecordStore.insert(nwCtx.jdbc(), schema(nwCtx, definition(nwCtx, table)), table, nwCtx.getTenant(), doc);
        return new NateRecord(table, doc);
    }

    static NateRecord update(final NwContext nwCtx, final NateRecord record) throws NwException {
        final String table = required(record.getTable());
        final Document doc = record.getDataDocument();
        if (doc == null || doc.get("nwId") == null) {
            throw new NwSysException(ErrorCode.NO_RECORD_ID, table);
        }
        doc.put("nwLastModifiedDate", NwDateUtils.toISODateTime(new Date()));
        doc.put("nwLastModifiedByUser", nwCtx.getUser().getName());
        doc.putIfAbsent("nwTenantStripe", nwCtx.getTenant());
        if (RecordStore.update(nwCtx.jdbc(), schema(nwCtx, definition(nwCtx, table)), table, doc) == 0) {
            throw new NwSysException(ErrorCode.RECORD_NOT_FOUND, table, doc.get("nwId").toString());
        }
        return record;
    }

    private static String required(final String table) throws NwException {
        if (table == null || table.isBlank()) {
            throw new NwSysException(ErrorCode.NO_TABLE);
        }
        return table;
    }

    private static Document definition(final NwContext nwCtx, final String table) throws NwException {
        return MetadataStore.storageDefinition(nwCtx, table);
    }

    private static String schema(final NwContext nwCtx, final Document definition) {
        return RecordStore.schema(nwCtx, MetadataStore.bdmType(definition));
    }

    /**
     * The records of the table that a lookup item points to, by its BdmField (default nwId). The item is one of the
     * first member table's definition, or for "<Table>$<item>" one of that joined table's.
     */
    private static Map<String, Document> lookup(final NwContext nwCtx, final Map<String, Document> members,
            final String field, final Map<String, Map<String, Document>> targets) {
        return targets.computeIfAbsent(field, path -> {
            final int dollar = path.indexOf('$');
            final Document definition = dollar < 0 ? members.values().iterator().next()
                    : members.get(path.substring(0, dollar));
            final String f = path.substring(dollar + 1);
            final Map<String, Document> byId = new HashMap<>();
            final Object items = definition == null ? null : definition.get("DataItems");
            for (final Object item : items instanceof List<?> list ? list : List.of()) {
                if (item instanceof Document doc && f.equals(doc.get("Name")) && doc.get("ObjectSchema") != null) {
                    try {
                        final FetchSpecification spec = new FetchSpecification.Builder()
                                .setTable(doc.get("ObjectSchema").toString()).build();
                        final String key = doc.get("BdmField", "nwId");
                        fetch(nwCtx, spec).forEach(target -> byId.put(String.valueOf(target.get(key)), target));
                    } catch (final NwException ex) {
                        throw new LookupFailure(ex);
                    }
                }
            }
            return byId;
        });
    }

    private static final class LookupFailure extends RuntimeException {
        private final transient NwException failure;

        LookupFailure(final NwException cause) {
            super(cause);
            this.failure = cause;
        }
    }

    enum ErrorCode implements StandInErrorCode {
        NO_TABLE, NO_RECORD_ID, RECORD_NOT_FOUND
    }
}
