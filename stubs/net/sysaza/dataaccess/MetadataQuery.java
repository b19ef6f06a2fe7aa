/*
 * Stand-in for the platform's MetadataQuery: the metadata records of a table (of that BdmType) whose key field has
 * the value, as the context sees them (MetadataStore: the context's tenant over its base tenant; a record with a
 * "Lifecycle" only in that lifecycle). The field types serve the platform's SQL only.
 */
package net.sysaza.dataaccess;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import net.sysaza.nwcontext.NwContext;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.exceptions.NwException;

public class MetadataQuery implements AutoCloseable {
    private Iterator<Document> results = List.<Document>of().iterator();

    public MetadataQuery() {
    }

    public void loadSingleData(final NwContext nwCtx, final String lifecycle, final String table,
            final String keyField, final String keyValue, final BdmType bdmType,
            final Map<String, NwDataFieldType> fieldTypes) throws NwException {
        final List<Document> records = MetadataStore.select(nwCtx, bdmType, table, lifecycle, keyField);
        records.removeIf(record -> keyValue == null || !keyValue.equals(String.valueOf(record.get(keyField))));
        results = records.iterator();
    }

    public boolean hasNext() {
        return results.hasNext();
    }

    /** The next record, or null when there is none. */
    public Document getNextDocument() {
        return results.hasNext() ? results.next() : null;
    }

    @Override
    public void close() throws NwException {
        results = List.<Document>of().iterator();
    }
}
