/*
 * Stand-in for the platform's OMObject: how records of one metadata table are told apart (their key fields), where
 * they live (BdmType), whether they belong to a lifecycle ("Lifecycle" field) and whether a tenant migration copies
 * them. The platform's entries are in OMMap.
 */
package net.sysaza.dataaccess.utilities;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;

import net.sysaza.dataaccess.BdmType;

public class OMObject {
    private final String table;
    private final List<String> keys;
    private final BdmType bdmType;
    private final boolean lifecycles;
    private final boolean transferable;

    OMObject(final String table, final List<String> keys, final BdmType bdmType, final boolean lifecycles,
            final boolean transferable) {
        this.table = table;
        this.keys = keys;
        this.bdmType = bdmType;
        this.lifecycles = lifecycles;
        this.transferable = transferable;
    }

    /** The (first) key field: the name of a record. */
    public String getKey() {
        return keys.get(0);
    }

    public BdmType getBdmType() {
        return bdmType;
    }

    /** Whether a tenant migration may copy that table's records: this object's table, when it is transferable. */
    public boolean isTransferable(final String table) {
        return transferable && this.table.equals(table);
    }

    public boolean hasLifecycles() {
        return lifecycles;
    }

    /** The record's key values, "/"-separated, for messages. */
    public String buildKey(final Document record) {
        return keys.stream().map(key -> String.valueOf(record.get(key))).collect(Collectors.joining("/"));
    }

    /** The filter on the key fields that finds the record of the same key elsewhere. */
    public Document buildQuery(final Document record) {
        final Document query = new Document();
        keys.forEach(key -> query.put(key, record.get(key)));
        if (lifecycles) {
            query.put("Lifecycle", record.get("Lifecycle"));
        }
        return query;
    }
}
