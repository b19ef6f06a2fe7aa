/*
 * Caches format definition documents by format name for the life of one instance. getFormat
 * answers from the map when it can; otherwise it opens a tenant core admin connection, streams
 * FormatDefinitions rows whose FormatKeyValue equals the name, stores the first row and returns
 * it. A name with no row throws FORMAT_NOT_FOUND and is not cached, so every later call for it
 * queries again. Try-with-resources closes both the connection and the result set on success and
 * on failure.
 */
package net.sysaza.dataimport.utils;

import java.util.AbstractMap;
import java.util.Map;

import net.sysaza.dataaccess.BdmType;
import net.sysaza.dataimport.exceptions.NwSysDataImportsProcessException;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.nwdb.NwDbQueryResultSet;
import net.sysaza.nwdb.nwdbimpl.NwDbQueryStatementLowLevelBuilder;
import net.sysaza.utilities.data.NwDataFieldType;
import net.sysaza.utilities.exceptions.NwException;

import org.apache.commons.collections4.map.HashedMap;
import org.bson.Document;

/**
 * Used to fetch format definitions from db and store them in memory for the entire import
 */
public class DataImportFormatCache {
    private static final String FORMAT_TABLE = "FormatDefinitions";
    private static final Map.Entry<String, BdmType> FORMAT_TABLE_ENTRY = new AbstractMap.SimpleEntry<>(FORMAT_TABLE, BdmType.TENANTCOREADMIN);
    private static final Map<String, NwDataFieldType> FORMAT_FILTER_ENTRY = Map.of("FormatKeyValue", NwDataFieldType.TEXT);
    /**
     * The current context
     */
    private NwContext nwCtx;
    /**
     * Stores the (formatName, format doc) pairs
     */
    private Map<String, Document> formats;

    public DataImportFormatCache(NwContext nwCtx) {
        this.formats = new HashedMap<>();
        this.nwCtx = nwCtx;
    }

    public Document getFormat(String formatName) throws NwException {
        // Hits are answered without a query; a cached entry is never refreshed, so format changes
        // made during the import are not seen.
        if (formats.containsKey(formatName)) return formats.get(formatName);
        try (NwDbConnection conn = NwDbConnection.getConnection(nwCtx, BdmType.TENANTCOREADMIN);
             NwDbQueryResultSet result = (new NwDbQueryStatementLowLevelBuilder(nwCtx, FORMAT_TABLE_ENTRY))
                     .setStreamMode(true).setFieldTypeMap(FORMAT_FILTER_ENTRY).setFilterCriteria(new Document("FormatKeyValue", formatName)).build().execute(conn)) {
            // The exception leaves the try block, so the resources are closed and nothing is put
            // in the map.
            if (!result.hasNext())
                throw new NwSysDataImportsProcessException(NwSysDataImportsProcessException.ErrorCode.FORMAT_NOT_FOUND, formatName);
            // Only the first matching row is kept; any further rows with the same key are ignored.
            Document format = result.next();
            formats.put(formatName, format);
            return format;
        }
    }
}
